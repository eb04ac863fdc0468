package net.minecraft.resources;

/* Stand-in for Minecraft's ResourceLocation: the members the mod calls, in their plainest working form. */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    /**
     * Neither constructor checks characters, unlike Minecraft, which throws on invalid ones.
     */
    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String location) {
        this(location.contains(":") ? location.substring(0, location.indexOf(':')) : "minecraft",
                location.contains(":") ? location.substring(location.indexOf(':') + 1) : location);
    }

    /** tryParse: null when the text is no valid location. */
    public static ResourceLocation m_135820_(String location) {
        if (location == null || !location.matches("([a-z0-9_.-]+:)?[a-z0-9/._-]+")) {
            return null;
        }
        return new ResourceLocation(location);
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public int compareTo(ResourceLocation o) {
        // Orders by namespace first; Minecraft orders by path, then namespace.
        return toString().compareTo(o.toString());
    }
}
