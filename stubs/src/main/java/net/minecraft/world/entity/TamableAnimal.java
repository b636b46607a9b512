// Stand-in for Minecraft's TamableAnimal
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob {
    /** Stand-in: tamed by a player. */
    public boolean tamed;

    public TamableAnimal(Level level) { super(level); }
}
