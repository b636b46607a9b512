// Stand-in for Minecraft's Screen
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component f_96539_;
    protected Font f_96547_;
    /** Stand-in: the size the screen was opened at. */
    public int width;
    public int height;

    protected Screen(Component title) {
        f_96539_ = title;
    }

    /** Stand-in: the title the screen was made with. */
    public Component title() {
        return f_96539_;
    }

    /** Stand-in: called when the screen is opened. */
    public final void init(Minecraft mc, int width, int height) {
        this.f_96547_ = mc.f_91062_;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    /** Stand-in: draws the screen into the given graphics. */
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }
}
