/*
 * Holds display-only state for three client effects in static fields: afterimages captured on a
 * dodge, a translucent shield drawn in front of the player while blocking, and textured sparks on
 * a perfect parry. Gameplay code pushes state in through the public methods. tickEffects then ages
 * every entry once per tick and drops expired ones from the head of each deque, and onRenderLevel
 * reads the same fields each frame, using the partial tick for motion between ticks. register()
 * must be called once so the instance handler receives render events. Each effect has its own
 * failure flag, so a throw while drawing disables only that effect.
 */
package cn.ixvemex.combatmode.client;

import cn.ixvemex.combatmode.CombatModeMod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Quaternionf;
import org.slf4j.Logger;

/**
 * 客户端视觉反馈：
 * 1) 残影：闪避成功时快照玩家身体姿态，渲染若干帧淡出的半透明残影。
 * 2) 盾牌：格挡时在玩家视线前方显示 3D 半透明盾牌(BarrierShieldModel)，
 *    可触发一次过渡闪光；常驻时每帧跟随玩家视线，由 RenderLevelStageEvent 直接画出。
 * 3) 火花：完美格挡命中点的贴图火花。
 *
 * 所有状态都是只读的展示状态，与最终伤害/格挡公式无关。
 */
public final class CombatEffects {

    /** 残影：身体各部位局部转角(弧度)，六格：head, body, rightArm, leftArm, rightLeg, leftLeg。 */
    private static final class Ghost {
        double x, y, z;
        float bodyYaw;
        /**
         * rot[i] holds one part's three rotation values, in the part order shared by captureGhost,
         * renderGhosts and applyRot.
         */
        final float[][] rot = new float[6][3];
        ResourceLocation texture;
        /**
         * Counted in ticks by tickEffects; the ghost is removed once age reaches life.
         */
        int age = 0;
        final int life;
        Ghost(int life) { this.life = life; }
    }

    /** 完美格挡命中点的火花：位置、寿命、固定扭转角与缩放。 */
    private static final class SparkBurst {
        double x, y, z;
        int age = 0;
        final int life;
        /**
         * roll is picked in [0, 360) at spawn and stays fixed; rendering adds up to 22 more over
         * the burst's life.
         */
        final float roll, scale;
        SparkBurst(double x, double y, double z, int life, float roll, float scale) {
            this.x = x; this.y = y; this.z = z; this.life = life; this.roll = roll;
            this.scale = scale;
        }
    }

    /**
     * Both deques run oldest first. Ghosts all share a life of 10, so the head always expires
     * first. Spark lives differ (12 or 9–11), so a shorter-lived burst can outlive its life behind
     * the head; renderSparkBursts skips such entries by their progress.
     */
    private static final Deque<Ghost> GHOSTS = new ArrayDeque<>();
    private static final Deque<SparkBurst> SPARK_BURSTS = new ArrayDeque<>();
    /**
     * When a cap is exceeded, the oldest entries are dropped first.
     */
    private static final int MAX_GHOSTS = 24;
    private static final int MAX_SPARK_BURSTS = 16;
    /** 固定 PNG 火花：仅完美格挡命中使用，粒子本体仍由本文件按 tick 程序化驱动。 */
    private static final ResourceLocation SPARK_TEXTURE =
            new ResourceLocation(CombatModeMod.MOD_ID, "textures/effect/perfect_parry_spark.png");

    // 盾牌
    private static boolean barrierOn = false;
    /**
     * Reset by beginBarrier and advanced only while barrierOn; it drives the fade-in and the
     * pulse.
     */
    private static int barrierAge = 0;
    /** 过渡闪光脉冲：-1=无，0..12=播放中。 */
    private static int barrierFlashAge = -1;
    /**
     * Chosen by barrierFlash; it is independent of barrierPerfect.
     */
    private static boolean barrierFlashGold = false;
    /** 常驻盾牌外观：完美格挡金色，普通格挡冷色。 */
    private static boolean barrierPerfect = false;
    /** 盾牌位置：视线前方 1.15 格、略低于眼高。 */
    private static final double[] barrierPos = new double[3];
    /**
     * Angles in radians from moveBarrier, handed to shieldModel.render.
     */
    private static float barrierYaw = 0f, barrierPitch = 0f;
    /**
     * Created lazily inside the barrier's try block, so a failure while building it disables only
     * the barrier.
     */
    private static BarrierShieldModel shieldModel = null;
    // 独立渲染故障开关：各特效互不牵连，一处崩溃仅停用自身
    private static volatile boolean ghostRenderBroken = false;
    private static volatile boolean barrierRenderBroken = false;
    private static volatile boolean sparkRenderBroken = false;

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Random SPARK_RNG = new Random();

