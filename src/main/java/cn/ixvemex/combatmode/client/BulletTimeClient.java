/*
 * Keeps the client-side copy of one bullet-time session in static fields and turns it into sound,
 * a screen flash, HUD text and an optional post-processing pass. The network callbacks onStart,
 * onHit and onEnd change that state. The client tick handler counts the session, cooldown, flash
 * and summary timers down, and it ends the session locally when remainTicks reaches zero. The
 * render handlers only read the state, so drawing never advances a timer. register() must run once
 * before any handler fires, and reset() on logout discards the session and releases the shader
 * chain.
 */
package cn.ixvemex.combatmode.client;

import cn.ixvemex.combatmode.CombatConfig;
import cn.ixvemex.combatmode.CombatModeMod;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.logging.LogUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 子弹时间的客户端表现：
 *  - 开始与结束：闪白淡出 + 音效；
 *  - 进行中：上下暖金边框 + 标题 + 剩余时间进度条 + 蓄力数值 + 周期提示音；
 *  - 结束后：总伤害 / 目标数结算文字，随后淡出；静默时在战斗中显示冷却秒数。
 *
 * 可选视觉层（配置 BULLET_TIME_FILTER）：经 PostChain 后处理的电影滤镜，
 * 资源 combatmode:shaders/post/film.json。加载或运行失败时只停用滤镜。
 */
public final class BulletTimeClient {

