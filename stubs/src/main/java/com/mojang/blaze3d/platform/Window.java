// Stand-in for Minecraft's Window
package com.mojang.blaze3d.platform;

public class Window {
    private int scaledWidth;
    private int scaledHeight;

    public Window(int scaledWidth, int scaledHeight) {
        setGuiScaledSize(scaledWidth, scaledHeight);
    }

    /**
     * The game's Window derives this size from its GUI scale.
     */
    public void setGuiScaledSize(int width, int height) {
        scaledWidth = width;
        scaledHeight = height;
    }

    public int m_85445_() {
        return scaledWidth;
    }

    public int m_85446_() {
        return scaledHeight;
    }
}