    private CombatEffects() {}

    /** 闪避成功：在玩家位置快照残影。 */
    public static void captureGhost(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns without a snapshot when mc.f_91073_ is null or the player's renderer does not
        // expose a PlayerModel.
        if (mc.f_91073_ == null) return;
        EntityRenderer<? super Player> renderer = mc.m_91290_().m_114382_(player);
        if (!(renderer instanceof LivingEntityRenderer<?, ?> ler)) return;
        if (!(ler.m_7200_() instanceof PlayerModel<?> pm)) return;

        // A life of 10 ticks: alpha falls from 0.55 at age 0 to 0.055 at age 9.
        Ghost g = new Ghost(10);
        g.x = player.m_20185_(); g.y = player.m_20186_(); g.z = player.m_20189_();
        g.bodyYaw = player.f_20883_;
        copyRot(pm.f_102808_, g.rot[0]);
        copyRot(pm.f_102810_, g.rot[1]);
        copyRot(pm.f_102811_, g.rot[2]);
        copyRot(pm.f_102812_, g.rot[3]);
        copyRot(pm.f_102813_, g.rot[4]);
        copyRot(pm.f_102814_, g.rot[5]);
        // The texture comes from this player's renderer, so the ghost keeps the player's own skin.
        g.texture = renderer.m_5478_(player);
        GHOSTS.addLast(g);
        while (GHOSTS.size() > MAX_GHOSTS) GHOSTS.removeFirst();
    }

    private static void copyRot(ModelPart part, float[] out) {
        out[0] = part.f_104203_; out[1] = part.f_104204_; out[2] = part.f_104205_;
    }
    private static void applyRot(ModelPart part, float[] r) {
        part.f_104203_ = r[0]; part.f_104204_ = r[1]; part.f_104205_ = r[2];
    }

    /** 开启常驻盾牌（初始为完美格挡外观）并立即定位。 */
    public static void beginBarrier(Player player, int perfectTicks) {
        barrierOn = true;
        barrierAge = 0;
        // Always starts with the perfect look; callers switch it with setBarrierPerfect.
        barrierPerfect = true;
        // Positioning right away keeps barrierPos current for spawnPerfectSparks before the first
        // frame is drawn.
        moveBarrier(player, 1f);
    }
    public static void setBarrierPerfect(boolean perfect) { barrierPerfect = perfect; }
    private static void moveBarrier(Player player, float partial) {
        Vec3 look = player.m_20252_(partial);
        // A zero-length look vector is replaced by +Z so that normalizing it is defined.
        if (look.m_82556_() < 1.0E-6) look = new Vec3(0, 0, 1);
        look = look.m_82541_();
        double hx = look.f_82479_, hz = look.f_82481_;
        // 盾面朝向玩家；几乎垂直看时水平分量过小，取 π
        barrierYaw = (hx*hx + hz*hz < 1.0E-6) ? (float)Math.PI : (float)Math.atan2(-hx, -hz);
        // The clamp keeps asin inside its domain when rounding pushes y slightly past ±1.
        barrierPitch = (float)Math.asin(Math.max(-1.0, Math.min(1.0, look.f_82480_)));
        Vec3 eye = player.m_20299_(partial);
        double dist = 1.15;
        // 沿视线前方放置，略低于眼高
        barrierPos[0] = eye.f_82479_ + look.f_82479_ * dist;
        // For example, with the eye at y = 65.62 looking level, the shield centre sits 1.15 blocks
        // ahead at y = 65.47.
        barrierPos[1] = eye.f_82480_ + look.f_82480_ * dist - 0.15;
        barrierPos[2] = eye.f_82481_ + look.f_82481_ * dist;
    }
    /**
     * This leaves barrierFlashAge alone, so a running flash still plays to its end after the
     * shield is lowered.
     */
    public static void endBarrier() { barrierOn = false; barrierPerfect = false; }
    public static boolean isBarrierUp() { return barrierOn; }

