/*
 * Hard-control effect that works only through the two MULTIPLY_TOTAL modifiers set in its
 * constructor; it does nothing on ticks.
 */
package cn.ixvemex.combatmode;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 冰封：极寒封冻的硬控。移动速度 -99%、攻击伤害 -100%（近似定身且无法造成伤害）。
 */
public final class FrozenEffect extends MobEffect {

    public FrozenEffect() {
        super(MobEffectCategory.HARMFUL, 0xFF8FE9FF);
        // With MULTIPLY_TOTAL, -0.99 keeps one percent of the attribute's final value, e.g. 0.1
        // becomes 0.001; the -1.0 below leaves zero.
        m_19472_(Attributes.f_22279_, "b1f60d84-2a19-4c7e-8d55-71a3c04e9b21",
                -0.99, AttributeModifier.Operation.MULTIPLY_TOTAL);
        m_19472_(Attributes.f_22281_, "d94c73e2-0b6f-4a18-9c24-3e7b5d1a8f60",
                -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /** 无周期滴答效果。 */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
