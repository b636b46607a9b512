// Stand-in for Minecraft's Registry
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/** Values by id and ids by value; Forge's registries wrap these same objects. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** Stand-in: registers value under id (replacing what was there) and returns it. */
    public T register(ResourceLocation id, T value) {
        // This replaces an existing id and never freezes; Minecraft's registries reject writes
        // once frozen.
        Holder.Reference<T> old = byId.put(id, new Holder.Reference<>(ResourceKey.m_135785_(key, id), value));
        if (old != null) byValue.remove(old.m_203334_());
        byValue.put(value, id);
        return value;
    }

    /** Stand-in: the ids, in registration order. */
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    /** Stand-in: the value with this id, or null. */
    @Nullable public T get(ResourceLocation id) {
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.m_203334_();
    }

    /** getKey: the id of the value, or null when it is not registered. */
    @Nullable public ResourceLocation m_7981_(T value) { return byValue.get(value); }

    /** getHolder */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> id) {
        return id.registry().equals(key.location()) ? Optional.ofNullable(byId.get(id.location())) : Optional.empty();
    }

    /** getHolderOrThrow */
    public Holder.Reference<T> m_246971_(ResourceKey<T> id) {
        return m_203636_(id).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + id));
    }
}
