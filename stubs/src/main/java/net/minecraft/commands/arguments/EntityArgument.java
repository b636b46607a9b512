// Stand-in for Minecraft's EntityArgument
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player argument: an online player's name, or @s for the source's own player. */
public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    private EntityArgument() {}

    /** player */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // Reads a single bare word here, while Minecraft's EntityArgument parses full selectors
        // such as @a or @p with filters into an EntitySelector.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw NO_PLAYER.create();
        return name;
    }

    /** getPlayer: the online player named by the argument. */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String who = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        // Only @s and exact player names resolve in this stub; any other selector is looked up as
        // a name and fails.
        ServerPlayer player = who.equals("@s") ? source.m_230896_() : source.server().m_6846_().byName(who);
        if (player == null) throw NO_PLAYER.create();
        return player;
    }
}
