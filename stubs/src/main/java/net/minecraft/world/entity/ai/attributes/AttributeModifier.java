// Stand-in for Minecraft's AttributeModifier
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public record AttributeModifier(UUID id, String name, double amount, Operation operation) {
    public double m_22218_() { return amount; }

    public Operation m_22217_() { return operation; }

    /** ADDITION adds to the base; MULTIPLY_BASE adds amount x (base + additions); MULTIPLY_TOTAL then multiplies by 1 + amount. */
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }
}
