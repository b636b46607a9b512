// Stand-in for Forge's ScreenEvent
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public static class KeyPressed extends ScreenEvent {
        /**
         * Unlike Forge's KeyPressed, there are no modifier flags here.
         */
        private final int keyCode;
        private final int scanCode;

        public KeyPressed(Screen screen, int keyCode, int scanCode) {
            super(screen);
            this.keyCode = keyCode;
            this.scanCode = scanCode;
        }

        public int getKeyCode() { return keyCode; }
        public int getScanCode() { return scanCode; }

        /** Before the screen handles the key; cancelling swallows it. */
        public static class Pre extends KeyPressed {
            public Pre(Screen screen, int keyCode, int scanCode) { super(screen, keyCode, scanCode); }
        }
    }

    public static class MouseButtonPressed extends ScreenEvent {
        /**
         * Unlike Forge's MouseButtonPressed, there is no mouse button here.
         */
        private final double mouseX;
        private final double mouseY;

        public MouseButtonPressed(Screen screen, double mouseX, double mouseY) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }

        /** Before the screen handles the click; cancelling swallows it. */
        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen, double mouseX, double mouseY) { super(screen, mouseX, mouseY); }
        }
    }
}
