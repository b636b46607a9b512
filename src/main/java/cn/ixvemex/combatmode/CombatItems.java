/*
 * Registers the mod's items through a deferred register: one manual item, plus one bottle item for
 * each Element value, kept in an EnumMap keyed by element. init must be given the mod event bus
 * during construction so the deferred entries are actually created. It also hooks a creative-tab
 * listener that puts the manual and every bottle into a single tab.
 */
package cn.ixvemex.combatmode;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 注册本模组物品：机制书 {@link CombatManualItem} 和各元素的瓶子。
 */
public final class CombatItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, CombatModeMod.MOD_ID);

    /** 机制书，不可堆叠 */
    public static final RegistryObject<Item> COMBAT_MANUAL = ITEMS.register(
            "combat_manual",
            () -> new CombatManualItem(new Item.Properties().m_41487_(1))
    );

    /** 每个元素一种瓶子 */
    public static final Map<Element, RegistryObject<Item>> BOTTLES = new EnumMap<>(Element.class);
    static {
        for (Element e : Element.values()) {
            // Each element's registry name comes from its bottleId(), so these names must be
            // distinct across elements.
            BOTTLES.put(e, ITEMS.register(e.bottleId(),
                    () -> new ElementalBottleItem(e, new Item.Properties())));
        }
    }

    /** 元素 → 对应瓶子物品 */
    public static Item item(Element element) {
        // get() on the registry object only works after item registration has run, so this lookup
        // cannot be used during static setup.
        return BOTTLES.get(element).get();
    }

    private CombatItems() {}

    public static void init(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(CombatItems::onCreativeTab);
    }

    /** 把机制书和瓶子放进创造模式物品栏 */
    private static void onCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the one tab whose key matches receives entries. EnumMap iteration adds the bottles
        // in Element declaration order, after the manual.
        if (CreativeModeTabs.f_256869_.equals(event.getTabKey())) {
            event.accept(COMBAT_MANUAL);
            for (RegistryObject<Item> bottle : BOTTLES.values()) {
                event.accept(bottle);
            }
        }
    }
}
