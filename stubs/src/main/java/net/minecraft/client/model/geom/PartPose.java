// Stand-in for Minecraft's PartPose
package net.minecraft.client.model.geom;

/** Offset (pixels) and rotation (radians) of a model part relative to its parent. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose f_171404_ = new PartPose(0, 0, 0, 0, 0, 0);
}
