// Stand-in for Minecraft's DamageTypes
package net.minecraft.world.damagesource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Keys of the game's damage types. The mod names these by obfuscated field only; where its code says what a type
 * is (magic, melee) the key says so too, the others are keyed by their field name. Plain-named keys are
 * stand-in kinds that {@link DamageSources} hands out and the damage-type tags list.
 */
public final class DamageTypes {
    private static final Map<ResourceLocation, ResourceKey<DamageType>> ALL = new LinkedHashMap<>();
    private static final Set<ResourceKey<DamageType>> NEVER_DEFENDED = new LinkedHashSet<>();

    /**
     * Every kind made by neverDefended joins the bypasses_invulnerability tag here; Minecraft's
     * tag holds only a few kinds, and magic is not one.
     */
    public static final ResourceKey<DamageType> f_268515_ = neverDefended("magic");
    public static final ResourceKey<DamageType> f_268530_ = neverDefended("f_268530_");
    public static final ResourceKey<DamageType> f_268493_ = neverDefended("f_268493_");
    public static final ResourceKey<DamageType> f_268482_ = neverDefended("f_268482_");
    public static final ResourceKey<DamageType> f_268440_ = neverDefended("f_268440_");
    public static final ResourceKey<DamageType> f_268631_ = neverDefended("f_268631_");
    public static final ResourceKey<DamageType> f_268468_ = neverDefended("f_268468_");
    public static final ResourceKey<DamageType> f_268546_ = neverDefended("f_268546_");
    public static final ResourceKey<DamageType> f_268434_ = neverDefended("f_268434_");
    public static final ResourceKey<DamageType> f_268752_ = neverDefended("f_268752_");
    public static final ResourceKey<DamageType> f_268444_ = neverDefended("f_268444_");
    public static final ResourceKey<DamageType> f_268722_ = neverDefended("f_268722_");
    public static final ResourceKey<DamageType> f_268441_ = neverDefended("f_268441_");
    public static final ResourceKey<DamageType> f_268585_ = neverDefended("f_268585_");
    public static final ResourceKey<DamageType> f_268469_ = neverDefended("f_268469_");
    public static final ResourceKey<DamageType> f_268671_ = neverDefended("f_268671_");
    public static final ResourceKey<DamageType> f_268724_ = neverDefended("f_268724_");
    public static final ResourceKey<DamageType> f_268612_ = neverDefended("f_268612_");
    public static final ResourceKey<DamageType> f_268613_ = neverDefended("f_268613_");
    public static final ResourceKey<DamageType> f_268576_ = neverDefended("f_268576_");
    public static final ResourceKey<DamageType> f_268669_ = neverDefended("f_268669_");
    public static final ResourceKey<DamageType> f_268659_ = neverDefended("f_268659_");
    public static final ResourceKey<DamageType> f_268526_ = neverDefended("f_268526_");
    public static final ResourceKey<DamageType> f_268513_ = neverDefended("f_268513_");
    public static final ResourceKey<DamageType> f_268450_ = neverDefended("f_268450_");
    public static final ResourceKey<DamageType> f_268679_ = neverDefended("f_268679_");
    public static final ResourceKey<DamageType> f_286979_ = neverDefended("f_286979_");
    public static final ResourceKey<DamageType> f_268650_ = neverDefended("f_268650_");
    public static final ResourceKey<DamageType> f_286973_ = neverDefended("f_286973_");
    /** Melee kinds: a player's attack, a mob's attack, and one more melee kind. */
    public static final ResourceKey<DamageType> f_268566_ = key("player_attack");
    public static final ResourceKey<DamageType> f_268511_ = key("mob_attack");
    public static final ResourceKey<DamageType> f_268464_ = key("f_268464_");
    /** Stand-in kinds. */
    public static final ResourceKey<DamageType> ARROW = key("arrow"), TRIDENT = key("trident"),
            MOB_PROJECTILE = key("mob_projectile"), FIREBALL = key("fireball"), WITHER_SKULL = key("wither_skull"),
            THROWN = key("thrown"), IN_FIRE = key("in_fire"), ON_FIRE = key("on_fire"), GENERIC = key("generic");

    private DamageTypes() {}

    private static ResourceKey<DamageType> key(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, id);
        ALL.put(id, key);
        return key;
    }

    private static ResourceKey<DamageType> neverDefended(String path) {
        ResourceKey<DamageType> key = key(path);
        NEVER_DEFENDED.add(key);
        return key;
    }

    /** Stand-in: the kinds the mod never lets a player dodge or parry (the ones that are not melee or shots). */
    public static Set<ResourceKey<DamageType>> neverDefended() { return Collections.unmodifiableSet(NEVER_DEFENDED); }

    /** Stand-in: registers a {@link DamageType} for every key above. */
    public static void bootstrap(Registry<DamageType> registry) {
        ALL.forEach((id, key) -> registry.register(id, new DamageType(key)));
    }
}
