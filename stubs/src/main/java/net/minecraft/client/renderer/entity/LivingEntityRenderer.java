// Stand-in for Minecraft's LivingEntityRenderer
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.Model;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends Model> extends EntityRenderer<T> {
    protected M f_115290_;

    protected LivingEntityRenderer(M model) {
        f_115290_ = model;
    }

    public M m_7200_() {
        return f_115290_;
    }
}
