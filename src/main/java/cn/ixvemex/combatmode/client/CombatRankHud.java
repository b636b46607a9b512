/*
 * Keeps a client-side copy of the combo, score and rank passed to onSync and draws them at the
 * right edge of the screen. onSync overwrites that state and arms the bounce and fade timers. tick
 * must run once per game tick: it counts those timers down, eases displayScore toward score and
 * wipes the state when the level changes. render reads the same static fields every frame to draw
 * the rank letter, combo line, progress bar and damage bonus.
 */
package cn.ixvemex.combatmode.client;

import cn.ixvemex.combatmode.CombatConfig;
import cn.ixvemex.combatmode.CombatRankManager;
import cn.ixvemex.combatmode.SlashBladesCompat;

import java.awt.Color;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/** 连击排名 HUD：右侧连击数 + 巨大排名字母 + 所处分段填充度 + 排名伤害加成。 */
public final class CombatRankHud {
    private CombatRankHud() {}

    // 各评级颜色（按 RANKS 索引 0..6）
    private static final int[] RANK_COLORS = {0xFF9D9D9D, 0xFF6FE36F, 0xFF6FC3FF, 0xFFD27BFF, 0xFFFFD94A, 0xFFFF8C3A, 0xFFFF4B5C};

    private static int combo = 0;
    private static float score = 0;
    private static float displayScore = 0;   // 滚动到真实分数的显示值
    private static int rank = -1;            // -1 = 尚未评级
    /**
     * popTicks is set to 12 when the rank rises and drives the letter's bounce scale. fadeTicks
     * keeps the HUD drawn for 30 ticks after the last sync that had a live combo or score.
     */
    private static int popTicks = 0;
    private static int fadeTicks = 0;
    /**
     * animTick only ever grows; render uses it for the top rank's hue cycle, and clearLocal does
     * not reset it.
     */
    private static int animTick = 0;
    /**
     * Level reference from the previous tick; a different reference means the world changed.
     */
    private static ClientLevel lastLevel = null;

    public static void onSync(int combo, float score, byte rank) {
        // The bounce fires only on a rise. Going from 2 to 4 arms it; 4 to 3, an equal rank, or -1
        // leaves popTicks alone.
        if (rank > CombatRankHud.rank && rank >= 0) popTicks = 12;
        CombatRankHud.combo = combo;
        CombatRankHud.score = score;
        CombatRankHud.rank = rank;
        if (combo > 0 || score > 0) fadeTicks = 30;   // 连击结束后再淡出几秒
    }

    /** 每 tick 推进：分数平滑滚动、计时衰减、离开世界时清理。 */
    public static void tick(Minecraft mc) {
        animTick++;
        if (popTicks > 0) popTicks--;
        if (fadeTicks > 0) fadeTicks--;
        // 分数平滑追赶（每 tick 趋近 25%）
        displayScore += (score - displayScore) * 0.25f;
        // The 25% step only approaches score, so it snaps once close. For score 10 starting from 0
        // the shown value goes 2.5, 4.38, 5.78 and so on until it is within 0.05.
        if (Math.abs(displayScore - score) < 0.05f) displayScore = score;
        // 离开世界 / 切到别的服时复位
        if (lastLevel != mc.f_91073_ || (mc.f_91074_ != null && mc.f_91074_.m_213877_())) {
            clearLocal();
            lastLevel = mc.f_91073_;
        }
    }

    public static void clearLocal() {
        combo = 0; score = 0; displayScore = 0; rank = -1; popTicks = 0; fadeTicks = 0;
    }

