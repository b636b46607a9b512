// Stand-in for Minecraft's SoundEvent
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, by id. Nothing is played in the stand-in. */
public final class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    /** createVariableRangeEvent */
    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location); }

    /** Stand-in: the sound's id. */
    public ResourceLocation location() { return location; }

    @Override public String toString() { return location.toString(); }
}
