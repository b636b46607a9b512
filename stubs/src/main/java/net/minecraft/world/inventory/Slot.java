// Stand-in for Minecraft's Slot
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * The slot limit is fixed at 64; Minecraft's asks the container.
 */
public class Slot {
    public final Container container;
    public final int index;
    public final int x;
    public final int y;

    public Slot(Container container, int index, int x, int y) {
        this.container = container;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public ItemStack m_7993_() { return container.m_8020_(index); }

    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public void m_5852_(ItemStack stack) {
        container.m_6836_(index, stack);
        m_6654_();
    }

    public void m_6654_() { container.m_6596_(); }

    /** Whether the stack may be put in this slot. */
    public boolean m_5857_(ItemStack stack) { return true; }

    /** Most items this slot holds, whatever the item. */
    public int m_6641_() { return 64; }

    /** Stand-in: most of this stack's item the slot holds. */
    public int maxStackSize(ItemStack stack) { return Math.min(m_6641_(), stack.getMaxStackSize()); }
}
