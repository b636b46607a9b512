// Stand-in for Minecraft's GuiGraphics
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.joml.Vector3f;

/** Draws nothing: records text and rectangles (in screen coordinates, after the pose) for reading back. */
public class GuiGraphics {
    public record Text(String text, float x, float y, int color, boolean shadow) {}

    /** A filled rectangle; color is the top colour and colorBottom the bottom one (equal unless a gradient). */
    public record Rect(int x1, int y1, int x2, int y2, int color, int colorBottom) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Rect> rects = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() {
        return pose;
    }

    private Vector3f at(float x, float y) {
        return pose.m_85850_().m_252922_().transformPosition(x, y, 0, new Vector3f());
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        m_280024_(x1, y1, x2, y2, color, color);
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        Vector3f a = at(x1, y1), b = at(x2, y2);
        rects.add(new Rect(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), colorTop, colorBottom));
    }

    /** Outline of a width x height box: four one-pixel fills. */
    public void m_280637_(int x, int y, int width, int height, int color) {
        m_280509_(x, y, x + width, y + 1, color);
        m_280509_(x, y + height - 1, x + width, y + height, color);
        m_280509_(x, y + 1, x + 1, y + height - 1, color);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
        Vector3f p = at(x, y);
        texts.add(new Text(text, p.x, p.y, color, shadow));
        // Text width comes from the stub Font's fixed six pixels per character, while Minecraft's
        // Font measures each glyph.
        return Math.round(x) + font.m_92895_(text);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawString(font, text, x, y, color, shadow);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    /** Text centred on x. */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        drawString(font, s, x - font.m_92895_(s) / 2, y, color, true);
    }
}
