// Stand-in for Minecraft's Input
package net.minecraft.client.player;

/** Movement intent for one tick: impulses in -1..1 and the held movement keys. */
public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;

    public void m_214106_(boolean slowDown, float speedMultiplier) {
    }
}
