// Stand-in for Minecraft's RenderTarget
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int f_83915_;
    public int f_83916_;

    /** Stand-in: the target that drawing goes to, set by bindWrite. */
    public static RenderTarget boundForWrite;

    public RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
    }

    /** bindWrite: later drawing goes to this target. */
    public void m_83947_(boolean setViewport) {
        // Ignores setViewport; Minecraft also sets the viewport.
        boundForWrite = this;
    }
}
