/*
 * Builds and draws a three-part shield mesh that uses one 64×64 texture. createBodyLayer defines
 * parts named shield_plate, shield_frame and shield_core, each posed at the origin. The
 * constructor then looks those same names up in the baked root, so a name changed on only one side
 * breaks the lookup. render() wraps drawing in a pushed pose with yaw, pitch and uniform scale,
 * while m_7695_ draws with whatever pose, light and overlay the caller supplies.
 */
package cn.ixvemex.combatmode.client;

import cn.ixvemex.combatmode.CombatModeMod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * 护盾模型：船舵形盾面 + 外轮廓框 + 中央能量芯，三部分共用一张贴图；色调与透明度由调用方传入。
 *
 * 几何（像素）：盾面 14×11（x -7..7、y -3..8），上方叠两级舵顶；外轮廓框比盾面略大、更厚；
 * 中央是方形能量芯加一横一竖两条细条。
 */
public final class BarrierShieldModel extends Model {

    /**
     * Resolved in the mod's namespace; both the render-type factory passed to super and render()
     * use it, so every part samples this one image.
     */
    public static final ResourceLocation TEXTURE =
            new ResourceLocation(CombatModeMod.MOD_ID, "textures/entity/barrier_shield.png");

    /**
     * Both draw paths go through root, which renders every child part in one call.
     */
    private final ModelPart root;
    private final ModelPart plate;   // 盾面 + 舵顶
    private final ModelPart frame;   // 外轮廓框
    private final ModelPart core;    // 中央能量芯

    public BarrierShieldModel(ModelPart root) {
        // The factory ignores the id it is given and always returns the render type for TEXTURE,
        // so m_103119_ in render() yields that type whatever it is passed.
        super(id -> RenderType.m_110470_(TEXTURE));
        this.root = root;
        // The lookups use the exact names registered in createBodyLayer, so the ModelPart passed
        // in must be baked from that layer.
        this.plate = root.m_171324_("shield_plate");
        this.frame = root.m_171324_("shield_frame");
        this.core = root.m_171324_("shield_core");
    }

    /**
     * Each cuboid is given as corner plus size: the plate's main box runs x -7 to -7+14=7 and z
     * -0.8 to 0.8, centred on z=0. The frame is 2.7 deep against the plate's 1.6, so it stands out
     * 0.55 on each side. The square core spans z -2.8 to -1.15, in front of the plate face at
     * -0.8.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // 盾面（UV 0,0）：主板 + 两级舵顶，厚 1.6 居中
        root.m_171599_("shield_plate", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-7.0F, -3.0F, -0.8F, 14.0F, 11.0F, 1.6F)
                        .m_171481_(-5.0F, -5.5F, -0.8F, 10.0F, 2.5F, 1.6F)
                        .m_171481_(-2.2F, -8.0F, -0.7F, 4.4F, 2.5F, 1.4F),
                PartPose.f_171404_);

        // 外轮廓框（UV 24,0）：比盾面略大，厚 2.7 居中
        root.m_171599_("shield_frame", CubeListBuilder.m_171558_()
                        .m_171514_(24, 0)
                        .m_171481_(-7.7F, 7.0F, -1.35F, 15.4F, 1.7F, 2.7F)   // 下边
                        .m_171481_(-7.7F, -3.2F, -1.35F, 1.5F, 10.4F, 2.7F)  // 左舷
                        .m_171481_(6.2F, -3.2F, -1.35F, 1.5F, 10.4F, 2.7F)   // 右舷
                        .m_171481_(-5.7F, -5.7F, -1.35F, 1.5F, 2.9F, 2.7F)   // 舵顶左
                        .m_171481_(4.2F, -5.7F, -1.35F, 1.5F, 2.9F, 2.7F)    // 舵顶右
                        .m_171481_(-2.7F, -7.7F, -1.35F, 5.4F, 2.2F, 2.7F),  // 舵顶上
                PartPose.f_171404_);

        // 中央能量芯（UV 40,0）：略靠前于盾面
        root.m_171599_("shield_core", CubeListBuilder.m_171558_()
                        .m_171514_(40, 0)
                        // 方形芯
                        .m_171481_(-2.2F, -2.2F, -2.8F, 4.4F, 4.4F, 1.65F)
                        // 一竖一横两条细薄 cuboid，交叠成十字
                        .m_171514_(24, 0)
                        .m_171481_(-0.4F, -4.5F, -1.55F, 0.8F, 9.0F, 0.35F)
                        .m_171481_(-3.6F, -0.4F, -1.55F, 7.2F, 0.8F, 0.35F),
                PartPose.f_171404_);

        // The 64×64 size must match the texture; the UV origins 0,0, 24,0 and 40,0 all fall inside
        // it, and the core's cross bars reuse the frame's 24,0 region.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Draws the whole tree with the caller's pose, light, overlay and colour, and adds no rotation
     * or scale of its own.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay,
                        float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
    }

    /** 按传入的朝向/缩放/透明度/色调以全亮渲染整个模型。 */
    public void render(float yaw, float pitch, float alpha, float scale,
                       float tintR, float tintG, float tintB,
                       PoseStack poseStack, MultiBufferSource bufferSource) {
        VertexConsumer consumer = bufferSource.m_6299_(m_103119_(TEXTURE));
        // The push comes before the transforms and the pop sits in finally, so the caller's pose
        // stack stays balanced even if drawing throws.
        poseStack.m_85836_();
        try {
            // Yaw is applied before pitch, so the pitch turns about the X axis after the yaw has
            // already rotated it.
            poseStack.m_252781_(Axis.f_252436_.m_252961_(yaw));   // 绕 Y 轴偏航
            poseStack.m_252781_(Axis.f_252529_.m_252961_(pitch)); // 绕 X 轴俯仰
            // Scale comes after both rotations and acts in the rotated frame; because it is
            // uniform, the shape is the same either way.
            poseStack.m_85841_(scale, scale, scale);
            // Full-bright light and the default overlay make the shield ignore world lighting;
            // colour and alpha come only from the arguments.
            root.m_104306_(poseStack, consumer, LightTexture.f_109880_, OverlayTexture.f_118083_,
                    tintR, tintG, tintB, alpha);
        } finally {
            poseStack.m_85849_();
        }
    }

    /**
     * Returns the same part instance this model draws, so any change a caller makes to it shows up
     * in later renders.
     */
    public ModelPart root() {
        return root;
    }
}
