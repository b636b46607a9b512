// Stand-in for Minecraft's Mob
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean noAi;

    public Mob(Level level) { super(level); }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }

    /** Stand-in: whether the AI is switched off. */
    public boolean isNoAi() { return noAi; }
}
