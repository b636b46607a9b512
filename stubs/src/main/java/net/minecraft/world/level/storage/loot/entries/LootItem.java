// Stand-in for Minecraft's LootItem
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;

/** A loot entry that gives one item, picked by weight among the pool's entries. */
public class LootItem {
    private final Item item;
    private int weight = 1;

    public LootItem(Item item) { this.item = item; }

    /**
     * Returns the entry itself, not a builder as in Minecraft.
     */
    public static LootItem m_79579_(Item item) { return new LootItem(item); }

    public LootItem m_79707_(int weight) {
        this.weight = weight;
        return this;
    }

    /** Stand-in: the item given. */
    public Item item() { return item; }

    /** Stand-in: the entry's weight (1 unless set). */
    public int weight() { return weight; }
}
