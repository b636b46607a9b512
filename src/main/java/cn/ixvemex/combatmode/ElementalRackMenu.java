/*
 * Menu for a four-slot bottle rack, drawn above the player's inventory and hotbar, on both client
 * and server. The server constructor wraps the loaded rack in RackContainer, whose change hook
 * saves the rack to ElementalState and then calls ElementalManager.onRackChanged and
 * ResonanceManager.update after each edit; the client constructor uses a plain empty container
 * with no owner. Rack slots accept only ElementalBottleItem, one per slot. Shift-clicking sends
 * bottles to the rack and moves other items between the inventory and the hotbar, and closing the
 * menu saves the rack once more on the server.
 */
package cn.ixvemex.combatmode;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Generic 4-slot rack where the player parks elemental bottles. Persists on
 * close via {@link ElementalState#saveRack}.
 */
public class ElementalRackMenu extends AbstractContainerMenu {
  private final SimpleContainer rack;
  @Nullable private final ServerPlayer owner;

  /** Client-side ctor. */
  public ElementalRackMenu(int id, Inventory inv, FriendlyByteBuf buf) {
    // The buffer is ignored; the client starts with an empty rack and no owner.
    this(id, inv, new SimpleContainer(ElementalState.RACK_SIZE), null);
  }

  /** Server-side ctor. */
  public ElementalRackMenu(int id, Inventory inv, SimpleContainer loaded, @Nullable ServerPlayer owner) {
    super(CombatMenus.ELEMENTAL_RACK.get(), id);
    this.owner = owner;
    // Only the server side wraps the rack, so persistence hooks never run on the client.
    this.rack = owner == null ? loaded : new RackContainer(loaded, owner);

    // 4 bottle slots in a row.
    for (int i = 0; i < ElementalState.RACK_SIZE; i++) {
      // Slot x positions run 53, 71, 89 and 107.
      this.m_38897_(new BottleSlot(rack, i, 53 + i * 18, 20));
    }
    // Player inventory.
    for (int row = 0; row < 3; row++) {
      for (int col = 0; col < 9; col++) {
        // Main inventory uses player inventory indices 9 through 35.
        this.m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
      }
    }
    // Hotbar.
    for (int col = 0; col < 9; col++) {
      this.m_38897_(new Slot(inv, col, 8 + col * 18, 142));
    }
  }

  @Override
  public void m_6877_(Player player) {
    super.m_6877_(player);
    // Saves again on close, in addition to RackContainer saving on each change.
    if (owner != null) ElementalState.saveRack(owner, rack);
  }

  // Slot layout: 0-3 rack, 4-30 player inv, 31-39 hotbar.
  @Override
  public ItemStack m_7648_(Player player, int index) {
    ItemStack result = ItemStack.f_41583_;
    Slot slot = this.f_38839_.get(index);
    if (!slot.m_6657_()) return result;
    ItemStack stack = slot.m_7993_();
    result = stack.m_41777_();

    // One past the last hotbar slot: 4 rack + 27 inventory + 9 hotbar = 40.
    int invEnd = 40;
    if (index < ElementalState.RACK_SIZE) {
      // Rack items go to the inventory or hotbar, filled from the end because the reverse flag is
      // true.
      if (!this.m_38903_(stack, ElementalState.RACK_SIZE, invEnd, true)) return ItemStack.f_41583_;
    } else if (stack.m_41720_() instanceof ElementalBottleItem) {
      // Bottles from anywhere try the rack first; if it is full, nothing moves and the empty stack
      // ends the shift-click.
      if (!this.m_38903_(stack, 0, ElementalState.RACK_SIZE, false)) return ItemStack.f_41583_;
    } else if (index < 31) {
      // Other main-inventory items move to the hotbar, and hotbar items move to the main
      // inventory.
      if (!this.m_38903_(stack, 31, invEnd, true)) return ItemStack.f_41583_;
    } else if (!this.m_38903_(stack, ElementalState.RACK_SIZE, 31, false)) return ItemStack.f_41583_;

    // An emptied source slot is set to the empty stack; otherwise it is only marked changed.
    if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
    else slot.m_6654_();
    return result;
  }

  @Override
  public boolean m_6875_(Player player) {
    return true;
  }

  /**
   * Rack container for the server menu: every change is committed to
   * {@link ElementalState} right away, followed by orb and resonance
   * housekeeping.
   */
  private static class RackContainer extends SimpleContainer {
    @Nullable private final ServerPlayer owner;
    /**
     * True while the constructor copies the loaded items in, so the change hook doesn't save or
     * prune during the load.
     */
    private boolean loading = true;

    RackContainer(SimpleContainer loaded, @Nullable ServerPlayer owner) {
      super(ElementalState.RACK_SIZE);
      this.owner = owner;
      // Size-4 copy in: this listener stays silent during the load.
      for (int i = 0; i < ElementalState.RACK_SIZE; i++) this.m_6836_(i, loaded.m_8020_(i));
      this.loading = false;
    }

    @Override
    public void m_6596_() {
      super.m_6596_();
      // Skipped during loading, so saving starts only after the constructor finishes.
      if (loading || owner == null) return;
      // Every slot mutation from the rack menu (take / place / quick-move)
      // commits immediately.
      ElementalState.saveRack(owner, this);
      // Prunes orbs and any pending infusion whose bottle is gone, using the rack state just
      // saved.
      ElementalManager.onRackChanged(owner);
      ResonanceManager.update(owner);
    }
  }

  private static class BottleSlot extends Slot {
    BottleSlot(SimpleContainer inv, int index, int x, int y) {
      super(inv, index, x, y);
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
      // Restricts both manual placement and quick-move into the rack to elemental bottles.
      return stack.m_41720_() instanceof ElementalBottleItem;
    }

    @Override
    public int m_6641_() {
      // Caps each rack slot at one bottle.
      return 1;
    }
  }
}
