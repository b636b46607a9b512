// Stand-in for Forge's VanillaGuiOverlay
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the crosshair exists here, of Forge's many layers.
 */
public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String path) { this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", path)); }

    public ResourceLocation id() { return type.id(); }
    public NamedGuiOverlay type() { return type; }
}
