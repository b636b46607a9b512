// Stand-in for Minecraft's Font
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    /** Every character is this many pixels wide. */
    public static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) {
        // Minecraft measures each glyph's own width; here every character counts six pixels.
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }
}
