// Stand-in for Minecraft's MenuScreens
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> FACTORIES = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        // A second factory for the same type replaces the first here, while Minecraft's register
        // throws on a duplicate registration.
        FACTORIES.put(type, factory);
    }

    /** Stand-in: the screen for a client menu, from the factory registered for its type (null if none). */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> Screen createScreen(MenuType<T> type, T menu, Inventory inv,
                                                                       Component title) {
        ScreenConstructor<T, ?> factory = (ScreenConstructor<T, ?>) FACTORIES.get(type);
        return factory == null ? null : factory.create(menu, inv, title);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inv, Component title);
    }
}
