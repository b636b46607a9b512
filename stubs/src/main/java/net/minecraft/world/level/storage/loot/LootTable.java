// Stand-in for Minecraft's LootTable
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable() {}

    /**
     * No frozen or duplicate-name check here, unlike Forge's addPool.
     */
    public void addPool(LootPool pool) { pools.add(pool); }

    /** Stand-in: the table's pools in the order added. */
    public List<LootPool> pools() { return Collections.unmodifiableList(pools); }
}
