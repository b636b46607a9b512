// Stand-in for Minecraft's SoundSource
package net.minecraft.sounds;

/** Sound volume channels. */
public enum SoundSource { HOSTILE, PLAYERS }
