// Stand-in for Minecraft's ParticleOptions
package net.minecraft.core.particles;

/** What kind of particle to show, with its settings. */
public interface ParticleOptions {
}
