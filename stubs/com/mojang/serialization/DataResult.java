// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult (a result or an error message).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Tracks no Lifecycle and has no factory for an error with a partial result, unlike
 * DataFixerUpper's DataResult. So every error here starts with an empty partial, and map, flatMap
 * and mapError keep it empty.
 */
public final class DataResult<R> {
    public static final class PartialResult<R> {
        private final Supplier<String> message;
        private final Optional<R> partial;
        PartialResult(Supplier<String> message, Optional<R> partial) { this.message = message; this.partial = partial; }
        public String message() { return message.get(); }
        @Override public String toString() { return "DataResult.Error['" + message() + "']"; }
    }

    private final Optional<R> result;
    private final Optional<PartialResult<R>> error;

    private DataResult(Optional<R> result, Optional<PartialResult<R>> error) { this.result = result; this.error = error; }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(Optional.of(result), Optional.empty()); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(Optional.empty(), Optional.of(new PartialResult<>(message, Optional.empty()))); }

    public Optional<R> result() { return result; }
    public Optional<PartialResult<R>> error() { return error; }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (result.isPresent()) return success(f.apply(result.get()));
        PartialResult<R> e = error.get();
        return new DataResult<>(Optional.empty(), Optional.of(new PartialResult<>(e.message, e.partial.map(f))));
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (result.isPresent()) return f.apply(result.get());
        return new DataResult<>(Optional.empty(), Optional.of(new PartialResult<>(error.get().message, Optional.empty())));
    }

    public DataResult<R> mapError(java.util.function.UnaryOperator<String> f) {
        if (result.isPresent()) return this;
        PartialResult<R> e = error.get();
        return new DataResult<>(Optional.empty(), Optional.of(new PartialResult<>(() -> f.apply(e.message()), e.partial)));
    }

    @Override public String toString() { return result.isPresent() ? "DataResult.Success[" + result.get() + "]" : error.get().toString(); }
}
