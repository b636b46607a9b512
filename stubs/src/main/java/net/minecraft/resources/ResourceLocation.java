// Stand-in for Minecraft's ResourceLocation
package net.minecraft.resources;

/** A namespaced id, written "namespace:path". */
public final class ResourceLocation {
    private final String namespace;
    private final String path;

    /**
     * Nothing is checked here, while Minecraft throws ResourceLocationException for a namespace or
     * path with invalid characters.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** getNamespace */
    public String m_135827_() { return namespace; }

    /** getPath */
    public String m_135815_() { return path; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public String toString() { return namespace + ":" + path; }
}
