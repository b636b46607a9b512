// Stand-in for Minecraft's ServerLevel
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** A server-side level of a server; creating one adds it to the server's levels. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** Stand-in: particles sent so far (nothing is drawn). */
    public int particlesSent;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
        server.addLevel(this);
    }

    /** Stand-in: the server. */
    public MinecraftServer server() { return server; }

    /** getEntity by UUID, or null. */
    @Nullable public Entity m_8791_(UUID id) {
        for (Entity e : entities()) if (e.m_20148_().equals(id) && !e.m_213877_()) return e;
        return null;
    }

    /** sendParticles: counts them; returns the count. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Returns the count asked for; Minecraft's returns how many players it sent them to.
        particlesSent += count;
        return count;
    }
}
