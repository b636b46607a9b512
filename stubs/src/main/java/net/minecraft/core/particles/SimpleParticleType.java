// Stand-in for Minecraft's SimpleParticleType
package net.minecraft.core.particles;

/** A particle kind with no settings. */
public final class SimpleParticleType implements ParticleOptions {
    private final String name;

    SimpleParticleType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
