// Stand-in for Minecraft's RegistryAccess
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

/** A level's data registries: here the damage types, one for every key in DamageTypes. */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /**
     * Only the damage type registry is held here, unlike Minecraft's RegistryAccess, which holds
     * every data-driven registry.
     */
    public RegistryAccess() {
        Registry<DamageType> damageTypes = new Registry<>(Registries.f_268580_);
        DamageTypes.bootstrap(damageTypes);
        registries.put(Registries.f_268580_, damageTypes);
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<E> r = (Registry<E>) registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return r;
    }
}
