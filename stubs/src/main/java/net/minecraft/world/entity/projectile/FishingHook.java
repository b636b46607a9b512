// Stand-in for Minecraft's FishingHook
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    public FishingHook(Level level) { super(level); }
}
