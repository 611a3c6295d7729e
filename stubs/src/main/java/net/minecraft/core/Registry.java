// Stand-in for Minecraft's Registry (net.minecraft.core): a map from id to value, with holders and tags.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();
    private final Map<T, Identifier> idByValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * A duplicate id silently replaces the earlier entry here, unlike the game's registry, which
     * throws on a duplicate key.
     */
    public Holder.Reference<T> register(Identifier id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, holder);
        byKey.put(holder.key(), holder);
        idByValue.put(value, id);
        return holder;
    }

    public Identifier getKey(T value) {
        return idByValue.get(value);
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Holder<T> wrapAsHolder(T value) {
        Identifier id = idByValue.get(value);
        return id == null ? Holder.direct(value) : byId.get(id);
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    // A tag nothing was bound to is empty.
    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.of(tags.computeIfAbsent(tag, HolderSet.Named::new));
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }
}
