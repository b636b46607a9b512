/*
 * Replaces the vanilla crosshair with a custom one while combat mode is active. One handler
 * cancels the vanilla crosshair overlay, and another draws 1-pixel fills after the GUI has
 * rendered. Colour and shapes come from CombatClient's perfect-window, blocking and paralysis
 * queries plus the player's bow or crossbow charge and swing progress.
 */
package cn.ixvemex.combatmode.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 战斗模式准星 HUD（客户端，纯视觉）。
 *
 * <ul>
 *   <li>隐藏原版十字</li>
 *   <li>动态准星：四条短线随蓄力向中心收拢</li>
 *   <li>蓄力反馈：弓/弩蓄力时外圈收紧，满蓄时准星变白、中心点加粗</li>
 *   <li>完美窗口：金弧随剩余时间递减</li>
 *   <li>状态色：完美窗口金 / 格挡冰青 / 瘫痪红</li>
 *   <li>挥击余韵：四角斜向小方块随挥击动画外扩淡出</li>
 * </ul>
 */
public final class CombatCrosshair {

    private static final int COLOR_BASE = 0xFF7BE0FF;     // 天蓝（基础色）
    private static final int COLOR_PARRY = 0xFFFFE08A;    // 防御金
    private static final int COLOR_BLOCK = 0xFF9FB6C8;    // 格挡冰青
    private static final int COLOR_PARALYZED = 0xFFFF5340;// 瘫痪红
    private static final int COLOR_FULL = 0xFFFFFFFF;     // 蓄满白
    private static final int COLOR_HIT = 0xFFFF6B5C;      // 挥击余韵红

    CombatCrosshair() {}

