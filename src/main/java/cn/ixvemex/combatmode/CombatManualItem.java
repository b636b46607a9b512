package cn.ixvemex.combatmode;

import cn.ixvemex.combatmode.net.CombatNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** 机制书物品：右键打开机制书。 */
public class CombatManualItem extends Item {

    public CombatManualItem(Item.Properties props) {
        super(props);
    }

    /** Our own manual item or its Patchouli copy. */
    public static boolean isManual(ItemStack stack) {
        // Both kinds of stack go through the same check in CombatManuals.
        return CombatManuals.isManualStack(stack);
    }

    /** The server opens the book on the player's client, as {@code /combatmode manual} does. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the server side opens the book; on the client the use still reports success.
        if (player instanceof ServerPlayer serverPlayer) {
            CombatNetwork.sendOpenManual(serverPlayer);
        }
        // The held stack is returned as it was, so using the manual never consumes it.
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, player.m_21120_(hand));
    }
}
