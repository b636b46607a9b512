// Stand-in for Brigadier's IntegerArgumentType
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

/** An integer within bounds. */
public class IntegerArgumentType implements ArgumentType<Integer> {
    /**
     * Brigadier has separate error types for too low and too high; here both share this one, so
     * getType() cannot tell them apart.
     */
    private static final DynamicCommandExceptionType OUT_OF_RANGE = new DynamicCommandExceptionType(m -> new LiteralMessage((String) m));
    private final int min, max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    /** The parsed value; IllegalArgumentException when the argument was not given. */
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        if (value < min || value > max) {
            reader.setCursor(start);
            throw OUT_OF_RANGE.create("Integer must not be " + (value < min ? "less than " + min : "more than " + max)
                    + ", found " + value);
        }
        return value;
    }
}
