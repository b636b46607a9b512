// Stand-in for Brigadier's Message
package com.mojang.brigadier;

/** A text for a command error. */
public interface Message {
    String getString();
}
