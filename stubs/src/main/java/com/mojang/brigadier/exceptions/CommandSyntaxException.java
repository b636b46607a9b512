// Stand-in for Brigadier's CommandSyntaxException
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command that could not be parsed or run; getMessage() is the error text. */
public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        // Message only; Brigadier also appends the position and input.
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
    }

    public CommandExceptionType getType() { return type; }

    public Message getRawMessage() { return message; }
}
