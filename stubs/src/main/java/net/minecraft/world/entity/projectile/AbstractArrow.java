// Stand-in for Minecraft's AbstractArrow
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

/**
 * Concrete in this stub, unlike Minecraft, where AbstractArrow is abstract.
 */
public class AbstractArrow extends Projectile {
    public AbstractArrow(Level level) { super(level); }
}
