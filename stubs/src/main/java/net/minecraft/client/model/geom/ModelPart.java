// Stand-in for Minecraft's ModelPart
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

public final class ModelPart {
    /** A box in pixels, with its texture offset. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int u, int v) {}

    /** Stand-in: offset from the parent, in pixels. */
    public float x;
    public float y;
    public float z;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    /** Stand-in: hidden parts render nothing. */
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Stand-in: the part's own boxes. */
    public List<Cube> cubes() {
        return cubes;
    }

    /** Applies this part's offset (pixels -> blocks) and rotation, sends each box's 8 corners (tinted) to the
     *  consumer, then renders the children; draws nothing. */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
                          float red, float green, float blue, float alpha) {
        if (!visible) return;
        poseStack.m_85836_();
        poseStack.m_252880_(x / 16f, y / 16f, z / 16f);
        poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        for (Cube c : cubes) {
            // Eight corners per box, without UVs or normals; Minecraft sends four vertices for
            // each of six faces.
            for (int i = 0; i < 8; i++) {
                consumer.m_252986_(poseStack.m_85850_().m_252922_(), ((i & 1) == 0 ? c.minX : c.maxX) / 16f,
                                ((i & 2) == 0 ? c.minY : c.maxY) / 16f, ((i & 4) == 0 ? c.minZ : c.maxZ) / 16f)
                        .m_6122_((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255))
                        .m_85969_(light).m_86008_(overlay).m_5752_();
            }
        }
        for (ModelPart child : children.values()) {
            child.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
        }
        poseStack.m_85849_();
    }
}
