// Stand-in for Minecraft's ItemStack
package net.minecraft.world.item;

import java.util.Objects;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(@Nullable Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() { return item == null || count <= 0; }

    /** The item, or null for an empty stack. */
    @Nullable
    public Item m_41720_() { return m_41619_() ? null : item; }

    public int getCount() { return m_41619_() ? 0 : count; }

    public void setCount(int count) {
        if (this != f_41583_) this.count = count;
    }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { setCount(count - n); }

    /** Stand-in: takes up to n items off this stack into a new stack. */
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = m_41777_();
        out.setCount(taken);
        shrink(taken);
        return out;
    }

    public int getMaxStackSize() { return item == null ? 64 : item.getMaxStackSize(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    public void m_41751_(@Nullable CompoundTag tag) { this.tag = tag; }

    public boolean m_41782_() { return !m_41619_() && tag != null; }

    @Nullable
    public CompoundTag m_41783_() { return tag; }

    /** Ticks this stack can be held in use (the item's use duration). */
    public int m_41779_() { return m_41619_() ? 0 : item.m_8105_(this); }

    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        return m_41619_() ? ImmutableMultimap.of() : item.defaultModifiers(slot);
    }

    /** Stand-in: same item and equal tags (counts aside), so the two stacks can merge. */
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    @Override
    public String toString() { return m_41619_() ? "0 empty" : count + " " + item; }
}
