// Stand-in for Minecraft's ThrownEnderpearl
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

/**
 * Extends Projectile directly here; Minecraft's extends ThrowableItemProjectile.
 */
public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(Level level) { super(level); }
}