    /** 触发一次过渡闪光；perfect 为 true 时为金色。 */
    public static void barrierFlash(boolean perfect) {
        // Restarts the pulse even if one is already playing; it is visible for ticks 0 to 12.
        barrierFlashAge = 0;
        barrierFlashGold = perfect;
    }

    /** 完美格挡命中点的火花：一个主爆点加两个随机偏移的小火花。 */
    public static void spawnPerfectSparks(ClientLevel level,
                                          Player player) {
        if (level == null) return;
        // While the shield is up, sparks spawn at its last computed position.
        double sx = barrierPos[0], sy = barrierPos[1], sz = barrierPos[2];
        Vec3 look = player.m_20252_(1f).m_82541_();
        if (!barrierOn) {
            // 没有常驻盾牌时，取视线前方 1 格。
            Vec3 eye = player.m_146892_();
            sx = eye.f_82479_ + look.f_82479_ * 1.0; sy = eye.f_82480_ + look.f_82480_ * 1.0; sz = eye.f_82481_ + look.f_82481_ * 1.0;
        }
        // 主爆点在盾牌位置；两个较小的火花围绕它展开。
        addBurst(new SparkBurst(sx, sy, sz, 12, SPARK_RNG.nextFloat() * 360f, 1.0f));
        Vec3 side = look.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        Vec3 up = side.m_82537_(look).m_82541_();
        // Each satellite is offset 0.28–0.46 blocks in the plane across the view and 0.08–0.16
        // blocks forward, with a life of 9–11 ticks and a scale of 0.38–0.55.
        for (int i = 0; i < 2; i++) {
            double angle = SPARK_RNG.nextDouble() * Math.PI * 2.0;
            double offset = 0.28 + SPARK_RNG.nextDouble() * 0.18;
            double ox = Math.cos(angle) * offset, oy = Math.sin(angle) * offset;
            // 在垂直视线的平面内偏移，并略向前。
            Vec3 p = new Vec3(sx, sy, sz).m_82549_(side.m_82490_(ox)).m_82549_(up.m_82490_(oy))
                    .m_82549_(look.m_82490_(0.08 + SPARK_RNG.nextDouble() * 0.08));
            addBurst(new SparkBurst(p.f_82479_, p.f_82480_, p.f_82481_, 9 + SPARK_RNG.nextInt(3), SPARK_RNG.nextFloat() * 360f,
                    0.38f + SPARK_RNG.nextFloat() * 0.17f));
        }
    }

    private static void addBurst(SparkBurst burst) {
        SPARK_BURSTS.addLast(burst);
        while (!SPARK_BURSTS.isEmpty() && SPARK_BURSTS.size() > MAX_SPARK_BURSTS) {
            SPARK_BURSTS.removeFirst();
        }
    }

    /** 闪避成功：快照残影。 */
    public static void dodgeSuccessPulse(Player player) {
        // Kept as a separate entry point; it currently does exactly what captureGhost does.
        captureGhost(player);
    }

    /** 每客户端 tick 推进 */
    public static void tickEffects() {
        for (Ghost g : GHOSTS) g.age++;
        while (!GHOSTS.isEmpty() && GHOSTS.peekFirst().age >= GHOSTS.peekFirst().life) {
            GHOSTS.removeFirst();
        }
        for (SparkBurst burst : SPARK_BURSTS) burst.age++;
        while (!SPARK_BURSTS.isEmpty() && SPARK_BURSTS.peekFirst().age >= SPARK_BURSTS.peekFirst().life) {
            SPARK_BURSTS.removeFirst();
        }
        if (barrierOn) barrierAge++;
        // The age runs 0..12, reaches 13 and is reset to −1, so the flash shows for 13 ticks.
        if (barrierFlashAge >= 0 && ++barrierFlashAge > 12) barrierFlashAge = -1;
    }

