// Stand-in for Brigadier's LiteralMessage
package com.mojang.brigadier;

/** A plain-text message. */
public record LiteralMessage(String getString) implements Message {
}
