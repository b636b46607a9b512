// Stand-in for Forge's IForgeRegistry
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/** A Forge view of one game registry: objects registered through it are the game registry's objects. */
public interface IForgeRegistry<V> {
    /** Stand-in: the backing game registry. */
    Registry<V> registry();

    default V getValue(ResourceLocation id) { return registry().get(id); }

    default ResourceLocation getKey(V value) { return registry().m_7981_(value); }
}
