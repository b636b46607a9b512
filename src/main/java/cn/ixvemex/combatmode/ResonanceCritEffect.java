/*
 * Marker effect with no modifiers and no tick work; ResonanceManager grants it and checks for it
 * in onCriticalHit.
 */
package cn.ixvemex.combatmode;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 雷共鸣的标记效果：存在期间命中生物必定暴击（见
 * {@link ResonanceManager#onCriticalHit}）。本身无参数。
 */
public final class ResonanceCritEffect extends MobEffect {

    public ResonanceCritEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFFE33A);
    }

    /** 无周期滴答效果。 */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
