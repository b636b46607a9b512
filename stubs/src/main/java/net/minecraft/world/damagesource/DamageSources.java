// Stand-in for Minecraft's DamageSources
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Makes damage sources from the damage-type registry (which holds every key of {@link DamageTypes}). */
public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess access) {
        types = access.m_175515_(Registries.f_268580_);
    }

    /** Stand-in: a source of this kind with no entity. */
    public DamageSource source(ResourceKey<DamageType> key) { return source(key, null, null); }

    /** Stand-in: a source of this kind from the direct entity, caused by the causing entity. */
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        // A new source on every call; Minecraft's keeps one made ahead for each kind with no
        // entity.
        return new DamageSource(types.m_246971_(key), direct, causing);
    }

    /** A player's melee attack. */
    public DamageSource m_269075_(Player player) { return source(DamageTypes.f_268566_, player, player); }

    /** Magic with no entity. */
    public DamageSource m_269251_() { return source(DamageTypes.f_268515_); }

    /** Generic damage with no entity. */
    public DamageSource m_269425_() { return source(DamageTypes.GENERIC); }

    /** Stand-in: a mob's melee attack. */
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.f_268511_, mob, mob); }

    /** Stand-in: an arrow shot by the owner (null when nobody shot it). */
    public DamageSource arrow(Entity arrow, @Nullable Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
}
