// Stand-in for Minecraft's BowItem
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    /**
     * Power is linear here; Minecraft's curves as (f*f+2f)/3.
     */
    public BowItem(Item.Properties properties) { super(properties); }

    /** Draw power for the ticks the bow has been drawn: grows linearly to full (1) at 20 ticks. */
    public static float m_40661_(int ticksDrawn) { return Math.max(0f, Math.min(1f, ticksDrawn / 20f)); }

    /** A bow can be held drawn for an hour. */
    @Override
    public int m_8105_(ItemStack stack) { return 72000; }
}
