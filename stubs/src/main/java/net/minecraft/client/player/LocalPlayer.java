// Stand-in for Minecraft's LocalPlayer
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_;

    public LocalPlayer(Minecraft mc, ClientLevel level, String name) {
        super(level, name);
        f_108618_ = new KeyboardInput(mc.f_91066_);
    }

    /** Stand-in for the client tick's movement step: reads the input into the strafe/forward impulses. */
    public void tickInput() {
        f_108618_.m_214106_(false, 1f);
        f_20900_ = f_108618_.f_108566_;
        f_20902_ = f_108618_.f_108567_;
    }
}
