/*
 * Creates and recognises copies of the manual in one of two forms. When the Patchouli mod is
 * loaded and its guide book item is registered, a copy is a guide book tagged with this mod's book
 * id; otherwise it is this mod's own manual item. isManualStack accepts either form. give hands a
 * copy to a player and reports which form was used.
 */
package cn.ixvemex.combatmode;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/** 优先给 Patchouli 物品形态；Patchouli 不在就退回本模组的机制书物品。 */
public final class CombatManuals {

    /** Patchouli 书的 ID。 */
    public static final ResourceLocation BOOK_ID =
            new ResourceLocation(CombatModeMod.MOD_ID, "combat_manual");

    private static final ResourceLocation PATCHOULI_ITEM_ID =
            new ResourceLocation("patchouli", "guide_book");
    private static final String PATCHOULI_BOOK_TAG = "patchouli:book";

    private CombatManuals() {}

    /** 必须同时满足「mod 已加载」且「物品注册表里有该物品」。 */
    public static boolean hasPatchouli() {
        return ModList.get().isLoaded("patchouli")
                && ForgeRegistries.ITEMS.getValue(PATCHOULI_ITEM_ID) != null;
    }

    public static ItemStack create() {
        Item patchouliItem = hasPatchouli() ? ForgeRegistries.ITEMS.getValue(PATCHOULI_ITEM_ID) : null;
        if (patchouliItem != null) {
            ItemStack stack = new ItemStack(patchouliItem);
            CompoundTag tag = new CompoundTag();
            // The tag holds the string form of BOOK_ID, "combatmode:combat_manual", which
            // isPatchouliCopy compares against.
            tag.m_128359_(PATCHOULI_BOOK_TAG, BOOK_ID.toString());
            stack.m_41751_(tag);
            return stack;
        }
        return new ItemStack(CombatItems.COMBAT_MANUAL.get());
    }

    public static boolean isPatchouliCopy(ItemStack stack) {
        // Empty or untagged stacks are rejected first. Below, only the registry lookup is
        // repeated, not the loaded-mod check.
        if (stack.m_41619_() || !stack.m_41782_()) return false;
        Item patchouliItem = ForgeRegistries.ITEMS.getValue(PATCHOULI_ITEM_ID);
        if (patchouliItem == null || stack.m_41720_() != patchouliItem) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && BOOK_ID.toString().equals(tag.m_128461_(PATCHOULI_BOOK_TAG));
    }

    public static boolean isManualStack(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // The plain manual item matches without any tag check.
        if (stack.m_41720_() == CombatItems.COMBAT_MANUAL.get()) return true;
        return isPatchouliCopy(stack);
    }

    public static boolean give(ServerPlayer player) {
        // Read before create() so the flag reflects the same Patchouli check that decides the form
        // of the stack.
        boolean patchouliCopy = hasPatchouli();
        ItemStack stack = create();
        // If the inventory add fails, the stack is dropped at the player instead.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        return patchouliCopy;
    }
}
