// Stand-in for Forge's FMLEnvironment
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this game runs as; the host may set it before constructing the mod. */
    public static Dist dist = Dist.CLIENT;
}
