// Stand-in for Minecraft's Holder (net.minecraft.core): a value with its registry key, if any.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(key::equals).orElse(false);
    }

    default boolean is(Holder<T> other) {
        return this == other || value() == other.value();
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        /**
         * Here the stored value is returned as is, even null; Minecraft's Reference throws when
         * its value is unbound.
         */
        @Override
        public T value() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
