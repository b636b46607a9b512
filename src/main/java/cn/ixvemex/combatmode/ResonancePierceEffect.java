package cn.ixvemex.combatmode;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class ResonancePierceEffect extends MobEffect {
    public ResonancePierceEffect() {
        // Registered as beneficial; the second argument is the color, given as a signed packed
        // int.
        super(MobEffectCategory.BENEFICIAL, -7366);
    }

    // The effect never applies anything on a tick
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
