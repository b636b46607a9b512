// Stand-in for Minecraft's MinecraftServer
package net.minecraft.server;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** The integrated server: its levels (an overworld to begin with), its players and its tick count. */
public class MinecraftServer {
    /** Stand-in: the overworld's dimension key. */
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(
            ResourceKey.<Level>createRegistryKey(new ResourceLocation("minecraft", "dimension")),
            new ResourceLocation("minecraft", "overworld"));

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld;
    /** Stand-in: server ticks run so far (the host counts them). */
    public int tickCount;

    public MinecraftServer() { this.overworld = new ServerLevel(this, OVERWORLD); }

    /** Stand-in: a level joins the server (ServerLevel's constructor calls this); it replaces one of the same dimension. */
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    /** Stand-in: every level. */
    public Collection<ServerLevel> levels() { return Collections.unmodifiableCollection(levels.values()); }

    /** overworld */
    public ServerLevel m_129783_() { return overworld; }

    /** getLevel: the level of that dimension, or null. */
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
}
