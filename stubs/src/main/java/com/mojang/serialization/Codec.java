// Stand-in for DataFixerUpper's Codec (com.mojang.serialization): encodes/decodes values through DynamicOps.
package com.mojang.serialization;

import java.util.Map;
import java.util.Objects;

public interface Codec<A> {
    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) {
            return DataResult.success(ops.createNumeric(input));
        }

        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };
    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }

        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    default MapCodec<A> fieldOf(String name) {
        return field(name, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return field(name, true, defaultValue);
    }

    private MapCodec<A> field(String name, boolean optional, A defaultValue) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    // The missing-key error names only the key; DataFixerUpper's message also
                    // shows the map.
                    return optional ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name);
                }
                return codec.parse(ops, value);
            }

            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (optional && Objects.equals(input, defaultValue)) {
                    return DataResult.success(prefix);
                }
                return codec.encodeStart(ops, input).map(value -> {
                    prefix.put(name, value);
                    return prefix;
                });
            }
        };
    }
}
