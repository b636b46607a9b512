// Stand-in for Minecraft's Inventory
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Slots 0-8 hotbar, 9-35 main, 36-39 armor (feet to head), 40 offhand. */
public class Inventory implements Container {
    public static final int MAIN_SIZE = 36, ARMOR_START = 36, OFFHAND_SLOT = 40;

    public final Player player;
    private final ItemStack[] slots = new ItemStack[41];
    /** Selected hotbar slot, 0-8. */
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    @Override
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_; }

    @Override
    public void m_6836_(int slot, ItemStack stack) { slots[slot] = stack; }

    /** Stand-in: the stack in the selected hotbar slot. */
    public ItemStack getSelected() { return slots[selected]; }

    /**
     * Adds the stack to the main slots: first tops up stacks of the same item, then fills free slots. The stack
     * keeps what did not fit; true when all of it fit.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Unlike Minecraft, the offhand stack is never topped up here.
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            ItemStack in = slots[i];
            if (in.m_41619_() || !ItemStack.isSameItemSameTags(in, stack)) continue;
            int add = Math.min(stack.getCount(), in.getMaxStackSize() - in.getCount());
            if (add > 0) {
                in.grow(add);
                stack.shrink(add);
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            if (slots[i].m_41619_()) slots[i] = stack.split(stack.getMaxStackSize());
        }
        return stack.m_41619_();
    }
}
