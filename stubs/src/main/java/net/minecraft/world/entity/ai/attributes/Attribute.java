// Stand-in for Minecraft's Attribute
package net.minecraft.world.entity.ai.attributes;

/** A named attribute with its default value and allowed range. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue, min, max;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    /** Stand-in: the translation key. */
    public String descriptionId() { return descriptionId; }

    /** Stand-in: the base value a new entity starts with. */
    public double defaultValue() { return defaultValue; }

    /** Stand-in: clamps a value into the allowed range. */
    public double sanitize(double value) { return Math.max(min, Math.min(max, value)); }

    @Override
    public String toString() { return descriptionId; }
}
