// Stand-in for Minecraft's EntityRenderDispatcher
package net.minecraft.client.renderer.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Players get a living renderer with a PlayerModel; every other entity a plain renderer. */
public class EntityRenderDispatcher {
    private final EntityRenderer<Player> playerRenderer =
            new LivingEntityRenderer<Player, PlayerModel<Player>>(new PlayerModel<>(playerRoot(), false)) {
                @Override
                public ResourceLocation m_5478_(Player entity) {
                    return new ResourceLocation("minecraft", "textures/entity/player.png");
                }
            };
    private final EntityRenderer<Entity> defaultRenderer = new EntityRenderer<>() {
        @Override
        public ResourceLocation m_5478_(Entity entity) {
            return new ResourceLocation("minecraft", "textures/entity/unknown.png");
        }
    };

    private static ModelPart playerRoot() {
        ModelPart[] parts = new ModelPart[6];
        for (int i = 0; i < parts.length; i++) parts[i] = new ModelPart(List.of(), Map.of());
        return new ModelPart(List.of(), Map.of("head", parts[0], "body", parts[1], "right_arm", parts[2],
                "left_arm", parts[3], "right_leg", parts[4], "left_leg", parts[5]));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // The choice depends only on whether the entity is a Player, while Minecraft looks up the
        // renderer registered for the entity's type, and for players the one for their skin model.
        return (EntityRenderer<? super T>) (entity instanceof Player ? playerRenderer : defaultRenderer);
    }
}
