// Stand-in for Minecraft's LootItemRandomChanceCondition
package net.minecraft.world.level.storage.loot.predicates;

/** A loot condition that passes with the given probability. */
public class LootItemRandomChanceCondition {
    private final float probability;

    public LootItemRandomChanceCondition(float probability) { this.probability = probability; }

    /**
     * Returns the condition itself, not a builder as in Minecraft.
     */
    public static LootItemRandomChanceCondition m_81927_(float probability) {
        return new LootItemRandomChanceCondition(probability);
    }

    /** Stand-in: the chance to pass, 0 to 1. */
    public float probability() { return probability; }
}
