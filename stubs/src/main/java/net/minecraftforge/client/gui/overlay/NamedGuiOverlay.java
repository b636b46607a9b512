// Stand-in for Forge's NamedGuiOverlay
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** One HUD layer, named by id. */
public record NamedGuiOverlay(ResourceLocation id) {}
