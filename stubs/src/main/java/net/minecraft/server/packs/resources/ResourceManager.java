// Stand-in for Minecraft's ResourceManager
package net.minecraft.server.packs.resources;

/** Where the game reads its resources from; the stand-in reads the classpath directly. */
public interface ResourceManager {
}
