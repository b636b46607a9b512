// Stand-in for Minecraft's BuiltInRegistries
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;

/** The game's static registries (Forge's ITEMS / MOB_EFFECTS / MENU_TYPES wrap these). */
public final class BuiltInRegistries {
    /** Items. */
    public static final Registry<Item> f_257033_ = new Registry<>(key("item"));
    /** Stand-in: mob effects. */
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(key("mob_effect"));
    /** Stand-in: menu types. */
    public static final Registry<MenuType<?>> MENU = new Registry<>(key("menu"));

    /**
     * These start empty; Minecraft's hold every vanilla entry.
     */
    private BuiltInRegistries() {}

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.createRegistryKey(new ResourceLocation("minecraft", name));
    }
}
