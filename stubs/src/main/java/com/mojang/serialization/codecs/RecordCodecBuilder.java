// Stand-in for DataFixerUpper's RecordCodecBuilder (com.mojang.serialization.codecs): a field codec plus its getter, grouped into a record codec.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private <T> DataResult<Map<String, T>> encode(O object, DynamicOps<T> ops, Map<String, T> prefix) {
        return codec.encode(getter.apply(object), ops, prefix);
    }

    public static final class Instance<O> {
        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }
    }

    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
        public MapCodec<O> apply(Instance<O> instance, Function3<F1, F2, F3, O> constructor) {
            return new MapCodec<>() {
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    // Decoding stops at the first field that fails and reports only its message,
                    // unlike DataFixerUpper, which decodes every field and joins the messages of
                    // all that fail.
                    return f1.codec.decode(ops, input).flatMap(a -> f2.codec.decode(ops, input)
                            .flatMap(b -> f3.codec.decode(ops, input).map(c -> constructor.apply(a, b, c))));
                }

                public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
                    return f1.encode(input, ops, prefix).flatMap(m -> f2.encode(input, ops, m))
                            .flatMap(m -> f3.encode(input, ops, m));
                }
            };
        }
    }
}
