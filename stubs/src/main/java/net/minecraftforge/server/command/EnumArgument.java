// Stand-in for Forge's EnumArgument
package net.minecraftforge.server.command;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Arrays;

/** One word naming a constant of the enum, exactly as declared (e.g. FIRE). */
public class EnumArgument<T extends Enum<T>> implements ArgumentType<T> {
    private final Class<T> enumClass;
    private final DynamicCommandExceptionType invalid;

    private EnumArgument(Class<T> enumClass) {
        this.enumClass = enumClass;
        this.invalid = new DynamicCommandExceptionType(v -> new LiteralMessage("Invalid enum value '" + v
                + "', expected one of: " + Arrays.toString(enumClass.getEnumConstants())));
    }

    public static <R extends Enum<R>> EnumArgument<R> enumArgument(Class<R> enumClass) {
        return new EnumArgument<>(enumClass);
    }

    /**
     * Only parsing is overridden, so tab completion offers no names here, unlike Forge's version,
     * which suggests every constant.
     */
    @Override
    public T parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        for (T constant : enumClass.getEnumConstants()) {
            if (constant.name().equals(name)) return constant;
        }
        reader.setCursor(start);
        throw invalid.create(name);
    }
}
