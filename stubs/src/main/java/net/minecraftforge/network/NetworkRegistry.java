// Stand-in for Forge's NetworkRegistry
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** Client and server run the same code here, so both report the same version; the predicates decide. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String v = version.get();
        return new SimpleChannel(name, clientAcceptedVersions.test(v) && serverAcceptedVersions.test(v));
    }
}
