/*
 * Defines an item bound to one element whose tooltip always appends the same two translated lines,
 * whatever the stack, level or flag.
 */
package cn.ixvemex.combatmode;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An elemental bottle: a non-stacking item bound to one {@link Element},
 * with a two-line tooltip.
 */
public class ElementalBottleItem extends Item {

	/**
	 * Set once at construction and exposed through element(); the tooltip never reads it.
	 */
	private final Element element;

	public ElementalBottleItem(Element element, Item.Properties props) {
		super(props.m_41487_(1));
		this.element = element;
	}

	public Element element() {
		return element;
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
			TooltipFlag flag) {
		// Both keys are fixed, so bottles of every element show identical tooltip text.
		tooltip.add(Component.m_237115_("item.combatmode.bottle.line1")
				.m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237115_("item.combatmode.bottle.line2")
				.m_130940_(ChatFormatting.DARK_GRAY));
	}
}
