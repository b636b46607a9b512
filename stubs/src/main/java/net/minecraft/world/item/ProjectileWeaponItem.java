// Stand-in for Minecraft's ProjectileWeaponItem
package net.minecraft.world.item;

/**
 * Concrete here, while Minecraft's ProjectileWeaponItem is abstract.
 */
public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) { super(properties); }
}
