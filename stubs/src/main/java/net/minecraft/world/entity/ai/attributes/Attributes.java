// Stand-in for Minecraft's Attributes
package net.minecraft.world.entity.ai.attributes;

/**
 * Armor is capped at 1024 here; Minecraft caps it at 30.
 */
public final class Attributes {
    /** Max health. */
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    /** Movement speed. */
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.1, 0.0, 1024.0);
    /** Attack damage. */
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 1.0, 0.0, 1024.0);
    /** Attack speed (attacks per second). */
    public static final Attribute f_22283_ = new Attribute("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0);
    /** Armor. */
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor", 0.0, 0.0, 1024.0);

    private Attributes() {}
}
