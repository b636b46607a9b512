/*
 * Stop-in-place effect that works only through the two MULTIPLY_TOTAL modifiers set in its
 * constructor; it does nothing on ticks.
 */
package cn.ixvemex.combatmode;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 麻痹：强制停顿。移动速度 -100%、攻击速度 -90%。
 */
public final class ParalysisEffect extends MobEffect {

    public ParalysisEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFB0303A);
        m_19472_(Attributes.f_22279_, "7c4e2b91-6a50-4d3f-9e18-2f0c8a1b5d73",
                -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // With MULTIPLY_TOTAL, -0.9 leaves a tenth of the attribute's value, e.g. 4.0 becomes 0.4;
        // the -1.0 above leaves zero.
        m_19472_(Attributes.f_22283_, "e19a4c08-3b72-45d1-8f26-90ae7c5d1b44",
                -0.9, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /** 无周期滴答效果。 */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