    /** 立即清除残影、火花与盾牌状态。 */
    public static void clearGhosts() {
        // Despite the name, this also clears sparks and shield state. It keeps shieldModel and the
        // failure flags.
        GHOSTS.clear();
        SPARK_BURSTS.clear();
        barrierOn = false;
        barrierPerfect = false;
        barrierFlashAge = -1;
    }

    /**
     * An instance method, so it receives events only through the instance that register() puts on
     * the bus.
     */
    @SubscribeEvent
    public void onRenderLevel(RenderLevelStageEvent event) {
        // 三个特效的渲染故障开关彼此独立：都已被记停则整个方法无事可做，直接返回
        if (ghostRenderBroken && barrierRenderBroken && sparkRenderBroken) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Skips all per-frame setup when no effect has anything to draw.
        if (GHOSTS.isEmpty() && SPARK_BURSTS.isEmpty() && !barrierOn && barrierFlashAge < 0) return;

        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) return;

        Camera cam = event.getCamera();
        // Every draw subtracts this from world coordinates, because the pose stack is
        // camera-relative at this stage.
        Vec3 camPos = cam.m_90583_();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();
        int light = LightTexture.f_109880_;

        // —— 独立记录渲染失败，绝不向外抛出，以免带崩整场渲染 ——
        // 各特效互不牵连：一处崩溃仅停用自身，其余特效照常运行。

        // —— 残影：快照姿态的鬼影 ——
        if (!ghostRenderBroken) {
            try {
                renderGhosts(mc, player, ps, buffer, camPos, light);
                // Each effect flushes its own batch inside its own try, so a flush failure is
                // blamed on that effect alone. The draw order is ghosts, then sparks, then the
                // shield.
                buffer.m_109911_();
            } catch (Throwable t) {
                ghostRenderBroken = true;
                safeEndBatch(buffer);     // 清掉半开的批，免得影响后续渲染
                LOGGER.warn("[combatmode] 残影渲染失败，已停用残影特效（不影响格挡屏障）。原因: {}", t.toString());
            }
        }

        // —— 完美格挡命中的火花：始终朝向当前摄像机 ——
        if (!sparkRenderBroken) {
            try {
                renderSparkBursts(ps, buffer, camPos, light,
                        event.getPartialTick(), cam);
                buffer.m_109911_();
            } catch (Throwable t) {
                sparkRenderBroken = true;
                safeEndBatch(buffer);
                LOGGER.warn("[combatmode] 完美格挡火花贴图渲染失败，已停用该特效。原因: {}", t.toString());
            }
        }

