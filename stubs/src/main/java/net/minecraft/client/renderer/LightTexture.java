// Stand-in for Minecraft's LightTexture
package net.minecraft.client.renderer;

public class LightTexture {
    /** Packed full-bright light (block 15, sky 15). */
    public static final int f_109880_ = 15728880;
}
