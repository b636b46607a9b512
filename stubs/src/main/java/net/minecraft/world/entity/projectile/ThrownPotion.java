// Stand-in for Minecraft's ThrownPotion
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

/**
 * Extends Projectile directly here; Minecraft's extends ThrowableItemProjectile.
 */
public class ThrownPotion extends Projectile {
    public ThrownPotion(Level level) { super(level); }
}
