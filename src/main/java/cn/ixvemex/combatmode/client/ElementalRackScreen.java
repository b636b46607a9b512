/*
 * Draws the elemental rack container screen: a dark outlined panel, the title and inventory
 * labels, a number and a key name for each rack slot, and a hint line.
 */
package cn.ixvemex.combatmode.client;

import cn.ixvemex.combatmode.ElementalRackMenu;
import cn.ixvemex.combatmode.ElementalState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** 元素架界面：标题 + 4 个槽位编号 + 元素键名 + 背包槽 + 说明。 */
public class ElementalRackScreen extends AbstractContainerScreen<ElementalRackMenu> {

    private static final Component HINT = Component.m_237115_("container.combatmode.elemental_rack.hint");

    public ElementalRackScreen(ElementalRackMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The panel is 176 by 168 pixels; f_97731_ is the y position used below for the inventory
        // label.
        this.f_97726_ = 176;
        this.f_97727_ = 168;
        this.f_97731_ = 64;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The fill is drawn before the outline so the border sits on top, both at the panel's
        // top-left position.
        g.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xF0121519);
        g.m_280637_(this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_, 0xFF3A424E);
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, 0xFFE8D9A0, false);
        g.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, 0xFF9AA6B4, false);

        // 4 个槽位：上方编号 + 下方元素键
        for (int i = 0; i < ElementalState.RACK_SIZE; i++) {
            // Centre of slot column i, with columns 18 pixels apart starting at x 53. The first
            // four centres are 62, 80, 98 and 116.
            int cx = 53 + i * 18 + 9;
            String num = String.valueOf(i + 1);
            g.m_280056_(this.f_96547_, num, cx - this.f_96547_.m_92895_(num) / 2, 9, 0xFF6B7686, false);
            // Requires CombatClient.KEY_ELEMENTS to hold at least RACK_SIZE entries. Each key
            // label is centred by its own width under the slot number.
            Component key = CombatClient.KEY_ELEMENTS[i].m_90863_();
            g.m_280614_(this.f_96547_, key, cx - this.f_96547_.m_92852_(key) / 2, 41, 0xFF7BE0FF, false);
        }
        g.m_280614_(this.f_96547_, HINT, 8, 52, 0xFF8A94A0, false);
    }
}
