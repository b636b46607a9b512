// Stand-in for Minecraft's MobEffect
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** Stand-in: beneficial or harmful. */
    public MobEffectCategory category() { return category; }

    /** Stand-in: the display colour. */
    public int color() { return color; }

    /** Adds an attribute modifier (fixed UUID) that applies while the effect is on; returns this. */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect " + uuid, amount, operation));
        return this;
    }

    /** The amount a modifier applies with at this amplifier: its base amount times the level. */
    public double m_7048_(int amplifier, AttributeModifier modifier) { return modifier.m_22218_() * (amplifier + 1); }

    /** Whether the per-tick hook runs at this remaining duration. */
    public boolean m_6584_(int duration, int amplifier) { return false; }

    /** Per-tick hook. */
    public void m_6742_(LivingEntity entity, int amplifier) {}

    /** Stand-in: puts this effect's modifiers, scaled by {@link #m_7048_}, on the entity's attributes. */
    public void applyModifiers(LivingEntity entity, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : modifiers.entrySet()) {
            AttributeInstance inst = entity.m_21051_(e.getKey());
            AttributeModifier m = e.getValue();
            inst.m_22120_(m.id());
            inst.m_22118_(new AttributeModifier(m.id(), m.name(), m_7048_(amplifier, m), m.m_22217_()));
        }
    }

    /** Stand-in: takes this effect's modifiers off the entity's attributes. */
    public void removeModifiers(LivingEntity entity) {
        for (Map.Entry<Attribute, AttributeModifier> e : modifiers.entrySet()) {
            entity.m_21051_(e.getKey()).m_22120_(e.getValue().id());
        }
    }
}
