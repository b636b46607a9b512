/*
 * A beneficial mob effect with a fixed color that turns off its per-tick hook, so it does nothing
 * on each tick.
 */
package cn.ixvemex.combatmode;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 反击效果；不触发每 tick 的效果。
 */
public final class CounterEffect extends MobEffect {

    public CounterEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFF0A23C);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
