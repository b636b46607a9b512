// Stand-in for Minecraft's AbstractVillager
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Concrete in this stub, unlike Minecraft, where AbstractVillager is abstract.
 */
public class AbstractVillager extends Mob {
    public AbstractVillager(Level level) { super(level); }
}
