package cn.ixvemex.combatmode;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 共鸣·掌控：蒸馏槽四格皆为互不相同的元素时的标记效果，期间共鸣相关数值<b>双倍</b>
 * （见 {@link ResonanceManager#masteryDoubled}）。
 *
 * <p>由 {@link ResonanceManager#update} 按 {@link ResonanceManager#isMastery} 周期续赋，条件不满足即移除。</p>
 */
public final class ResonanceMasteryEffect extends MobEffect {

    public ResonanceMasteryEffect() {
        // Only a marker; the doubling is done in ResonanceManager.masteryDoubled.
        super(MobEffectCategory.BENEFICIAL, 0xFFD8B45B);
    }

    /** 无周期滴答效果。 */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
