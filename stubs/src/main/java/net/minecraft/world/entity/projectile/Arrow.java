// Stand-in for Minecraft's Arrow
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(Level level) { super(level); }
}
