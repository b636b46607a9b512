// Stand-in for Minecraft's MultiBufferSource
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Draws nothing: counts the vertices ended per render type and the batch ends. */
    class BufferSource implements MultiBufferSource {
        /** Stand-in: vertices ended so far, per render type. */
        public final Map<RenderType, Integer> vertices = new LinkedHashMap<>();
        /** Stand-in: colour (ARGB) of the last vertex coloured, per render type. */
        public final Map<RenderType, Integer> colors = new LinkedHashMap<>();
        /** Stand-in: number of batch ends. */
        public int batches;

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            vertices.putIfAbsent(type, 0);
            return new VertexConsumer() {
                public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
                public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
                    colors.put(type, alpha << 24 | red << 16 | green << 8 | blue);
                    return this;
                }
                public VertexConsumer m_7421_(float u, float v) { return this; }
                public VertexConsumer m_86008_(int overlay) { return this; }
                public VertexConsumer m_85969_(int light) { return this; }
                public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; }
                public void m_5752_() { vertices.merge(type, 1, Integer::sum); }
            };
        }

        public void m_109911_() {
            // Counts only: vertex and colour tallies survive batch ends, where Minecraft draws and
            // clears.
            batches++;
        }
    }
}
