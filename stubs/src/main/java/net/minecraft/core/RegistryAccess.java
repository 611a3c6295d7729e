// Stand-in for Minecraft's RegistryAccess (net.minecraft.core): the registries of a server or level, by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/**
 * Here RegistryAccess is a class filled from a list of registries, whereas in Minecraft it is an
 * interface.
 */
public class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess EMPTY = new RegistryAccess(List.of());
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess(List<? extends Registry<?>> registries) {
        for (Registry<?> registry : registries) {
            this.registries.put(registry.key(), registry);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }

    @Override
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key));
    }
}
