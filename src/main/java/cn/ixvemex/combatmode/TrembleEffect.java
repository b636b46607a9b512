/*
 * Registers a harmful effect with two MULTIPLY_TOTAL modifiers: -0.99 scales f_22279_ to 1 − 0.99
 * = 0.01 of its value, and -1.0 scales f_22281_ to 0.
 */
package cn.ixvemex.combatmode;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * <b>颤抖效果</b>：有害效果，持续期间移动速度降低 99%，攻击伤害归零。
 */
public final class TrembleEffect extends MobEffect {

    /**
     * StunManager.onHurt reads the attacking player's f_22281_, so a player under this effect
     * produces a stun amount of 0, which addStunDamage ignores.
     */
    public TrembleEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFB79BE8);
        m_19472_(Attributes.f_22279_,
                "0c7d9e5a-4b18-4d2f-8a63-9f1e0c5b7d24", -0.99, AttributeModifier.Operation.MULTIPLY_TOTAL);
        m_19472_(Attributes.f_22281_,
                "7a1c3f60-9e52-4b8d-8c17-5d0a94e2b6f3", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
