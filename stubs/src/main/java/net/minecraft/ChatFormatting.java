// Stand-in for Minecraft's ChatFormatting
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Chat colours (with their RGB value) and text formats. */
public enum ChatFormatting {
    DARK_RED(0xAA0000), DARK_AQUA(0x00AAAA), GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555), BLUE(0x5555FF),
    GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555), LIGHT_PURPLE(0xFF55FF), YELLOW(0xFFFF55), WHITE(0xFFFFFF),
    BOLD(null), ITALIC(null);

    /** Stand-in: the RGB colour, null for a format. */
    @Nullable public final Integer color;

    ChatFormatting(@Nullable Integer color) { this.color = color; }

    /** Stand-in: whether this is a colour rather than a format. */
    public boolean isColor() { return color != null; }
}
