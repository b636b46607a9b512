// Stand-in for Minecraft's ServerPlayer
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** A player on the server. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    /** Stand-in: the server. */
    public MinecraftServer server() { return server; }

    /** Stand-in: the level, as a server level. */
    public ServerLevel serverLevel() { return (ServerLevel) m_9236_(); }
}
