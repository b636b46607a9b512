// Stand-in for Minecraft's RandomSource
package net.minecraft.util;

import java.util.Random;

/** A seeded random. */
public class RandomSource {
    private final Random random;

    private RandomSource(long seed) { this.random = new Random(seed); }

    /** Stand-in: a random with this seed. */
    public static RandomSource create(long seed) { return new RandomSource(seed); }

    /** nextInt(bound) */
    public int m_188503_(int bound) { return random.nextInt(bound); }
}
