// Stand-in for Forge's ModLoadingContext
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /** The one mod this stand-in loads. */
    private static final String ACTIVE_MOD = "combatmode";

    /** Stand-in: the registered configs, which the host loads (ForgeConfigSpec.load). */
    public final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, ACTIVE_MOD));
    }
}
