// Stand-in for Minecraft's ConstantValue
package net.minecraft.world.level.storage.loot.providers.number;

/** A number provider that always gives the same value. */
public class ConstantValue {
    private final float value;

    public ConstantValue(float value) { this.value = value; }

    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }

    /** Stand-in: the constant. */
    public float value() { return value; }
}
