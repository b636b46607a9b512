// Stand-in for Minecraft's Player
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    /** Stand-in: a message shown to the player, in chat or on the action bar. */
    public record Shown(Component text, boolean actionBar) {}

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private boolean spectator;
    /** Stand-in: every message shown to this player, oldest first. */
    public final List<Shown> shown = new ArrayList<>();
    /** Stand-in: every stack this player dropped into the world. */
    public final List<ItemStack> dropped = new ArrayList<>();
    public int f_36078_;
    /** The player's own inventory menu, and the menu open now (the inventory menu when none is). */
    public final AbstractContainerMenu f_36095_ = new AbstractContainerMenu(null, 0) {
        @Override
        public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

        @Override
        public boolean m_6875_(Player player) { return true; }
    };
    public AbstractContainerMenu f_36096_ = f_36095_;

    public Player(Level level, String name) {
        super(level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Stand-in: the login name. */
    public String name() { return name; }

    @Override
    public Component m_5446_() { return Component.m_237113_(name); }

    public Inventory m_150109_() { return inventory; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (inventory == null) return ItemStack.f_41583_;
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.m_8020_(Inventory.OFFHAND_SLOT);
            default -> inventory.m_8020_(Inventory.ARMOR_START + slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.m_6836_(switch (slot) {
            case MAINHAND -> inventory.selected;
            case OFFHAND -> Inventory.OFFHAND_SLOT;
            default -> Inventory.ARMOR_START + slot.ordinal() - EquipmentSlot.FEET.ordinal();
        }, stack);
    }

    /** Drops the stack into the world (kept in {@link #dropped}). */
    public void m_36176_(ItemStack stack, boolean randomly) {
        // The randomly flag is ignored, and the copy is only recorded, not spawned.
        if (!stack.m_41619_()) dropped.add(stack.m_41777_());
    }

    public void m_5661_(Component text, boolean actionBar) { shown.add(new Shown(text, actionBar)); }

    public void m_213846_(Component text) { shown.add(new Shown(text, false)); }

    public boolean m_5833_() { return spectator; }

    /** Stand-in: sets spectator mode. */
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
}
