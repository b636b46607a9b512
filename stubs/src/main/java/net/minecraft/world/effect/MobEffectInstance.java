// Stand-in for Minecraft's MobEffectInstance
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int amplifier;
    private final boolean ambient, visible, showIcon;
    private int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    /** Stand-in: the effect. */
    public MobEffect effect() { return effect; }

    /** Ticks left. */
    public int m_19557_() { return duration; }

    /** Level minus one. */
    public int m_19564_() { return amplifier; }

    /** Whether the effect comes from the surroundings (a beacon), as given at construction. */
    public boolean m_19571_() { return ambient; }

    /** Stand-in flags given at construction. */
    public boolean visible() { return visible; }

    public boolean showIcon() { return showIcon; }

    /** Stand-in: one tick: runs the effect's hook when it asks for this duration, then counts down; false once run out. */
    public boolean tick(LivingEntity entity) {
        if (duration > 0) {
            if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
            duration--;
        }
        return duration > 0;
    }
}
