// Stand-in for Minecraft's LootPool
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

import org.jetbrains.annotations.Nullable;

/**
 * Unlike Minecraft's LootPool, this one holds only constant roll counts, random-chance conditions
 * and single-item entries, has no bonus rolls, and never rolls loot itself.
 */
public class LootPool {
    @Nullable private final String name;
    private final ConstantValue rolls;
    private final List<LootItemRandomChanceCondition> conditions;
    private final List<LootItem> entries;

    private LootPool(Builder b) {
        name = b.name;
        rolls = b.rolls;
        conditions = List.copyOf(b.conditions);
        entries = List.copyOf(b.entries);
    }

    public static Builder m_79043_() { return new Builder(); }

    @Nullable
    public String getName() { return name; }

    /** Stand-in: how many times the pool rolls. */
    public ConstantValue rolls() { return rolls; }

    /** Stand-in: conditions that must all pass for the pool to roll. */
    public List<LootItemRandomChanceCondition> conditions() { return conditions; }

    /** Stand-in: the entries each roll picks from. */
    public List<LootItem> entries() { return entries; }

    public static class Builder {
        @Nullable private String name;
        private ConstantValue rolls = ConstantValue.m_165692_(1.0F);
        private final List<LootItemRandomChanceCondition> conditions = new ArrayList<>();
        private final List<LootItem> entries = new ArrayList<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder m_165133_(ConstantValue rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder m_79080_(LootItemRandomChanceCondition condition) {
            conditions.add(condition);
            return this;
        }

        public Builder m_79076_(LootItem entry) {
            entries.add(entry);
            return this;
        }

        public LootPool m_79082_() { return new LootPool(this); }
    }
}
