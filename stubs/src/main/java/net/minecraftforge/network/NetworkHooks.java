// Stand-in for Forge's NetworkHooks
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHooks {
    private static int lastContainerId;

    /**
     * Opens the provider's menu for the server player and, when that player is the local client's,
     * builds the client menu from the extra data and shows its screen (via MenuScreens).
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        if (player.m_9236_().f_46443_) return;
        // Forge counts per player; here one static counter serves every player.
        int id = lastContainerId = lastContainerId % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        FriendlyByteBuf data = new FriendlyByteBuf(Unpooled.buffer());
        // Forge caps this data at 32600 bytes; no cap here.
        extraData.accept(data);
        // Forge also calls initMenu and posts a container-open event here.
        player.f_36096_ = menu;
        Minecraft mc = Minecraft.m_91087_();
        if (player != SimpleChannel.localServerPlayer || mc.f_91074_ == null) return;
        if (!(menu.getType() instanceof IForgeMenuType.ForgeMenuType<?> type)) {
            throw new IllegalStateException("Menu type of " + menu + " was not made with IForgeMenuType.create");
        }
        openOnClient(type, id, data, provider.m_5446_(), mc);
    }

    private static <T extends AbstractContainerMenu> void openOnClient(IForgeMenuType.ForgeMenuType<T> type, int id,
            FriendlyByteBuf data, Component title, Minecraft mc) {
        LocalPlayer local = mc.f_91074_;
        T menu = type.factory.create(id, local.m_150109_(), data);
        local.f_36096_ = menu;
        mc.m_91152_(MenuScreens.createScreen(type, menu, local.m_150109_(), title));
    }
}