    @SubscribeEvent
    public void onCancelVanillaCrosshair(RenderGuiOverlayEvent.Pre event) {
        // Only the crosshair overlay is cancelled; every other overlay still renders.
        if (CombatClient.isCombatActive()
                && VanillaGuiOverlay.CROSSHAIR.id().equals(event.getOverlay().id())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onRenderGuiPost(RenderGuiEvent.Post event) {
        if (!CombatClient.isCombatActive()) return;
        Minecraft mc = Minecraft.m_91087_();
        // After these checks render can rely on the player and level being non-null.
        if (mc.f_91074_ == null || mc.f_91073_ == null
                || mc.f_91080_ != null || mc.f_91066_.f_92062_
                || mc.f_91074_.m_5833_()) return;

        Window window = mc.m_91268_();
        render(event.getGuiGraphics(), mc, window.m_85445_(), window.m_85446_());
    }

    private static void render(GuiGraphics g, Minecraft mc, int w, int h) {
        LocalPlayer player = mc.f_91074_;
        int cx = w / 2, cy = h / 2;

        float charge = drawCharge(player);
        boolean perfect = CombatClient.isPerfectWindowActive();
        boolean blocking = CombatClient.isBlocking();
        boolean paralyzed = CombatClient.isParalyzed();

        // Full charge overrides every status colour, then paralysed, perfect window and blocking
        // in that order.
        int color = charge >= 0.98f ? COLOR_FULL
                : paralyzed ? COLOR_PARALYZED
                : perfect ? COLOR_PARRY
                : blocking ? COLOR_BLOCK
                : COLOR_BASE;

        // 中心点（蓄满时略粗）
        int dot = charge >= 0.98f ? 2 : 1;
        g.m_280509_(cx, cy, cx + dot, cy + dot, color);

        // 四条单线：完全舒展时离中心 5px，满蓄收到 2px；蓄力越满越往内收
        int gap = 5 - Math.round(charge * 3f);
        int len = 4;
        // gap is 5 at no charge, 3 at charge 0.5 (round 1.5 = 2) and 2 at full; each arm is 4 px
        // long and 1 px wide, starting just past the gap.
        g.m_280509_(cx, cy - gap - len, cx + 1, cy - gap, color);
        g.m_280509_(cx, cy + gap + 1, cx + 1, cy + gap + 1 + len, color);
        g.m_280509_(cx - gap - len, cy, cx - gap, cy + 1, color);
        g.m_280509_(cx + gap + 1, cy, cx + gap + 1 + len, cy + 1, color);

        // 外圈：蓄力越满半径越小；完美窗口期为金色
        if (charge > 0.02f) {
            // Radius falls from 9 toward 2: charge 0.5 gives 9 - 3 = 6, full charge gives 9 - 7 =
            // 2; 16 dots are placed at 22.5° steps.
            int r = 9 - Math.round(charge * 6.5f);
            int ringColor = perfect ? COLOR_PARRY : 0xFFBFEFFF;
            for (int i = 0; i < 16; i++) {
                double ang = i * Math.PI / 8.0;
                int rx = cx + (int) Math.round(r * Math.cos(ang));
                int ry = cy + (int) Math.round(r * Math.sin(ang));
                g.m_280509_(rx, ry, rx + 1, ry + 1, ringColor);
            }
        }

        // 完美窗口：金弧随剩余时间递减
        if (perfect) {
            int total = CombatClient.perfectWindowTotal();
            int remaining = CombatClient.perfectWindowRemaining();
            int arcDots = 24;
            // Example: total 10, remaining 3 gives ceil(7.2) = 8 lit dots; dots start at -π/2
            // (above centre in screen coordinates) and step π/12 around the full circle.
            int lit = (int) Math.ceil(arcDots * (double) remaining / total);
            int arcR = 11;
            for (int i = 0; i < arcDots; i++) {
                double ang = -Math.PI / 2 + i * Math.PI / (arcDots / 2.0);
                int rx = cx + (int) Math.round(arcR * Math.cos(ang));
                int ry = cy + (int) Math.round(arcR * Math.sin(ang));
                int c = i < lit ? COLOR_PARRY : 0x40FFFFFF;
                g.m_280509_(rx, ry, rx + 1, ry + 1, c);
            }
        }

        // 瘫痪：中心画红框
        if (paralyzed) {
            // Four 1-px edges forming a 13×13 frame from cx-6 to cx+7.
            g.m_280509_(cx - 6, cy - 6, cx + 7, cy - 5, COLOR_PARALYZED);
            g.m_280509_(cx - 6, cy + 6, cx + 7, cy + 7, COLOR_PARALYZED);
            g.m_280509_(cx - 6, cy - 5, cx - 5, cy + 6, COLOR_PARALYZED);
            g.m_280509_(cx + 6, cy - 5, cx + 7, cy + 6, COLOR_PARALYZED);
        }

        // 挥击余韵：四角斜向小方块，随挥击动画外扩淡出
        float swing = player.f_20921_;
        if (swing > 0.02f) {
            // As swing falls the boxes move out and fade: swing 1 gives offset 3 at full alpha,
            // swing 0.5 gives offset 5 with alpha 0.8 × 255 = 204.
            int extra = 3 + (int) ((1f - swing) * 4f);
            int boxColor = ((int) (Math.min(1f, swing * 1.6f) * 255) << 24) | (COLOR_HIT & 0xFFFFFF);
            for (int sx : new int[]{-1, 1}) {
                for (int sy : new int[]{-1, 1}) {
                    int x1 = cx + sx * extra;
                    int x2 = cx + sx * (extra + 2);
                    int y1 = cy + sy * extra;
                    int y2 = cy + sy * (extra + 2);
                    g.m_280509_(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), boxColor);
                }
            }
        }
    }

    private static float drawCharge(LocalPlayer player) {
        // Not using an item means zero charge, so no ring is drawn and the arms stay at their
        // widest.
        if (!player.m_6117_()) return 0;
        ItemStack using = player.m_21211_();
        if (using.m_41720_() instanceof BowItem) {
            // 已拉弓刻数 = 使用总时长 - 剩余刻数
            return BowItem.m_40661_(using.m_41779_() - player.m_21212_());
        }
        if (using.m_41720_() instanceof CrossbowItem) {
            // Linear progress clamped to 0..1; the max(1, …) avoids division by zero, and e.g.
            // total 25 with 10 remaining gives 0.6.
            int total = Math.max(1, using.m_41779_());
            return Math.max(0f, Math.min(1f, 1f - (float) player.m_21212_() / total));
        }
        return 0;
    }
}
