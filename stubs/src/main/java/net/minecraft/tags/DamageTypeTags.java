// Stand-in for Minecraft's DamageTypeTags
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Damage-type tags the mod tests. */
public final class DamageTypeTags {
    /** Damage that is never defended against (excluded from parry and dodge). */
    public static final TagKey<DamageType> f_268738_ = tag("bypasses_invulnerability");
    /** Projectile damage. */
    public static final TagKey<DamageType> f_268524_ = tag("is_projectile");
    /** Fire damage. */
    public static final TagKey<DamageType> f_268745_ = tag("is_fire");

    private DamageTypeTags() {}

    private static TagKey<DamageType> tag(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
