// Stand-in for Brigadier's CommandExceptionType
package com.mojang.brigadier.exceptions;

/** A kind of command error. */
public interface CommandExceptionType {
}
