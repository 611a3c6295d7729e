// Stand-in for Minecraft's Identifier (net.minecraft.resources): a "namespace:path" id, parsed and printed as such.
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // Throws IllegalArgumentException here, where Minecraft throws its own identifier
            // exception type, which is not an IllegalArgumentException.
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id)
                : fromNamespaceAndPath(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    public static Identifier tryParse(String id) {
        try {
            return id == null ? null : parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean valid(String part, boolean path) {
        if (part == null) {
            return false;
        }
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || path && c == '/')) {
                return false;
            }
        }
        return path || !part.isEmpty();
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
