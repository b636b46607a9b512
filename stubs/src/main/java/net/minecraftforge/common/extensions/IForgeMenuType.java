// Stand-in for Forge's IForgeMenuType
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IForgeMenuType {
    /** A menu type whose client side builds the menu from (id, inventory, extra data sent on opening). */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new ForgeMenuType<>(factory);
    }

    interface IContainerFactory<T extends AbstractContainerMenu> {
        T create(int windowId, Inventory inventory, FriendlyByteBuf data);
    }

    /** Stand-in: the menu type keeps its client factory, which NetworkHooks.openScreen calls. */
    final class ForgeMenuType<T extends AbstractContainerMenu> extends MenuType<T> {
        public final IContainerFactory<T> factory;

        ForgeMenuType(IContainerFactory<T> factory) { this.factory = factory; }
    }
}
