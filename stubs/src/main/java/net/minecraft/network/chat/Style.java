// Stand-in for Minecraft's Style
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

/** Immutable text style: colour, formats and click/hover events. */
public record Style(@Nullable ChatFormatting color, boolean bold, boolean italic, boolean underlined,
        @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, false, false, false, null, null);

    /** withColor */
    public Style m_131140_(ChatFormatting color) {
        return new Style(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    /** withUnderlined */
    public Style m_131162_(Boolean underlined) {
        return new Style(color, bold, italic, Boolean.TRUE.equals(underlined), clickEvent, hoverEvent);
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent event) { return new Style(color, bold, italic, underlined, event, hoverEvent); }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent event) { return new Style(color, bold, italic, underlined, clickEvent, event); }

    /** Stand-in: this style with a colour or format applied. */
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined, clickEvent, hoverEvent);
            case ITALIC -> new Style(color, bold, true, underlined, clickEvent, hoverEvent);
            // Every other format here, including UNDERLINE and RESET, is stored as the colour,
            // whereas Minecraft sets the matching flag and RESET gives an empty style.
            default -> m_131140_(f);
        };
    }
}
