// Stand-in for Minecraft's SoundEvents
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The game sounds the mod plays (named by field, since none is heard). */
public final class SoundEvents {
    /**
     * Each sound's id here is its field name in the minecraft namespace, not the game's real sound
     * id.
     */
    public static final SoundEvent f_11668_ = of("f_11668_");
    public static final SoundEvent f_11736_ = of("f_11736_");
    public static final SoundEvent f_11738_ = of("f_11738_");
    public static final SoundEvent f_11852_ = of("f_11852_");
    public static final SoundEvent f_11871_ = of("f_11871_");
    public static final SoundEvent f_11894_ = of("f_11894_");
    public static final SoundEvent f_11913_ = of("f_11913_");
    public static final SoundEvent f_12347_ = of("f_12347_");
    public static final SoundEvent f_144243_ = of("f_144243_");
    public static final Holder.Reference<SoundEvent> f_12209_ = new Holder.Reference<>(
            ResourceKey.m_135785_(ResourceKey.<SoundEvent>createRegistryKey(new ResourceLocation("minecraft", "sound_event")),
                    new ResourceLocation("minecraft", "f_12209_")), of("f_12209_"));

    private SoundEvents() {}

    private static SoundEvent of(String name) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", name)); }
}
