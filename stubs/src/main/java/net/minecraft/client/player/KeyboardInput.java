// Stand-in for Minecraft's KeyboardInput
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    /** Reads the movement keys: f_108566_ is the left impulse, f_108567_ the forward impulse. */
    @Override
    public void m_214106_(boolean slowDown, float speedMultiplier) {
        f_108568_ = options.keyUp.m_90857_();
        f_108569_ = options.keyDown.m_90857_();
        f_108570_ = options.keyLeft.m_90857_();
        f_108571_ = options.keyRight.m_90857_();
        f_108572_ = options.keyJump.m_90857_();
        f_108567_ = f_108568_ == f_108569_ ? 0f : f_108568_ ? 1f : -1f;
        f_108566_ = f_108570_ == f_108571_ ? 0f : f_108570_ ? 1f : -1f;
        // Sneak is not read here, unlike Minecraft's KeyboardInput, which reads it.
        if (slowDown) {
            f_108566_ *= speedMultiplier;
            f_108567_ *= speedMultiplier;
        }
    }
}
