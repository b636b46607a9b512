// Stand-in for Minecraft's AbstractHorse
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Concrete in this stub, unlike Minecraft, where AbstractHorse is abstract.
 */
public class AbstractHorse extends Mob {
    public AbstractHorse(Level level) { super(level); }
}
