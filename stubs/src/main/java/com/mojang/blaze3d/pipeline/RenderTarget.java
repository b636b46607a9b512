// Stand-in for Minecraft's RenderTarget
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int f_83915_;
    public int f_83916_;

    public RenderTarget(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
    }
}
