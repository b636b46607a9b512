// Stand-in for Minecraft's CommandSourceStack
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

/** Who runs a command: a server, maybe a player, and a permission level. Messages go to the player's chat. */
public class CommandSourceStack {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    @Nullable private final ServerPlayer player;
    private final int permission;
    /** Stand-in: every failure message sent to this source, oldest first (what a console prints). */
    public final List<Component> failures = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permission) {
        this.server = server;
        this.player = player;
        this.permission = permission;
    }

    /** Stand-in: the server. */
    public MinecraftServer server() { return server; }

    /** hasPermission */
    public boolean m_6761_(int level) { return permission >= level; }

    /** getPlayer: the player, or null. */
    @Nullable public ServerPlayer m_230896_() { return player; }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    /** getEntity: the player, or null. */
    @Nullable public Entity m_81373_() { return player; }

    /** sendSuccess: shown in the player's chat. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored here; Minecraft also tells other operators when it is true.
        if (player != null) player.m_5661_(message.get(), false);
    }

    /** sendFailure: kept, and shown in red in the player's chat. */
    public void m_81352_(Component message) {
        failures.add(message);
        if (player != null) player.m_5661_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED), false);
    }
}
