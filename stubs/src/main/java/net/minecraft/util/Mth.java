// Stand-in for Minecraft's Mth
package net.minecraft.util;

/** Maths helpers. */
public final class Mth {
    private Mth() {}

    /** clamp */
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    /** sin */
    public static float m_14031_(float radians) { return (float) Math.sin(radians); }
}
