/*
 * Mirrors the server's collected element list, plus the pending element and its bonus, and draws
 * them as a row of small balls above the hotbar. onSync replaces the static fields on every sync
 * and plays a chime when the list grew. register puts a Handler on the Forge event bus; its
 * post-render callback counts frames in tick and calls draw. draw right-aligns the row, pulses a
 * white outline on balls matching pendingElement, and places the +N% label to the row's left.
 */
package cn.ixvemex.combatmode.client;

import cn.ixvemex.combatmode.Element;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** 元素 HUD：快捷栏上方画一排元素球彩点（按收纳顺序），最新可发射元素高亮闪烁，旁边显示 +N%。 */
public final class ElementHud {
    private ElementHud() {}

    /**
     * Element ids in collection order. The field starts as an empty array, not null, so draw can
     * size the row before any sync arrives.
     */
    private static byte[] orbs = new byte[0];
    /**
     * -1 means there is no pending element.
     */
    private static int pendingElement = -1;
    private static int pendingBonus = 0;
    private static int tick = 0;

    public static void register() {
        MinecraftForge.EVENT_BUS.register(new Handler());
    }

    /** 同步：收纳新元素时轻声提示。 */
    public static void onSync(byte[] newOrbs, int pending, int bonus) {
        Minecraft mc = Minecraft.m_91087_();
        // Only a longer list chimes, so removals and same-length updates stay silent. With no
        // player the sound is skipped, but the state below still updates.
        if (mc.f_91074_ != null && newOrbs.length > orbs.length) {
            // 收纳了新元素：短促提示音，稍高音调
            mc.f_91074_.m_5496_(SoundEvents.f_11871_, 0.25f, 1.5f);
        }
        orbs = newOrbs;
        pendingElement = pending;
        pendingBonus = bonus;
    }

    private static final class Handler {
        @SubscribeEvent
        public void onRender(RenderGuiEvent.Post event) {
            Minecraft mc = Minecraft.m_91087_();
            // tick advances only on frames that pass these checks, so the pulse phase freezes
            // while any of these fields blocks drawing.
            if (mc.f_91074_ == null || mc.f_91080_ != null || mc.f_91066_.f_92062_) return;
            tick++;
            // tick is counted before this empty check, so the pulse phase keeps moving even while
            // nothing is drawn.
            if (orbs.length == 0 && pendingElement < 0) return;
            draw(event.getGuiGraphics(), mc);
        }
    }

    private static void draw(GuiGraphics g, Minecraft mc) {
        Window win = mc.m_91268_();
        int w = win.m_85445_();
        int h = win.m_85446_();
        int y = h - 31;                     // 快捷栏上方
        int size = 7;                       // 球直径
        int step = 9;                       // 球间距
        // Row width without a trailing gap: 3 balls give 3 × 9 − 2 = 25 pixels.
        int total = orbs.length * step - (step - size);
        int startX = w / 2 + 91 - total;    // 右端对齐快捷栏右侧
        // Long rows are clamped so they start no further left than w/2 − 91 and spill to the right
        // instead; 21 balls (187 pixels) already hit this. With no balls total is −2, so startX
        // becomes w/2 + 93 and only the label shows.
        startX = Math.max(startX, w / 2 - 91);

        // tick counts render frames, not game ticks, so the outline shows for 8 frames and then
        // hides for 8.
        boolean pulse = pendingElement >= 0 && (tick / 8) % 2 == 0;   // 新元素闪烁
        for (int i = 0; i < orbs.length; i++) {
            Element e = Element.byId(orbs[i]);
            // Unknown ids are skipped but keep their slot, so the positions stay tied to array
            // indices.
            if (e == null) continue;
            int x = startX + i * step;
            drawOrb(g, x, y, size, e.color());
            // Every ball carrying the pending id gets the outline, not only the newest one.
            if (pulse && orbs[i] == pendingElement) {
                drawRing(g, x, y, size, 0xFFFFFFFF);   // 最新可发射：白色描边闪烁
            }
        }

        // 最新元素的加成百分比，标在元素排左侧
        if (pendingElement >= 0) {
            Element e = Element.byId(pendingElement);
            if (e != null) {
                String label = "+" + pendingBonus + "%";
                // The label is right-aligned 4 pixels left of the first ball, with alpha forced
                // opaque on the element colour.
                g.m_280488_(mc.f_91062_, label, startX - mc.f_91062_.m_92895_(label) - 4, y + 1, e.color() | 0xFF000000);
            }
        }
    }

    /** 像素风元素球：高光左上 + 暗色底边。 */
    private static void drawOrb(GuiGraphics g, int x, int y, int size, int color) {
        // The body is drawn in the element colour, the bottom row darkened to 45%, and one
        // lightened pixel near the top-left.
        int dark = shade(color, 0.45f);
        int light = lighten(color);
        // 圆形轮廓用矩形近似
        g.m_280509_(x + 2, y + 0, x + size - 2, y + 1, color);
        g.m_280509_(x + 1, y + 1, x + size - 1, y + 2, color);
        // Strip widths go 3, 5, 7, 7, 7, 5, 3 down the 7×7 box to approximate a circle.
        g.m_280509_(x + 0, y + 2, x + size - 0, y + size - 2, color);
        g.m_280509_(x + 1, y + size - 2, x + size - 1, y + size - 1, color);
        g.m_280509_(x + 2, y + size - 1, x + size - 2, y + size - 0, dark);
        // 高光
        g.m_280509_(x + 2, y + 1, x + 3, y + 2, light);
    }

    private static void drawRing(GuiGraphics g, int x, int y, int size, int color) {
        // The outline sits one pixel outside the ball on every side, hence size + 2.
        g.m_280637_(x - 1, y - 1, size + 2, size + 2, color);
    }

    private static int shade(int color, float factor) {
        int a = (color >>> 24);
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int gg = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        // Alpha is kept. With a factor of at most 1 the caps never trigger; for example, channel
        // 200 at 0.45 becomes 90.
        return (a << 24) | (Math.min(255, r) << 16) | (Math.min(255, gg) << 8) | Math.min(255, b);
    }

    private static int lighten(int color) {
        // Adds 110 to each channel, capped at 255: 100 becomes 210 and 200 becomes 255. Alpha is
        // always made opaque.
        int r = Math.min(255, ((color >> 16) & 0xFF) + 110);
        int gg = Math.min(255, ((color >> 8) & 0xFF) + 110);
        int b = Math.min(255, (color & 0xFF) + 110);
        return 0xFF000000 | (r << 16) | (gg << 8) | b;
    }
}