    public static void render(GuiGraphics g, Minecraft mc, int guiW, int guiH) {
        if (!CombatConfig.RANK_ENABLED.get()) return;
        if (mc.f_91074_ == null || mc.f_91062_ == null) return;
        if (SlashBladesCompat.isUsingExternalRank(mc.f_91074_)) return;   // 使用外部连击排名时不重复显示
        // The HUD draws while ranked or inside the fade window. The next check still hides it once
        // score, combo and the eased score have all drained to about zero.
        boolean ranked = rank >= 0 || combo > 0 && score > 0;
        if (!ranked && fadeTicks <= 0) return;
        if (score <= 0 && combo <= 0 && displayScore <= 0.1f) return;

        // Clamping lets rank -1 draw entry 0 instead of indexing out of range; the damage bonus
        // below still uses the raw rank.
        int idx = Math.max(0, Math.min(CombatRankManager.RANKS.length - 1, rank));
        String letter = CombatRankManager.RANKS[idx];
        int color = RANK_COLORS[idx];
        if (idx == 6) {   // 最高评级：彩虹色循环
            // Hue wraps every 40 ticks, moving 1/40 of the colour circle per tick.
            float hue = (animTick % 40) / 40f;
            color = 0xFF000000 | (Color.HSBtoRGB(hue, 0.75f, 1.0f) & 0xFFFFFF);
        }

        // 巨大字母：按 popTicks 放大/回缩做"升级弹跳"
        float scale = 2.3f + popTicks * 0.09f;
        int cx = guiW - 58;            // 居中坐标（右侧区域）
        int cy = guiH / 2 - 46;
        // Scale falls from 2.3 + 12 × 0.09 = 3.38 right after a rise back to 2.3 over 12 ticks.
        // The letter is offset by half its unscaled width, so it stays centred on cx at any scale.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_85841_(scale, scale, 1.0f);
        g.drawString(mc.f_91062_, letter, -(mc.f_91062_.m_92895_(letter)) / 2.0f, 0, color, true);
        g.m_280168_().m_85849_();

        // 字母下方：连击数 → 填充条 → 伤害加成
        int y = cy + 28;
        if (combo > 0) {
            g.m_280653_(mc.f_91062_, Component.m_237110_("combatmode.rank.combo", combo), cx, y, 0xFFFFFFFF);
            // Each drawn line pushes the bar 11 pixels lower; with no combo the bar sits at cy +
            // 28.
            y += 11;
        }

        // 填充条：显示分数在当前→下一分段之间的进度
        float curMin = CombatRankManager.RANK_MIN[idx];
        // The top rank has no next segment, so the maximum score stands in as its upper bound.
        float nextMin = idx < 6 ? CombatRankManager.RANK_MIN[idx + 1] : CombatRankManager.RANK_MAX;
        // The divisor is floored at 1 so equal bounds never divide by zero. With bounds 100 and
        // 200 and displayScore 150, frac is 0.5 and the fill is 22 of the 44 pixels.
        float frac = Math.max(0f, Math.min(1f, (displayScore - curMin) / Math.max(1f, nextMin - curMin)));
        int barW = 44, bx = cx - barW / 2;
        // A dark frame one pixel wider on every side, then the 3-pixel-tall track.
        g.m_280509_(bx - 1, y - 1, bx + barW + 1, y + 4, 0xA0000000);
        g.m_280509_(bx, y, bx + barW, y + 3, 0xFF20232A);
        int fillW = Math.round(barW * frac);
        if (fillW > 0) {
            // The fill uses the rank colour with alpha forced opaque, so the top rank's bar also
            // cycles hue.
            g.m_280509_(bx, y, bx + fillW, y + 3, 0xFF000000 | (color & 0xFFFFFF));
        }

        // 排名伤害加成
        int percent = CombatRankManager.damagePercentFor(rank);
        if (percent != 0) {
            // Negative values already carry their minus sign, so only positive ones get a prefix;
            // zero draws nothing.
            String text = (percent > 0 ? "+" : "") + percent + "%";
            g.m_280653_(mc.f_91062_, Component.m_237110_("combatmode.rank.damage", text), cx, y + 6,
                    percent > 0 ? 0xFFA8F0A8 : 0xFFFFA8A8);
        }
    }
}
