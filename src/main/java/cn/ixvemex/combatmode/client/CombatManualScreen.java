/*
 * Opens the book viewer on the pages from CombatManualContent, adapting that list through an
 * anonymous BookAccess.
 */
package cn.ixvemex.combatmode.client;

import cn.ixvemex.combatmode.CombatManualContent;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public final class CombatManualScreen {

    private CombatManualScreen() {}

    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        List<Component> pages = CombatManualContent.pages();
        mc.m_91152_(new BookViewScreen(new BookViewScreen.BookAccess() {
            @Override
            public int m_5732_() {
                return pages.size();
            }

            @Override
            public FormattedText m_7303_(int index) {
                if (pages.isEmpty()) return Component.m_237119_();
                // Out-of-range indices are clamped to the first or last page; an empty list yields
                // an empty component instead.
                int i = Math.max(0, Math.min(index, pages.size() - 1));
                return pages.get(i);
            }
        }));
    }
}
