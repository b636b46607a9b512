/*
 * Starts the mod in its own game host and checks what loading registers: the combat manual, one
 * bottle item per element named "bottle_" plus the element's tag, the elemental rack menu type and
 * nine named effects. It also checks that one creative tab holds the manual and then the bottles
 * in element order, while the other tab stays empty.
 */
package cn.ixvemex.combatmode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class LoadModTest {

    /**
     * Builds every lookup here in the mod's own namespace.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation(CombatModeMod.MOD_ID, path);
    }

    @Test
    void loadingTheModRegistersItemsMenuEffectsAndFillsOneCreativeTab() {
        GameHost host = GameHost.boot(CombatModeMod.class);

        Item manual = ForgeRegistries.ITEMS.getValue(id("combat_manual"));
        assertInstanceOf(CombatManualItem.class, manual);
        List<Item> expectedTab = new ArrayList<>(List.of(manual));
        for (Element element : Element.values()) {
            Item bottle = ForgeRegistries.ITEMS.getValue(id("bottle_" + element.tag()));
            assertEquals(element, assertInstanceOf(ElementalBottleItem.class, bottle).element());
            expectedTab.add(bottle);
        }
        // There are seven elements, so the expected tab ends with seven bottles.
        assertEquals(7, Element.values().length);
        assertNotNull(ForgeRegistries.MENU_TYPES.getValue(id("elemental_rack")));
        for (String effect : List.of("counter", "paralysis", "numbness", "scald", "frozen", "tremble", "smolder",
                "resonance_crit", "resonance_mastery")) {
            assertNotNull(ForgeRegistries.MOB_EFFECTS.getValue(id(effect)), effect);
        }

        assertEquals(expectedTab, host.creativeTabs.get(CreativeModeTabs.f_256869_));
        assertTrue(host.creativeTabs.get(GameHost.OTHER_TAB).isEmpty());
    }
}
