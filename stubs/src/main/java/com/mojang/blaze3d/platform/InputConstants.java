// Stand-in for Minecraft's InputConstants
package com.mojang.blaze3d.platform;

public class InputConstants {
    /** The key a key event stands for (the scan code is kept only for unknown key codes). */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key m_84895_(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public int m_84873_() {
            return value;
        }
    }
}
