/*
 * Slowing effect whose two modifier amounts grow with amplifier through m_7048_ and are capped at
 * MAX_CUT; it does nothing on ticks. attackIntervalTicks is a separate static helper that turns
 * the same amplifier into a longer interval from config.
 */
package cn.ixvemex.combatmode;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * 麻木：随层数按比例迟滞移动与攻击速度。
 *
 * <p>移动与攻速各自按层数线性消减（两者由修饰值区分），封顶 {@link #MAX_CUT}。另由
 * {@link #attackIntervalTicks(int)} 给出随层数拉长的攻击间隔。</p>
 */
public final class NumbnessEffect extends MobEffect {

    /** 每层移动/攻速迟滞幅度（乘法降幅）。 */
    private static final double MOVE_PER_LEVEL = -0.2;
    /**
     * m_7048_ also uses this value to tell the two modifiers apart, so it must stay different from
     * MOVE_PER_LEVEL.
     */
    private static final double ATK_PER_LEVEL = -0.15;
    /** 降幅硬上限——永不归零。 */
    private static final double MAX_CUT = -0.95;

    public NumbnessEffect() {
        super(MobEffectCategory.HARMFUL, 0xFFC9B23C);
        m_19472_(Attributes.f_22279_, "3f8c1d62-9b40-47ea-8a2e-5c91fd204a6b",
                MOVE_PER_LEVEL, AttributeModifier.Operation.MULTIPLY_TOTAL);
        m_19472_(Attributes.f_22283_, "a72d9e04-15c6-4b8d-9f30-68e2ab51c9d7",
                ATK_PER_LEVEL, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /** 按层数线性递增迟滞，封顶 {@link #MAX_CUT}。 */
    @Override
    public double m_7048_(int amplifier, AttributeModifier modifier) {
        double perLevel = modifier.m_22218_() == ATK_PER_LEVEL ? ATK_PER_LEVEL : MOVE_PER_LEVEL;
        // Example: amplifier 2 gives -0.6 for the move modifier and -0.45 for the attack one; at
        // amplifier 4 the move value -1.0 is lifted to -0.95.
        return Math.max(MAX_CUT, perLevel * (amplifier + 1));
    }

    /**
     * 按层数拉长攻击间隔（tick）。有效间隔
     * = {@code base × (1 + percent% × max(1, amplifier+1))}，基础与百分比取自
     * {@link CombatConfig}。
     */
    public static int attackIntervalTicks(int amplifier) {
        // Negative amplifiers count as level 1, and base below 1 becomes 1.
        int level = Math.max(1, amplifier + 1);
        int base = Math.max(1, CombatConfig.NUMBNESS_INTERVAL_BASE_TICKS.get());
        double percent = Math.max(0, CombatConfig.NUMBNESS_INTERVAL_PERCENT.get()) / 100.0;
        // Example: base 20 and percent 50 give 30 ticks at amplifier 0 and 40 at amplifier 1; a
        // negative percent is treated as zero, leaving base.
        return (int) Math.round(base * (1.0 + percent * level));
    }

    /** 无周期滴答效果。 */
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
