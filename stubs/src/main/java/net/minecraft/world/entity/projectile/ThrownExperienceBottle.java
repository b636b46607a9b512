// Stand-in for Minecraft's ThrownExperienceBottle
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

/**
 * Extends Projectile directly here; Minecraft's extends ThrowableItemProjectile.
 */
public class ThrownExperienceBottle extends Projectile {
    public ThrownExperienceBottle(Level level) { super(level); }
}
