// Stand-in for Minecraft's ClipContext
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A ray from one point to another, with which block shapes and fluids stop it. */
public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
    /**
     * Only VISUAL here; Minecraft has more modes.
     */
    public enum Block { VISUAL }

    public enum Fluid { NONE }
}
