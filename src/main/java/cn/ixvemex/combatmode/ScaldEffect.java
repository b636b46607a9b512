/*
 * Burn effect that halves its attribute through one MULTIPLY_TOTAL modifier and hurts the entity
 * on a config-driven interval. m_6584_ picks the ticks where remaining duration divides by the
 * interval, and on those ticks m_6742_ deals a percentage of max health scaled by amplifier.
 */
package cn.ixvemex.combatmode;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 燎痕：火焚后的灼痕。固定比例降甲 + 周期灼损（{@link #m_6742_} 每次滴答按最大生命值百分比
 * 造成伤害，随等级递增；频率由 {@link CombatConfig#SCALD_INTERVAL_TICKS} 控制）。
 */
public final class ScaldEffect extends MobEffect {

    private static final double ARMOR_CUT = -0.5;

    public ScaldEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFB23A2A);
        m_19472_(Attributes.f_22284_, "6d2f4a18-7c03-4e5b-9a41-2f6b8c1d3e50",
                ARMOR_CUT, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Damage is dealt only on the server side, and it needs a ServerLevel to build the damage
        // source.
        if (entity.m_9236_().f_46443_) {
            return;
        }
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Example: config 2 and amplifier 1 give 0.04, so max health 20 takes 0.8 per pulse.
        double percent = Math.max(0, CombatConfig.SCALD_DAMAGE_PERCENT.get()) / 100.0
                * (amplifier + 1);
        float dmg = (float) (entity.m_21233_() * percent);
        // A zero or negative config percent yields no damage, so no hit is dealt.
        if (dmg <= 0F) {
            return;
        }
        entity.m_6469_(ElementalReactions.scaldSource(level), dmg);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Config values below 1 become 1, so the effect then deals damage every tick; with 20 it
        // fires whenever the remaining duration divides by 20.
        int interval = Math.max(1, CombatConfig.SCALD_INTERVAL_TICKS.get());
        return duration % interval == 0;
    }
}
