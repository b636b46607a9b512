// Stand-in for Minecraft's KeyMapping
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.m_84895_(code);
        this.key = defaultKey;
    }

    /** Stand-in: the bound key goes down (each press counts one click) or up. */
    public void setDown(boolean down) {
        // Going down counts a click here; Minecraft's setDown only sets the state.
        if (down && !this.down) clickCount++;
        this.down = down;
    }

    /** Stand-in: one full press and release. */
    public void click() {
        clickCount++;
    }

    /** Takes one queued click; false when none is left. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90857_() {
        return down;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    /** Stand-in: back to the key given at construction. */
    public void resetKey() {
        key = defaultKey;
    }

    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return name + " (" + category + ")";
    }

    /** Name of the bound key: a printable key shows its character, others their code. */
    public Component m_90863_() {
        int v = key.m_84873_();
        if (key.type() == InputConstants.Type.KEYSYM && v > 32 && v < 127) {
            return Component.m_237113_(String.valueOf((char) v));
        }
        return Component.m_237113_(v == -1 ? "none" : key.type().name().toLowerCase() + "." + v);
    }

    public boolean isActiveAndMatches(InputConstants.Key key) {
        return key != null && key.m_84873_() != -1 && key.equals(this.key);
    }
}
