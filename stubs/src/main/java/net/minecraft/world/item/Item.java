// Stand-in for Minecraft's Item
package net.minecraft.world.item;

import java.util.List;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Item {
    private final int maxStackSize;
    private final Multimap<Attribute, AttributeModifier> mainHandModifiers;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        mainHandModifiers = ImmutableMultimap.copyOf(properties.mainHandModifiers);
    }

    /** Stand-in: how many fit in one stack (from the properties, 64 by default). */
    public int getMaxStackSize() { return maxStackSize; }

    /** Stand-in: the attribute modifiers this item gives while held in the slot (main hand only). */
    public Multimap<Attribute, AttributeModifier> defaultModifiers(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? mainHandModifiers : ImmutableMultimap.of();
    }

    /** Ticks the item can be held in use; 0 means it has no hold-to-use action. */
    public int m_8105_(ItemStack stack) { return 0; }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    /** The registry name, or "unregistered". */
    @Override
    public String toString() {
        // Minecraft's gives only the id's path, without the namespace.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? "unregistered" : id.toString();
    }

    public static class Properties {
        private int maxStackSize = 64;
        private final Multimap<Attribute, AttributeModifier> mainHandModifiers = ArrayListMultimap.create();

        public Properties m_41487_(int max) {
            maxStackSize = max;
            return this;
        }

        /** Stand-in: an attribute modifier the item gives while held in the main hand. */
        public Properties mainHandModifier(Attribute attribute, AttributeModifier modifier) {
            mainHandModifiers.put(attribute, modifier);
            return this;
        }
    }
}
