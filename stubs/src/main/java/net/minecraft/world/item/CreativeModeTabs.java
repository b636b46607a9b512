// Stand-in for Minecraft's CreativeModeTabs
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> TABS =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "creative_mode_tab"));

    /** The one vanilla tab the mod fills (id named after the field). */
    public static final ResourceKey<CreativeModeTab> f_256869_ =
            ResourceKey.m_135785_(TABS, new ResourceLocation("minecraft", "tab_256869"));

    private CreativeModeTabs() {}
}
