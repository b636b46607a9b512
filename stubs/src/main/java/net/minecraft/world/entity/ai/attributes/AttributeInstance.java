// Stand-in for Minecraft's AttributeInstance
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** One entity's value of an attribute: a base value and modifiers by UUID. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.defaultValue();
    }

    /** Stand-in: the attribute. */
    public Attribute attribute() { return attribute; }

    /** Stand-in: the base value. */
    public double getBaseValue() { return baseValue; }

    /** Stand-in: sets the base value. */
    public void setBaseValue(double value) { baseValue = value; }

    @Nullable
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    /** Adds the modifier; one with the same UUID cannot be added twice. */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute: " + modifier.id());
        }
        modifiers.put(modifier.id(), modifier);
    }

    public boolean m_22120_(UUID id) { return modifiers.remove(id) != null; }

    /** Stand-in: the modifiers on this instance. */
    public Collection<AttributeModifier> modifiers() { return List.copyOf(modifiers.values()); }

    /** Stand-in: the value with all modifiers applied. */
    public double getValue() { return valueWith(List.of()); }

    /** Stand-in: the value with these modifiers applied as well as the instance's own. */
    public double valueWith(Collection<AttributeModifier> extra) {
        List<AttributeModifier> all = new ArrayList<>(modifiers.values());
        all.addAll(extra);
        double base = baseValue;
        for (AttributeModifier m : all) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : all) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        for (AttributeModifier m : all) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        return attribute.sanitize(value);
    }
}