        // —— 盾牌（冷色 = 普通格挡；金色 = 完美格挡）——
        // 模型首次渲染时才创建，崩溃只停用盾牌，不波及残影
        if (!barrierRenderBroken) {
            try {
                renderBarrier(player, mc, ps, buffer, camPos);
                buffer.m_109911_();
            } catch (Throwable t) {
                barrierRenderBroken = true;
                safeEndBatch(buffer);
                LOGGER.warn("[combatmode] 屏障模型渲染失败，已停用屏障。原因: {}", t.toString());
            }
        }
    }

    /** 安全收尾 BufferSource：失败时吞掉，避免覆盖主异常。 */
    private static void safeEndBatch(MultiBufferSource.BufferSource buffer) {
        try { buffer.m_109911_(); } catch (Throwable ignored) {}
    }

    /**
     * 以朝向摄像机的贴图四边形绘制所有火花，随进度放大、旋转并淡出。
     * x/y/z 是世界坐标，roll 是每个个体固定的扭转角。
     */
    private static void renderSparkBursts(PoseStack ps, MultiBufferSource.BufferSource buffer,
                                          Vec3 camPos, int light,
                                          float partialTick, Camera cam) {
        if (SPARK_BURSTS.isEmpty()) return;
        VertexConsumer consumer = buffer.m_6299_(
                RenderType.m_110436_(SPARK_TEXTURE, 0.0F, 0.0F));
        // 每帧复制当前相机朝向，使火花面向摄像机。
        Quaternionf cameraRotation = new Quaternionf(cam.m_253121_());
        for (SparkBurst burst : SPARK_BURSTS) {
            // The partial tick smooths progress between ticks. For example, age 3 with partial 0.5
            // and life 12 gives about 0.29, an alpha of about 0.87 and, at scale 1, a size of
            // about 1.59.
            float progress = (burst.age + partialTick) / burst.life;
            if (progress >= 1f) continue;
            // 尺寸随进度缓出放大；前 18% 保持不透明，之后线性淡出。
            float size = burst.scale * (0.55f + 0.85f * easeOut(progress)) * 1.45f;
            float alpha = progress < 0.18f ? 1f : 1f - (progress - 0.18f) / 0.82f;
            // The fade is applied by scaling RGB, while vertex alpha stays 255.
            int color = Math.round(alpha * 255f);
            ps.m_85836_();
            try {
                ps.m_85837_(burst.x - camPos.f_82479_, burst.y - camPos.f_82480_, burst.z - camPos.f_82481_);
                // The current camera rotation turns the quad to face the viewer, and the next
                // rotation adds the burst's own spin.
                ps.m_252781_(cameraRotation);
                ps.m_252781_(Axis.f_252403_.m_252977_(
                        burst.roll + progress * 22f));
                ps.m_85841_(size, size, size);
                var matrix = ps.m_85850_().m_252922_();
                var normal = ps.m_85850_().m_252943_();
                // A unit quad centred on the origin and scaled by size; its lower corners take v =
                // 1, so the texture is not drawn upside down.
                consumer.m_252986_(matrix, -0.5f, -0.5f, 0f).m_6122_(color, color, color, 255)
                        .m_7421_(0f, 1f).m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light).m_252939_(normal, 0f, 0f, 1f).m_5752_();
                consumer.m_252986_(matrix, 0.5f, -0.5f, 0f).m_6122_(color, color, color, 255)
                        .m_7421_(1f, 1f).m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light).m_252939_(normal, 0f, 0f, 1f).m_5752_();
                consumer.m_252986_(matrix, 0.5f, 0.5f, 0f).m_6122_(color, color, color, 255)
                        .m_7421_(1f, 0f).m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light).m_252939_(normal, 0f, 0f, 1f).m_5752_();
                consumer.m_252986_(matrix, -0.5f, 0.5f, 0f).m_6122_(color, color, color, 255)
                        .m_7421_(0f, 0f).m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(light).m_252939_(normal, 0f, 0f, 1f).m_5752_();
            } finally {
                ps.m_85849_();
            }
        }
    }

    /** 借用玩家模型逐个渲染残影（套用快照的部位转角与纹理），结束后复原模型状态。 */
    private static void renderGhosts(Minecraft mc, Player player, PoseStack ps,
                                     MultiBufferSource.BufferSource buffer, Vec3 camPos, int light) {
        if (GHOSTS.isEmpty()) return;
        EntityRenderer<? super Player> renderer =
                mc.m_91290_().m_114382_(player);
        if (!(renderer instanceof LivingEntityRenderer<?, ?> ler)) return;
        if (!(ler.m_7200_() instanceof PlayerModel<?> pm)) return;

        // The same order as Ghost.rot, so that snapshot[i] and g.rot[i] refer to the same part.
        ModelPart[] parts = {
                pm.f_102808_, pm.f_102810_, pm.f_102811_, pm.f_102812_, pm.f_102813_, pm.f_102814_
        };
        float[][] snapshot = new float[parts.length][3];
        // The live rotations are saved here and restored in the outer finally, so the shared model
        // is never left in a ghost's pose, even after a throw.
        for (int i = 0; i < parts.length; i++) copyRot(parts[i], snapshot[i]);

        try {
            for (Ghost g : GHOSTS) {
                // Alpha is taken from whole ticks only, so it steps once per tick; for example,
                // age 5 gives 0.275.
                float t = (float) g.age / g.life;
                float alpha = 0.55f * (1f - t);
                // Ghosts from captureGhost never fall this low (their minimum is 0.055), but the
                // check guards other lives.
                if (alpha <= 0.02f) continue;
                ps.m_85836_();
                try {
                    ps.m_85837_(g.x - camPos.f_82479_, g.y - camPos.f_82480_, g.z - camPos.f_82481_);
                    // The turn by body yaw, the X/Y mirror and the −1.501 offset set the model
                    // upright at the snapshot's position.
                    ps.m_252781_(Axis.f_252436_.m_252977_(180f - g.bodyYaw));
                    ps.m_85841_(-1f, -1f, 1f);
                    ps.m_252880_(0f, -1.501f, 0f);

                    applyRot(pm.f_102808_, g.rot[0]);
                    applyRot(pm.f_102810_, g.rot[1]);
                    applyRot(pm.f_102811_, g.rot[2]);
                    applyRot(pm.f_102812_, g.rot[3]);
                    applyRot(pm.f_102813_, g.rot[4]);
                    applyRot(pm.f_102814_, g.rot[5]);

                    VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(g.texture));
                    pm.m_7695_(ps, vc, light, OverlayTexture.f_118083_, 1f, 1f, 1f, alpha);
                } finally {
                    ps.m_85849_();
                }
            }
        } finally {
            for (int i = 0; i < parts.length; i++) applyRot(parts[i], snapshot[i]);
        }
    }

    /** 渲染半透明盾牌：闪光播放时显示闪光，否则显示常驻盾牌。 */
    private static void renderBarrier(Player player, Minecraft mc, PoseStack ps,
                                      MultiBufferSource.BufferSource buffer, Vec3 camPos) {
        if (!barrierOn && barrierFlashAge < 0) return;
        // 常驻时每帧跟随玩家视线重新定位。
        if (barrierOn) moveBarrier(player, mc.getPartialTick());

        if (shieldModel == null) {
            // Built on first use rather than at class load.
            shieldModel = new BarrierShieldModel(BarrierShieldModel.createBodyLayer().m_171564_());
        }

        float alpha;
        float size;
        float tintR;
        float tintG;
        float tintB;
        // A running flash takes priority over the steady shield. For example, a gold flash at age
        // 6 has alpha 0.5 and size 1.725.
        if (barrierFlashAge >= 0) {
            // 闪光：扩张并淡出。
            float ft = barrierFlashAge / 12f;
            if (barrierFlashGold) {
                // 金色：暖黄色调，扩张更快。
                alpha = 1f * (1f - ft);
                size = 1.45f + 0.55f * ft;
                tintR = 1.0f;
                tintG = 0.84f;
                tintB = 0.40f;
            } else {
                alpha = 0.85f * (1f - ft);
                size = 1.35f + 0.35f * ft;
                tintR = 1.0f;
                tintG = 1.0f;
                tintB = 1.0f;
            }
        } else {
            if (!barrierOn) return;
            // 常驻：约 4 tick 渐显，之后轻微脉动。
            float tIn = Math.min(1f, (barrierAge + 1) / 4f);
            float pulse = 0.07f * (float)Math.sin(barrierAge * 0.5);
            alpha = (barrierPerfect ? 0.80f : 0.58f) + pulse;
            alpha *= tIn;
            // At age 0 the size is about 1.24. After the fade-in it sits at 1.40 ± 0.011, while
            // alpha swings ±0.07 around 0.80 (perfect) or 0.58 (normal).
            size = 1.02f + 0.38f * easeOut(tIn) + 0.02f * pulse * 8f;
            if (barrierPerfect) {
                tintR = 1.0f;
                tintG = 0.90f;
                tintB = 0.58f;
            } else {
                // 普通格挡：冷色。
                tintR = 0.76f;
                tintG = 0.90f;
                tintB = 1.0f;
            }
        }
        ps.m_85836_();
        try {
            ps.m_85837_(barrierPos[0] - camPos.f_82479_, barrierPos[1] - camPos.f_82480_, barrierPos[2] - camPos.f_82481_);
            shieldModel.render(barrierYaw, barrierPitch, alpha, size, tintR, tintG, tintB, ps, buffer);
        } finally {
            ps.m_85849_();
        }
    }

    /**
     * Cubic ease-out, 1 + (t−1)³: 0 maps to 0, 1 maps to 1, and 0.25 maps to about 0.578.
     */
    private static float easeOut(float t) { return 1.0f + (--t) * t * t; }

    /** 注册到 Forge 事件总线。 */
    public static void register() {
        // Every call registers another instance, and then each event would be drawn once per
        // instance.
        MinecraftForge.EVENT_BUS.register(new CombatEffects());
    }
}
