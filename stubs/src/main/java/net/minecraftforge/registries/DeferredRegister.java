// Stand-in for Forge's DeferredRegister
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    /** Queues an entry; the supplier runs when the registry event fires. */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) throw new IllegalStateException("Cannot register " + name + " after the registry event");
        ResourceLocation id = new ResourceLocation(modid, name);
        for (RegistryObject<? extends T> o : entries.keySet()) {
            if (o.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        }
        RegistryObject<I> object = new RegistryObject<>(id);
        // No null check: a null supplier fails only when the registry event runs, whereas Forge
        // rejects it here.
        entries.put(object, supplier);
        return object;
    }

    /** Listens on the mod bus for the RegisterEvent of this registry. */
    public void register(IEventBus bus) {
        bus.addListener(this::onRegister);
    }

    @SuppressWarnings("unchecked")
    private void onRegister(RegisterEvent event) {
        if (event.getForgeRegistry() != registry || registered) return;
        registered = true;
        entries.forEach((object, supplier) -> {
            T value = supplier.get();
            registry.registry().register(object.getId(), value);
            ((RegistryObject<T>) object).bind(value);
        });
    }
}