    private BulletTimeClient() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new BulletTimeClientHandlers());
    }

    // ===== 会话状态 =====
    private static boolean active = false;
    /**
     * Ticks left in the active session; the HUD bar divides this by totalTicks, which onStart
     * clamps to at least 1.
     */
    private static int remainTicks = 0;
    private static int totalTicks = 60;
    /**
     * Counts down whether or not a session is active, so the cooldown shown after the end is what
     * remains once the session's own ticks have passed.
     */
    private static int readyInTicks = 0;               // 冷却就绪余量（每 tick 递减）
    private static double cx;
    private static double cy;
    private static double cz;
    private static float radius = 24.0F;
    /**
     * Insertion-ordered map whose values are each victim's latest cumulative total, so summing
     * them gives the session damage without counting any hit twice; e.g. server totals 4 then 7
     * for one victim leave 7.
     */
    private static final Map<Integer, Float> PENDING = new LinkedHashMap<>();  // victimId -> 该目标累计伤害
    /**
     * Free-running counter behind the border pulse and the six-tick sound cadence; it only
     * advances while a world and a player exist.
     */
    private static int clientTick = 0;

    // ===== 电影滤镜 =====
    private static PostChain filmChain;
    /**
     * Framebuffer size the chain was last resized to; -1 forces a resize on the first frame, and 0
     * is left after the chain is closed.
     */
    private static int chainW;
    private static int chainH;
    // ===== 开合闪白（已播帧 / 总帧、强度 0.1..1）=====
    private static int flashAge = -1;
    private static int flashLife = 10;
    private static float flashPower = 1.0F;
    // ===== 结束结算（显示总伤害，随后淡出）=====
    private static int settleAge = -1;   // >=0 时每 tick 递减
    private static float settleTotal = 0.0F;
    private static int settleTargets = 0;
    /**
     * Private and set only in the filter's catch block; reset() does not clear it, so after one
     * failure the filter stays off.
     */
    private static volatile boolean filterBroken = false;

    /**
     * Restarts the flash from age 0 with life floored at 4 and power clamped to 0.1..1;
     * startFlash(2, 1) gives power 1 over 4 ticks.
     */
    private static void startFlash(float power, int life) {
        flashAge = 0;
        flashLife = Math.max(4, life);
        flashPower = Math.min(1.0F, Math.max(0.1F, power));
    }

    // ===== 生命周期回调 =====

    public static void onStart(int ticks, int readyInTicksValue, double x, double y, double z, float radiusValue) {
        Minecraft mc = Minecraft.m_91087_();
        active = true;
        // A ticks value of 0 becomes a one-tick session, which the next client tick ends locally.
        totalTicks = Math.max(1, ticks);
        remainTicks = totalTicks;
        // Uses the raw ticks: with ticks 60, a cooldown of 200 stays 200 and a cooldown of 40
        // becomes 60, so the cooldown never runs out before the session does.
        readyInTicks = Math.max(ticks, readyInTicksValue);   // 取持续时长与冷却余量中的较大值
        cx = x;
        cy = y;
        cz = z;
        radius = Math.max(4.0F, radiusValue);
        // Clearing here drops totals from an earlier session and cancels any summary still fading,
        // so only the new run is counted.
        PENDING.clear();
        settleAge = -1;
        startFlash(1.0F, 10);            // 开始：全强度闪白
        // Sound needs both a level and a player; without them the visual state is still set up.
        if (CombatConfig.BULLET_TIME_SOUNDS.get() && mc.f_91073_ != null && mc.f_91074_ != null) {
            Vec3 p = mc.f_91074_.m_20182_();
            mc.f_91073_.m_6263_(mc.f_91074_, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11736_, SoundSource.PLAYERS, 1.3F, 0.5F);
            mc.f_91073_.m_6263_(mc.f_91074_, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11894_, SoundSource.PLAYERS, 0.55F, 1.65F);
        }
    }

    public static void onHit(int victimId, float amount, float total) {
        // Hits that arrive while inactive, including after a local timeout, are dropped and never
        // reach the summary.
        if (!active) {
            return;
        }
        // Stores the running total instead of adding amount, so a repeated message for the same
        // victim replaces the value rather than doubling it.
        PENDING.put(victimId, total);
        flashPower = Math.max(flashPower, 0.25F);   // 闪白强度至少 0.25
    }

    public static void onEnd(int targets) {
        Minecraft mc = Minecraft.m_91087_();
        // This guard makes ending run once: after the tick handler ends the session locally, a
        // later network end does nothing, and the reverse also holds.
        if (!active) {
            return;
        }
        active = false;
        remainTicks = 0;
        // A negative count from the caller is shown as 0.
        settleTargets = Math.max(0, targets);
        // 总伤 = 各目标累计之和
        settleTotal = 0.0F;
        // The sum must be taken before PENDING.clear(); totals 7 and 12.5 give settleTotal 19.5.
        for (float v : PENDING.values()) {
            settleTotal += v;
        }
        // A session with no damage skips the summary (-1) and, further down, the second sound.
        settleAge = settleTotal > 0.0F ? 40 : -1;
        PENDING.clear();
        startFlash(1.0F, 16);             // 结束：较长的闪白淡出
        if (CombatConfig.BULLET_TIME_SOUNDS.get() && mc.f_91073_ != null && mc.f_91074_ != null) {
            Vec3 p = mc.f_91074_.m_20182_();
            mc.f_91073_.m_6263_(mc.f_91074_, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11738_, SoundSource.PLAYERS, 1.3F, 0.85F);
            if (settleTotal > 0.0F) {
                mc.f_91073_.m_6263_(mc.f_91074_, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11871_, SoundSource.PLAYERS, 0.7F, 0.7F);
            }
        }
    }

    /** 冷却剩余 tick 数；正在持续时返回 -1。*/
    public static int cooldownTicks() {
        // Clamped at 0, so a value of 0 means ready.
        return active ? -1 : Math.max(0, readyInTicks);
    }

    public static boolean isActive() {
        return active;
    }

    /** 退出世界时清空全部状态并关闭滤镜。 */
    public static void reset() {
        // Unlike onEnd, this plays no flash or sound, and it leaves filterBroken, clientTick and
        // flashPower as they are.
        active = false;
        remainTicks = 0;
        readyInTicks = 0;
        flashAge = -1;
        settleAge = -1;
        PENDING.clear();
        closeChainQuietly();
    }

    /**
     * register() subscribes one instance to the Forge event bus; each handler works only on the
     * outer class's static state.
     */
    static final class BulletTimeClientHandlers {
        @SubscribeEvent
        public void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase counts, so each timer drops by one per client tick rather than
            // two.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            // With no world or player every timer freezes, readyInTicks included.
            if (mc.f_91073_ == null || mc.f_91074_ == null) {
                return;
            }
            clientTick++;
            if (readyInTicks > 0) {
                readyInTicks--;
            }
            if (active && remainTicks > 0) {
                remainTicks--;
                if (remainTicks == 0) {
                    // PENDING.size() becomes the target count, so a local end reports the number
                    // of distinct victims hit; onEnd clears active, so a later network end is
                    // ignored.
                    onEnd(PENDING.size());   // 持续到点即在本地结束
                }
            }
            // Pre-increment: with life 10 the flash is drawn at ages 0 to 10 and cleared on the
            // tick that would make it 11.
            if (flashAge >= 0 && ++flashAge > flashLife) {
                flashAge = -1;
            }
            // A summary started at 40 shows for ages 40 down to 0 and is hidden when the age would
            // drop to -1.
            if (settleAge >= 0 && --settleAge < 0) {
                settleAge = -1;
            }
            // Plays every sixth tick while active, with pitch 0.45 plus 0.03 per step of
            // remainTicks mod 5, so it cycles from 0.45 to 0.57.
            if (active && clientTick % 6 == 0 && mc.f_91073_ != null && CombatConfig.BULLET_TIME_SOUNDS.get()) {
                mc.f_91073_.m_6263_(mc.f_91074_, mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.3F, 0.45F + (remainTicks % 5) * 0.03F); // 周期提示音
            }
        }

        @SubscribeEvent
        public void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            reset();
        }

        // ===== 电影滤镜 =====

        @SubscribeEvent
        public void onRenderLevel(RenderLevelStageEvent event) {
            if (filterBroken || (!CombatConfig.BULLET_TIME_FILTER.get())) {
                return;
            }
            // Runs only at the AFTER_LEVEL stage, once per frame.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
                return;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (!active) {
                // When no session is running, the chain is released and then rebuilt on the next
                // active frame.
                if (filmChain != null) {
                    closeChainQuietly();
                }
                return;
            }
            try {
                if (filmChain == null) {
                    // Built lazily on the first active frame from the mod's film.json, against the
                    // main render target.
                    filmChain = new PostChain(mc.m_91097_(), mc.m_91098_(), mc.m_91385_(),
                            new ResourceLocation(CombatModeMod.MOD_ID, "shaders/post/film.json"));
                    chainW = -1; // 强制首帧 resize
                    chainH = -1;
                }
                // 尺寸变化（窗口缩放/分辨率切换）：PostChain 不自动跟随，手动 resize 否则输出错位
                RenderTarget main = mc.m_91385_();
                if (main.f_83915_ != chainW || main.f_83916_ != chainH) {
                    filmChain.m_110025_(main.f_83915_, main.f_83916_);
                    chainW = main.f_83915_;
                    chainH = main.f_83916_;
                }
                filmChain.m_110023_(event.getPartialTick());
                // The chain leaves its own target bound; later rendering (the held item) goes to the main one.
                main.m_83947_(true);
            } catch (Throwable t) {
                // 滤镜加载/运行失败只停用滤镜，其余表现不受影响
                filterBroken = true;
                closeChainQuietly();
                LOGGER.warn("[combatmode] 子弹时间黑白滤镜加载/运行失败，已停用滤镜（其余特效与功能不受影响）。原因: {}",
                        t.toString());
            }
        }

        @SubscribeEvent
        public void onRenderGui(RenderGuiEvent.Post event) {
            Minecraft mc = Minecraft.m_91087_();
            // Nothing is drawn without a world and player, when the options flag checked next is
            // set, or while any screen is open.
            if (mc.f_91073_ == null || mc.f_91074_ == null) {
                return;
            }
            if (mc.f_91066_.f_92062_) {
                return;
            }
            // 有界面打开时不绘制
            if (mc.f_91080_ != null) {
                return;
            }
            GuiGraphics g = event.getGuiGraphics();
            int w = mc.m_91268_().m_85445_();
            int h = mc.m_91268_().m_85446_();

            // ---- 开合闪白：按平方淡出的白色叠加 ----
            if (BulletTimeClient.flashAge >= 0) {
                // Flash alpha falls with the square of the remaining life: with life 10, age 5 and
                // power 1, t is 0.5 and alpha is round(0.25×215) = 54, while age 0 gives 215.
                float t = 1.0F - (float) BulletTimeClient.flashAge / BulletTimeClient.flashLife;
                int a = Math.round(Mth.m_14036_(t * t * 215.0F * BulletTimeClient.flashPower, 0.0F, 230.0F));
                // Fills at alpha 2 or below are skipped.
                if (a > 2) {
                    g.m_280509_(0, 0, w, h, a << 24 | 0xFFFFFF);
                }
            }

            // ---- 进行中：上下细边框 + 标题 + 剩余时间进度条 + 蓄力 + 剩余秒数 ----
            if (BulletTimeClient.active) {
                float remain = Math.max(0.0F, BulletTimeClient.remainTicks);
                float frac = BulletTimeClient.totalTicks > 0 ? Math.min(1.0F, remain / BulletTimeClient.totalTicks) : 0.0F;
                // The sine of clientTick×0.25 keeps the alpha between 136 and 216, inside the
                // 120..255 clamp.
                int pulse = 176 + (int) (40.0F * Mth.m_14031_(BulletTimeClient.clientTick * 0.25F));
                int border = (Math.min(255, Math.max(120, pulse)) << 24) | 0xFFE08A; // 暖金色脉动细边
                g.m_280509_(0, 0, w, 2, border);
                g.m_280509_(0, h - 2, w, h, border);

                // 标题
                g.m_280653_(mc.f_91062_, Component.m_237115_("combatmode.hud.bullet_time"), w / 2, h / 4 - 6, 0xFFFFE9A8);

                // 剩余时间进度条
                int barW = 96;
                int bx = w / 2 - barW / 2;
                int by = h / 4 + 6;
                g.m_280509_(bx - 1, by - 1, bx + barW + 1, by + 4, 0xC0000000); // 底框
                g.m_280024_(bx, by, bx + barW, by + 3, 0xFF7BE0FF, 0xFF2E86DE);  // 冷蓝渐变
                // Darkens from the remaining fraction to the right end: with 30 of 60 ticks left,
                // frac is 0.5 and the right 48 of the 96 pixels are dimmed.
                g.m_280509_(bx + Math.round(barW * frac), by, bx + barW, by + 3, 0xF0000000); // 已流逝段压暗

                // 蓄力与剩余时间
                float pending = 0.0F;
                for (float v : BulletTimeClient.PENDING.values()) {
                    pending += v;
                }
                if (pending > 0.0F) {
                    g.m_280430_(mc.f_91062_,
                            Component.m_237110_("combatmode.hud.bullet_time_charging", BulletTimeClient.format(pending)),
                            w / 2 + barW / 2 + 6, by - 2, 0xFFFFC96B);
                }
                if (mc.f_91074_ != null) {
                    g.m_280653_(mc.f_91062_,
                            Component.m_237110_("combatmode.hud.bullet_time_left",
                                    String.format(Locale.ROOT, "%.1f", remain / 20.0F)),
                            w / 2, by + 8, 0xFFDCE9F5);
                }
                // Returning here means the summary and cooldown text never show during an active
                // session.
                return;
            }

            // ---- 结束结算：总伤害 / 命中目标，随淡出收尾 ----
            if (BulletTimeClient.settleAge >= 0 && BulletTimeClient.settleTotal > 0.0F) {
                // Alpha fades with settleAge: 40 gives min(255, 280) = 255, 20 gives 160 and 0
                // gives 40.
                int a = Math.min(255, 40 + BulletTimeClient.settleAge * 6);
                int col = (a << 24) | 0xFFD06B;
                g.m_280653_(mc.f_91062_,
                        Component.m_237110_("combatmode.hud.bullet_time_settle",
                                BulletTimeClient.format(BulletTimeClient.settleTotal), BulletTimeClient.settleTargets),
                        w / 2, h / 4 + 4, col);
                // While a summary is showing, the cooldown line stays hidden until the summary
                // fades.
                return;
            }

            // ---- 静默：战斗中显示冷却剩余秒数 ----
            int cd = BulletTimeClient.readyInTicks;
            // Shows only in combat while cooldown remains: 35 ticks is 1.75 s, shown as 2, and at
            // 20 ticks or fewer the colour switches to the opaque warm one.
            if (cd > 0 && CombatClient.isCombatActive()) {
                int col = cd <= 20 ? 0xFFFFD08A : 0x9FB8CCD8;
                g.m_280653_(mc.f_91062_,
                        Component.m_237110_("combatmode.hud.bullet_time_cooldown",
                                String.format(Locale.ROOT, "%.0f", cd / 20.0F)),
                        w / 2, h / 2 + 34, col);
            }
        }
    }

    /**
     * Locale.ROOT keeps a '.' decimal point in every locale; 19.46 becomes "19.5".
     */
    private static String format(float v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /**
     * Returns at once when there is no chain, so every cleanup path can call it without checks;
     * errors from close are swallowed so the caller always finishes.
     */
    private static void closeChainQuietly() {
        if (filmChain == null) {
            return;
        }
        try {
            filmChain.close();
        } catch (Throwable ignored) {
        }
        // Nulling the field lets the next active frame rebuild the chain, which then sets the
        // sizes to -1.
        filmChain = null;
        chainW = 0;
        chainH = 0;
    }

    /** 是否有需要显示的 HUD 信息（进行中、结算中或冷却中）。 */
    public static boolean hasHudInfo() {
        // settleAge only becomes non-negative after an end with damage, so a zero-damage end
        // counts here only through the cooldown.
        return active || settleAge >= 0 || readyInTicks > 0;
    }

    public static boolean isFilterBroken() {
        return filterBroken;
    }

    /** 滤镜配置是否开启且未因故障停用。 */
    public static boolean filterEnabled() {
        // Same condition that lets onRenderLevel run the chain, without its stage and active
        // checks.
        return !filterBroken && CombatConfig.BULLET_TIME_FILTER.get();
    }
}
