// Stand-in for Minecraft's Camera
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final BlockPos.MutableBlockPos blockPosition = new BlockPos.MutableBlockPos();
    private final Quaternionf rotation = new Quaternionf();
    private Entity entity;
    private boolean detached;

    /** Stand-in for the game's per-frame setup: where the camera is, what it follows, where it looks. */
    public void setup(Entity entity, boolean detached, Vec3 position, float yRot, float xRot) {
        // The game's setup takes the entity and partial tick and works out position and angles
        // itself; here they are passed in.
        this.entity = entity;
        this.detached = detached;
        this.position = position;
        blockPosition.m_122169_(position.f_82479_, position.f_82480_, position.f_82481_);
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0f);
    }

    public Entity m_90592_() {
        return entity;
    }

    public boolean m_90594_() {
        return detached;
    }

    public Vec3 m_90583_() {
        return position;
    }

    public BlockPos m_90588_() {
        return blockPosition;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}
