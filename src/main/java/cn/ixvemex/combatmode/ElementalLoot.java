package cn.ixvemex.combatmode;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;

/**
 * Adds the elemental bottles to the loot of selected vanilla structure
 * chests. When one of those tables loads, an extra pool is appended that
 * rolls once, passes at the configured chance and then picks one bottle,
 * all bottles weighted equally.
 */
public final class ElementalLoot {

	/** Vanilla chest tables that receive the bottle pool. */
	private static final Set<String> RUINS = Set.of(
			"chests/desert_pyramid",
			"chests/jungle_temple",
			"chests/ancient_city",
			"chests/end_city_treasure",
			"chests/nether_bridge",
			"chests/stronghold_corridor",
			"chests/stronghold_crossing",
			"chests/stronghold_library",
			"chests/shipwreck_treasure",
			"chests/shipwreck_supply",
			"chests/buried_treasure",
			"chests/underwater_ruin_big",
			"chests/underwater_ruin_small",
			"chests/pillager_outpost");

	private ElementalLoot() {}

	public static void register() {
		MinecraftForge.EVENT_BUS.addListener(ElementalLoot::onTableLoad);
	}

	private static void onTableLoad(LootTableLoadEvent event) {
		// Both switches must be on; the check runs on every table load, so toggling takes effect
		// on the next reload.
		if (!CombatConfig.ELEMENTS_ENABLED.get() || !CombatConfig.CHEST_LOOT_ENABLED.get()) {
			return;
		}
		ResourceLocation name = event.getName();
		// Only the vanilla namespace matches, so a modded table with the same path gets no
		// bottles.
		if (!"minecraft".equals(name.m_135827_()) || !RUINS.contains(name.m_135815_())) {
			return;
		}
		// One roll, gated by the configured chance; every bottle has the same weight.
		LootPool.Builder pool = LootPool.m_79043_()
				.name("combatmode_elemental_bottles")
				.m_165133_(ConstantValue.m_165692_(1.0F))
				.m_79080_(LootItemRandomChanceCondition.m_81927_(
						CombatConfig.CHEST_LOOT_CHANCE.get().floatValue()));
		// Every element gets weight 10, so each is equally likely at 1 in 7 once the chance
		// passes.
		for (Element e : Element.values()) {
			pool.m_79076_(LootItem.m_79579_(CombatItems.item(e)).m_79707_(10));
		}
		// The pool is appended rather than replacing existing pools, so normal chest loot still
		// rolls.
		event.getTable().addPool(pool.m_79082_());
	}
}
