// Stand-in for Minecraft's MobEffects
package net.minecraft.world.effect;

/** The game's effects the mod names; here plain effects without modifiers or per-tick work. */
public final class MobEffects {
    /** Speed. */
    public static final MobEffect f_19596_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF40C0F0);
    /** Slowness. */
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 0xFF606080);
    /** Strength. */
    public static final MobEffect f_19600_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFE04040);
    /** Jump boost. */
    public static final MobEffect f_19603_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF80F080);
    /** Regeneration. */
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFF080C0);
    /** Resistance. */
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF8080A0);
    /** Fire resistance. */
    public static final MobEffect f_19607_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFF0A040);
    /** Weakness. */
    public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.HARMFUL, 0xFF505050);
    /** Poison. */
    public static final MobEffect f_19614_ = new MobEffect(MobEffectCategory.HARMFUL, 0xFF60A040);
    /** The ice strike's second debuff. */
    public static final MobEffect f_19615_ = new MobEffect(MobEffectCategory.HARMFUL, 0xFFA0E0FF);
    /** Absorption. */
    public static final MobEffect f_19617_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFF0D040);

    private MobEffects() {}
}
