// Stand-in for Minecraft's Registries
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Keys of the registries. */
public final class Registries {
    /** Damage types. */
    public static final ResourceKey<Registry<DamageType>> f_268580_ =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "damage_type"));

    private Registries() {}
}
