// Stand-in for Minecraft's Projectile
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Projectile extends Entity {
    @Nullable private Entity owner;

    public Projectile(Level level) {
        super(level);
        setSize(0.25F, 0.25F);
    }

    /** The entity that shot or threw it, or null. */
    @Nullable
    public Entity m_19749_() { return owner; }

    /** Stand-in: sets the shooter. */
    public void setOwner(@Nullable Entity owner) { this.owner = owner; }
}
