// Stand-in for Minecraft's DamageType
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

/** A kind of damage; the stand-in keeps only its registry key. */
public record DamageType(ResourceKey<DamageType> key) {}
