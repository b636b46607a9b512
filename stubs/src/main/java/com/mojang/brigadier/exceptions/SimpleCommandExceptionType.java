// Stand-in for Brigadier's SimpleCommandExceptionType
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command error with a fixed message. */
public class SimpleCommandExceptionType implements CommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) { this.message = message; }

    public CommandSyntaxException create() { return new CommandSyntaxException(this, message); }
}
