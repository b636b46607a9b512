// Stand-in for Minecraft's RenderType
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** Names a way of drawing with a texture; the stand-in only keeps which factory and texture made it. */
public record RenderType(String name, ResourceLocation texture) {
    public static RenderType m_110436_(ResourceLocation texture, float u, float v) {
        // Ignores the u and v offsets Minecraft applies.
        return new RenderType("m_110436_", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("m_110473_", texture);
    }

    public static RenderType m_110470_(ResourceLocation texture) {
        return new RenderType("m_110470_", texture);
    }
}
