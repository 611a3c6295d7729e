// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization): a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * Errors here carry no partial result, unlike DataFixerUpper, where an error may keep one and
     * map transforms it too.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public boolean isError() {
        return error != null;
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) {
            throw exception.apply(error.get());
        }
        return value;
    }

    public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
        return error != null ? error(error) : success(function.apply(value));
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> function) {
        return error != null ? error(error) : function.apply(value);
    }
}
