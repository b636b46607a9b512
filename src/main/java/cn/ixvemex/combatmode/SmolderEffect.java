/*
 * Registers a harmful effect with one MULTIPLY_TOTAL modifier of -1.0 on f_22284_, which scales
 * that attribute's final value by 1 + (-1.0) = 0 while the effect is active; m_6584_ returns false
 * for every input.
 */
package cn.ixvemex.combatmode;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * <b>燃魂效果</b>：有害效果，持续期间该属性值乘以 0（归零）。
 */
public final class SmolderEffect extends MobEffect {

    public SmolderEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFE0693A);
        m_19472_(Attributes.f_22284_,
                "8e4b0f27-c196-4d85-b2a3-5f70d91e6c48", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
