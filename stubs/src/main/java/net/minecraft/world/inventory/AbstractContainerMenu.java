// Stand-in for Minecraft's AbstractContainerMenu
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    @Nullable private final MenuType<?> menuType;
    private final int containerId;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    /** Stand-in: the menu's type. */
    @Nullable
    public MenuType<?> getType() { return menuType; }

    /** Stand-in: the id the menu was opened with. */
    public int containerId() { return containerId; }

    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** The stack held on the mouse cursor. */
    public ItemStack m_142621_() { return carried; }

    /** Stand-in: sets the stack held on the mouse cursor. */
    public void setCarried(ItemStack stack) { carried = stack; }

    /** On close: the cursor stack goes back to the player's inventory, or is dropped when it does not fit. */
    public void m_6877_(Player player) {
        // Minecraft drops the stack instead when the player is dead or disconnected; this stub
        // never checks.
        if (!carried.m_41619_() && !player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        carried = ItemStack.f_41583_;
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    /**
     * Moves the stack into slots [start, end) (from the end when reverse): first tops up slots that hold the
     * same item, then fills empty slots that accept it, each up to its limit. True when anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack in = slot.m_7993_();
                if (in.m_41619_() || !ItemStack.isSameItemSameTags(in, stack) || !slot.m_5857_(stack)) continue;
                int add = Math.min(stack.getCount(), slot.maxStackSize(stack) - in.getCount());
                if (add <= 0) continue;
                in.grow(add);
                stack.shrink(add);
                slot.m_6654_();
                moved = true;
            }
        }
        // Minecraft stops after one empty slot; this keeps filling empty slots.
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            if (slot.m_6657_() || !slot.m_5857_(stack)) continue;
            slot.m_5852_(stack.split(slot.maxStackSize(stack)));
            moved = true;
        }
        return moved;
    }
}
