// Stand-in for NeoForge's DeferredHolder (net.neoforged.neoforge.registries): a key whose value is bound when registration fires.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private final Identifier id;
    private T value;

    protected DeferredHolder(ResourceKey<R> key, Identifier id) {
        this.key = key;
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    @Override
    public T get() {
        // Only bind() sets the value here, while NeoForge's holder looks its key up in the
        // registry when read.
        if (value == null) {
            throw new IllegalStateException("Registry entry not bound yet: " + id);
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    void bind(T value) {
        this.value = value;
    }
}
