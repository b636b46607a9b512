// Stand-in for Minecraft's CrossbowItem
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    /**
     * Minecraft's use duration is the charge time plus 3.
     */
    public CrossbowItem(Item.Properties properties) { super(properties); }

    /** Ticks needed to load the crossbow. */
    @Override
    public int m_8105_(ItemStack stack) { return 25; }
}
