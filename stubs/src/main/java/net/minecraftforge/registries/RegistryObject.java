// Stand-in for Forge's RegistryObject
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) { this.id = id; }

    /** Throws until the registry event has created the object. */
    @Override
    public T get() {
        // Forge throws NullPointerException here, with the same message.
        if (value == null) throw new IllegalStateException("Registry Object not present: " + id);
        return value;
    }

    public ResourceLocation getId() { return id; }

    void bind(T value) { this.value = value; }
}
