// Stand-in for Minecraft's PlayerList
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

/** The players logged in to a server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** Stand-in: a player logs in. */
    public void add(ServerPlayer player) { if (!players.contains(player)) players.add(player); }

    /** Stand-in: a player logs out. */
    public void remove(ServerPlayer player) { players.remove(player); }

    /** Stand-in: the online players, in login order. */
    public List<ServerPlayer> players() { return Collections.unmodifiableList(players); }

    /** Stand-in: the online player with this name, or null. */
    @Nullable public ServerPlayer byName(String name) {
        for (ServerPlayer p : players) if (p.name().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** getPlayer by UUID, or null. */
    @Nullable public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
}
