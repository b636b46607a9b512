// Stand-in for Minecraft's DamageSource
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    /**
     * Stand-in for the damage-type tags: projectile tag = the shot and thrown kinds; fire tag = burning kinds and
     * fireballs; the excluded tag = the kinds the mod never lets a player defend.
     */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            DamageTypeTags.f_268524_, Set.of(DamageTypes.ARROW, DamageTypes.TRIDENT, DamageTypes.MOB_PROJECTILE,
                    DamageTypes.FIREBALL, DamageTypes.WITHER_SKULL, DamageTypes.THROWN),
            DamageTypeTags.f_268745_, Set.of(DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.FIREBALL),
            DamageTypeTags.f_268738_, DamageTypes.neverDefended());

    private final Holder<DamageType> type;
    @Nullable private final Entity directEntity, causingEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** The entity is both the direct and the causing entity. */
    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    /** Stand-in: the damage type. */
    public Holder<DamageType> type() { return type; }

    /** The entity responsible (the shooter for a shot), or null. */
    @Nullable
    public Entity m_7639_() { return causingEntity; }

    /** The entity that hit (the arrow for a shot), or null. */
    @Nullable
    public Entity m_7640_() { return directEntity; }

    public boolean m_276093_(ResourceKey<DamageType> key) { return key.equals(type.m_203334_().key()); }

    /**
     * Membership comes from the fixed map above, not from tag data loaded the way Minecraft loads
     * it.
     */
    public boolean m_269533_(TagKey<DamageType> tag) {
        Set<ResourceKey<DamageType>> members = TAGS.get(tag);
        return members != null && members.contains(type.m_203334_().key());
    }

    @Override
    public String toString() { return "DamageSource(" + type.m_203334_().key() + ")"; }
}
