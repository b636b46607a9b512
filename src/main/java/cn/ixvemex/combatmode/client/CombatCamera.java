/*
 * Computes an over-the-shoulder third-person camera position each frame and writes it into the
 * client Camera through reflection, and also scales the field of view while the mode is on.
 * enable, disable and cycleShoulder manage a shared static list of shoulder stops, and the current
 * stop's side feeds the offset used by onCameraSetup. onCameraSetup builds the target point
 * behind, beside and above the eye and shortens it along the eye ray if a block is hit.
 * writeCameraPosition then finds the Camera's position field once by value matching and caches it.
 * If the field cannot be found or written, positionWriteFailed is set and stays set, which stops
 * every later camera adjustment.
 */
package cn.ixvemex.combatmode.client;

import cn.ixvemex.combatmode.CombatConfig;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 高机位越肩镜头（客户端）。
 *
 * <p>在战斗模式的第三人称中，把相机放到玩家视线后方、略偏一侧并抬高的位置，
 * 形成越肩的战斗镜头。
 *
 * <p>只平移渲染相机的位置，<b>不改 yaw/pitch</b>；相机被方块挡住时把镜头推到
 * 命中点前，防穿墙。
 *
 * <p>肩键循环各站：<b>初始肩（配置项）→ 左 → 右</b>，与初始肩相同的一侧不重复出现。
 *
 * <p><b>位置字段的解析</b>：按类型 {@link Vec3} 枚举 Camera 的非静态实例字段
 * （{@link #POSITION_CANDIDATES}），全部 setAccessible；逐帧比对哪个候选的值等于
 * 相机当前位置，确认后缓存复用。找不到候选、多次确认失败或写入失败即终态关闭，
 * 原版第三人称照常。
 */
public final class CombatCamera {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** 候选位置字段——类型 Vec3 的所有非静态实例字段（见类注释）。 */
    private static final List<Field> POSITION_CANDIDATES = collectPositionCandidates();
    /** 已确认的相机位置字段；null=未解析。 */
    private static Field positionField;
    /** 确认失败累计次数——过多=位置字段找不到，终态关闭不再尝试。 */
    private static int resolveTries = 0;

    /** 一站：肩向（-1 左/0 居中/1 右）+ 是否初始（默认）站。 */
    public static final class Stop {
        /**
         * -1, 0 or 1, multiplied directly by the configured shoulder offset, so 0 puts the camera
         * straight behind the eye.
         */
        public final int side;
        public final boolean isDefault;
        Stop(int side, boolean isDefault) { this.side = side; this.isDefault = isDefault; }
        /** 该站侧名的 lang 键。 */
        public String sideKey() {
            if (side < 0) return "combatmode.hud.shoulder_left";
            if (side > 0) return "combatmode.hud.shoulder_right";
            return "combatmode.hud.shoulder_center";
        }
    }

    /** 当前侧（供相机应用，0 居中）。 */
    private static int side = 1;
    /** 机关是否激活（进模式开、退模式关）。 */
    private static boolean enabled = false;
    /** 位置字段无法解析或写入失败——终态关闭，游戏内永不再试。 */
    private static boolean positionWriteFailed = false;
    /** 循环的站列表（进模式时按配置初始侧建立）。 */
    private static List<Stop> stops;
    /** 当前站下标。 */
    private static int stopIndex = 0;

    private static final CombatCamera INSTANCE = new CombatCamera();

    private CombatCamera() {}

    /** 建站列表：初始站 + 其余两侧（初始站 → 左 → 右）。 */
    private static List<Stop> buildStops() {
        // Exhaustive over the three config values, so def is always -1, 0 or 1.
        int def = switch (CombatConfig.CAMERA_DEFAULT_SHOULDER.get()) {
            case LEFT -> -1;
            case CENTER -> 0;
            case RIGHT -> 1;
        };
        List<Stop> out = new ArrayList<>(3);
        // The default stop is first, then whichever of left and right differ from it: RIGHT gives
        // [right*, left], LEFT gives [left*, right], CENTER gives [center*, left, right], so there
        // are two or three stops.
        out.add(new Stop(def, true));
        if (def != -1) out.add(new Stop(-1, false));
        if (def != 1) out.add(new Stop(1, false));
        return out;
    }

    /** 确保站列表存在、下标有效，并同步 side 字段。 */
    private static List<Stop> ensureStops() {
        // Lazily builds the stops if enable was never called and pulls an out-of-range index back
        // to 0, so callers can index without checks.
        if (stops == null || stops.isEmpty()) stops = buildStops();
        if (stopIndex >= stops.size()) stopIndex = 0;
        side = stops.get(stopIndex).side;
        return stops;
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(INSTANCE);
    }

    /** 进入战斗模式：建站、回到初始站，机关开启。 */
    public static void enable() {
        // Rebuilding on every enable picks up a changed default-shoulder setting; the index resets
        // to the default stop.
        stops = buildStops();
        stopIndex = 0;
        side = stops.get(0).side;
        enabled = true;
    }

    /** 退出战斗模式：回到初始站、机关关闭（渲染位恢复由原版接管）。 */
    public static void disable() {
        // Resetting here as well means a currentStop query after leaving the mode reports the
        // default stop, not the last one cycled to.
        enabled = false;
        stops = buildStops();
        stopIndex = 0;
        side = stops.get(0).side;
    }

    /** 当前站。 */
    public static Stop currentStop() { ensureStops(); return stops.get(stopIndex); }

    /** 切下一站并返回（HUD 提示用）。 */
    public static Stop cycleShoulder() {
        ensureStops();
        // Wraps around: with three stops, index 2 goes to 0.
        stopIndex = (stopIndex + 1) % stops.size();
        side = stops.get(stopIndex).side;
        return stops.get(stopIndex);
    }

    /** 站描述（"右肩"/"右肩（默认）"）。 */
    public static Component describe(Stop stop) {
        // A non-default side shows its own lang text, while the default stop wraps that text as
        // the argument of the shoulder_default lang entry.
        Component sideName = Component.m_237115_(stop.sideKey());
        return stop.isDefault
                ? Component.m_237110_("combatmode.hud.shoulder_default", sideName)
                : sideName;
    }

    // ---- 相机渲染事件 ----

    @SubscribeEvent
    public void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        // A permanent write failure is checked first among the per-frame conditions, so after one
        // the handler costs only these flag reads.
        if (!enabled || !CombatConfig.CAMERA_ENABLED.get() || positionWriteFailed) return;

        Minecraft mc = Minecraft.m_91087_();
        Camera camera = event.getCamera();
        // 只接管本人的第三人称；观战/睡觉时不动相机
        Entity cameraEntity = camera.m_90592_();
        // Leaves the camera alone unless it follows the local player, so other camera entities
        // keep vanilla placement.
        if (mc.f_91074_ == null || mc.f_91073_ == null || cameraEntity != mc.f_91074_) return;
        if (mc.f_91074_.m_5833_() || mc.f_91074_.m_5803_()) return;
        if (!camera.m_90594_()) return; // 没在第三人称，无可调相机

        // Refreshes side from the current stop before it is used in the offset.
        ensureStops();
        float pt = (float) event.getPartialTick();
        Vec3 eye = mc.f_91074_.m_20299_(pt);

        // 视线前向 + 水平右向
        Vec3 look = mc.f_91074_.m_20252_(pt);
        // A zero-length look vector would make normalisation meaningless, so it falls back to
        // (0,0,1).
        if (look.m_82556_() < 1.0e-6) look = new Vec3(0, 0, 1);
        look = look.m_82541_();
        Vec3 right;
        // Rotates the look's horizontal part a quarter turn: look (0,0,1) gives right (-1,0,0); it
        // degenerates only when looking straight up or down.
        Vec3 rightHorizontal = new Vec3(-look.f_82481_, 0, look.f_82479_);
        if (rightHorizontal.m_82556_() < 1.0e-6) {
            // 正面朝天/朝地：右向退化，按朝向取右
            double yaw = Math.toRadians(mc.f_91074_.m_5675_(pt));
            // At yaw 0 this yields (-1,0,0), the same as the horizontal formula gives for look
            // (0,0,1), so both paths agree.
            right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        } else {
            right = rightHorizontal.m_82541_();
        }

        // 高机位：沿视线向后追、沿肩侧移、垂直抬高
        double sideOffset = CombatConfig.CAMERA_SHOULDER_OFFSET.get() * side;
        // Example: eye (0,64,0), look (0,0,1), distance 3, offset 1, side 1, height 0.5 gives
        // (-1,64.5,-3).
        Vec3 shoulder = eye
                .m_82546_(look.m_82490_(CombatConfig.CAMERA_DISTANCE.get()))
                .m_82549_(right.m_82490_(sideOffset))
                .m_82520_(0, CombatConfig.CAMERA_HEIGHT.get(), 0);

        // 防穿墙：眼→肩目标射线，命中方块则把相机推到命中点前
        Vec3 target = shoulder;
        // The ray runs from the eye to the target; if the target coincides with the eye there is
        // nothing to clip and the raycast is skipped.
        Vec3 castDir = shoulder.m_82546_(eye);
        double castLen = castDir.m_82553_();
        if (castLen > 1.0e-6) {
            castDir = castDir.m_82490_(1.0 / castLen);
            BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(
                    eye, shoulder, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mc.f_91074_));
            if (hit != null && hit.m_6662_() != HitResult.Type.MISS) {
                // Stops 0.18 short of the hit and never closer than 0.35 to the eye: with castLen
                // 3.2, a hit at 1.0 gives 0.82 and a hit at 0.3 gives 0.35.
                double clipDist = hit.m_82450_().m_82554_(eye) - 0.18;
                if (clipDist < castLen) {
                    target = eye.m_82549_(castDir.m_82490_(Math.max(0.35, clipDist)));
                }
            }
        }

        writeCameraPosition(camera, target);
    }

    // ---- 视野缩放 ----

    @SubscribeEvent
    public void onComputeFov(ViewportEvent.ComputeFov event) {
        // Scales only a configured FOV, so other FOV sources are not multiplied; e.g. 70 with
        // scale 0.9 becomes 63.
        if (!enabled || !CombatConfig.CAMERA_ENABLED.get() || !event.usedConfiguredFov()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91074_.m_5833_()) return;
        event.setFOV(event.getFOV() * CombatConfig.CAMERA_FOV_SCALE.get());
    }

    // ---- 相机位置写入（按类型枚举字段，逐帧确认与当前位置等值的字段）----

    private static List<Field> collectPositionCandidates() {
        List<Field> out = new ArrayList<>();
        for (Field f : Camera.class.getDeclaredFields()) {
            // 枚举全部非静态 Vec3 实例字段，之后靠读回值与当前位置比对确认
            if (f.getType() != Vec3.class || Modifier.isStatic(f.getModifiers())) continue;
            try {
                // A field that refuses access is dropped individually, so one failure does not
                // discard the others.
                f.setAccessible(true);
                out.add(f);
            } catch (Throwable ignored) {
                // 逐字段兜底，反射权限受限单字段跳过
            }
        }
        if (out.isEmpty()) {
            // 没有可用的 Vec3 候选：无法越肩，终态关闭
            LOGGER.warn("[combatmode] 没找到 Camera 的位置字段，越肩镜头不启用（原版第三人称照常）");
        }
        return out;
    }

    /** 从候选里确认真位置字段：读回值等于相机当前位置即确认，缓存复用。 */
    private static boolean resolvePositionField(Camera camera) {
        if (positionField != null) return true;
        // No candidates can never succeed, so the mode is switched off at once instead of retrying
        // each frame.
        if (POSITION_CANDIDATES.isEmpty()) {
            positionWriteFailed = true;
            return false;
        }
        // Matching uses Vec3.equals against the camera's reported position, so only a field
        // holding exactly that value is accepted.
        Vec3 current = camera.m_90583_();
        for (Field f : POSITION_CANDIDATES) {
            try {
                Object value = f.get(camera);
                // 读回值与相机当前位置相等即认作位置字段
                if (value instanceof Vec3 v && v.equals(current)) {
                    positionField = f;
                    return true;
                }
            } catch (Throwable ignored) {
                // 读不了的候选跳过
            }
        }
        // 未命中则逐帧重试，超过 200 次仍不行=位置字段找不到。
        if (++resolveTries > 200) {
            positionWriteFailed = true;
            LOGGER.warn("[combatmode] 无法确认 Camera 的位置字段，越肩镜头不启用（原版第三人称照常）");
        }
        return false;
    }

    private static void writeCameraPosition(Camera camera, Vec3 position) {
        if (!resolvePositionField(camera)) return;
        try {
            // Any exception while writing the position or the block position marks the camera as
            // permanently failed, so the next frames fall back to vanilla.
            positionField.set(camera, position);
            // 同步更新相机所在的 BlockPos
            BlockPos blockPos = camera.m_90588_();
            if (blockPos instanceof BlockPos.MutableBlockPos mutable) {
                mutable.m_122169_(position.f_82479_, position.f_82480_, position.f_82481_);
            }
        } catch (Throwable t) {
            positionWriteFailed = true;
            LOGGER.warn("[combatmode] 调整越肩机位失败，已退回原版第三人称: {}", t.toString());
        }
    }
}
