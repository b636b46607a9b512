// Stand-in for Minecraft's TooltipFlag
package net.minecraft.world.item;

/**
 * No methods here, unlike Minecraft's, which has isAdvanced().
 */
public interface TooltipFlag {}
