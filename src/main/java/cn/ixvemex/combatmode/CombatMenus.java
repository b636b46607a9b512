/*
 * Registers a single menu type, the elemental rack, through a deferred register that init attaches
 * to the mod event bus. It is built with Forge's extended menu factory, so ElementalRackMenu::new
 * must fit a constructor that takes the window id, the inventory and the extra buffer data.
 */
package cn.ixvemex.combatmode;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 菜单类型注册。 */
public final class CombatMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, CombatModeMod.MOD_ID);

    public static final RegistryObject<MenuType<ElementalRackMenu>> ELEMENTAL_RACK =
            MENUS.register("elemental_rack",
                    () -> IForgeMenuType.create(ElementalRackMenu::new));

    private CombatMenus() {}

    public static void init(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
