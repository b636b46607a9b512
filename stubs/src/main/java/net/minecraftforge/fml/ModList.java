// Stand-in for Forge's ModList
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /** The mods present in this stand-in game. */
    private final Set<String> loaded = Set.of("minecraft", "forge", "combatmode");

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
