// Stand-in for Minecraft's ResourceKey (net.minecraft.resources): a registry key paired with an Identifier.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier id) {
        // Each call builds a new key, where the game's ResourceKey.create interns keys so that
        // equal ones are one object; equality here compares values instead.
        return new ResourceKey<>(registryKey.identifier, id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), id);
    }

    public Identifier identifier() {
        return identifier;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> other && registry.equals(other.registry) && identifier.equals(other.identifier);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + identifier.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
