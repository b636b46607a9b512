// Stand-in for Minecraft's Options
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    private static final InputConstants.Type KEYSYM = InputConstants.Type.KEYSYM;

    // Movement keys read by KeyboardInput (stand-in names; the mod does not name them).
    public final KeyMapping keyUp = new KeyMapping("key.forward", KEYSYM, 87, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", KEYSYM, 83, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", KEYSYM, 65, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", KEYSYM, 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", KEYSYM, 32, "key.categories.movement");
    // Keys the mod swallows (drop, and the other action keys it drains).
    public final KeyMapping f_92094_ = new KeyMapping("key.drop", KEYSYM, 81, "key.categories.gameplay");
    public final KeyMapping f_92103_ = new KeyMapping("key.f_92103_", KEYSYM, -1, "key.categories.gameplay");
    public final KeyMapping f_92097_ = new KeyMapping("key.f_92097_", KEYSYM, -1, "key.categories.gameplay");
    public final KeyMapping f_92096_ = new KeyMapping("key.f_92096_", KEYSYM, -1, "key.categories.gameplay");
    public final KeyMapping f_92095_ = new KeyMapping("key.f_92095_", KEYSYM, -1, "key.categories.gameplay");
    public final KeyMapping f_92089_ = new KeyMapping("key.f_92089_", KEYSYM, -1, "key.categories.gameplay");

    /** Hide GUI. */
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    /** Stand-in: how many times the options were saved. */
    public int saveCount;

    public CameraType m_92176_() {
        return cameraType;
    }

    public void m_92157_(CameraType type) {
        cameraType = type;
    }

    /**
     * Only counts the call; Minecraft's save writes the settings to disk.
     */
    public void m_92169_() {
        saveCount++;
    }
}
