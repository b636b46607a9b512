/*
 * Builds the manual's text entirely from translation-key components. The first page gets a styled
 * title and author block before its own text. A chat variant numbers each page. Every call builds
 * fresh lists; nothing is cached.
 */
package cn.ixvemex.combatmode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** 机制书正文，全部由翻译键组成。 */
public final class CombatManualContent {

    private CombatManualContent() {}

    public static final int PAGE_COUNT = 21;

    public static Component title() {
        return Component.m_237115_("book.combatmode.title");
    }

    public static List<Component> pages() {
        List<Component> out = new ArrayList<>(PAGE_COUNT);

        MutableComponent first = Component.m_237119_();
        first.m_7220_(Component.m_237115_("book.combatmode.title")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        first.m_130946_("\n");
        first.m_7220_(Component.m_237115_("book.combatmode.author")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        first.m_130946_("\n\n\n");
        first.m_7220_(Component.m_237115_("book.combatmode.page1"));
        out.add(first);

        // Pages 2 through PAGE_COUNT map to keys page2 up to page21, so changing PAGE_COUNT needs
        // matching language entries.
        for (int i = 2; i <= PAGE_COUNT; i++) {
            out.add(Component.m_237115_("book.combatmode.page" + i));
        }
        return out;
    }

    public static List<Component> chatSections() {
        List<Component> out = new ArrayList<>();
        List<Component> pages = pages();
        for (int i = 0; i < pages.size(); i++) {
            MutableComponent line = Component.m_237119_();
            // The prefix uses a 1-based number, so index 0 becomes "— 1 — " in gold, followed by
            // the whole page, including the first page's title block.
            line.m_7220_(Component.m_237113_("— " + (i + 1) + " — ").m_130940_(ChatFormatting.GOLD));
            line.m_7220_(pages.get(i));
            out.add(line);
        }
        return out;
    }
}
