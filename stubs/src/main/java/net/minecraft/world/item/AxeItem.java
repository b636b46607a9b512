// Stand-in for Minecraft's AxeItem
package net.minecraft.world.item;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class AxeItem extends Item {
    /** Stand-in: the main-hand attack damage and attack speed bonuses this weapon gives. */
    public AxeItem(double attackDamage, double attackSpeed, Item.Properties properties) {
        // These UUIDs are random; Minecraft uses fixed shared ones.
        super(properties
                .mainHandModifier(Attributes.f_22281_, new AttributeModifier(UUID.randomUUID(), "Weapon damage",
                        attackDamage, AttributeModifier.Operation.ADDITION))
                .mainHandModifier(Attributes.f_22283_, new AttributeModifier(UUID.randomUUID(), "Weapon speed",
                        attackSpeed, AttributeModifier.Operation.ADDITION)));
    }
}
