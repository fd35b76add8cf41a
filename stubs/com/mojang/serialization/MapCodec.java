// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec (fields of a map).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);
    /** Stand-in simplification: writes this codec's fields into out. */
    public abstract <T> void encode(A input, DynamicOps<T> ops, Map<T, T> out);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public Codec<A> codec() { return new MapCodecCodec<>(this); }

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) { return DataResult.success(value); }
            @Override public <T> void encode(A input, DynamicOps<T> ops, Map<T, T> out) {}
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return codec.parse(ops, value).mapError(e -> name + ": " + e);
            }
            @Override public <T> void encode(A input, DynamicOps<T> ops, Map<T, T> out) {
                // A field that fails to encode is silently dropped here, while the library records
                // the failure so the whole encode returns an error.
                codec.encodeStart(ops, input).result().ifPresent(v -> out.put(ops.createString(name), v));
            }
            @Override public String toString() { return "Field[" + name + "]"; }
        };
    }

    /** The Codec view of a MapCodec: reads a map and hands it to the fields. */
    public static final class MapCodecCodec<A> implements Codec<A> {
        private final MapCodec<A> codec;
        public MapCodecCodec(MapCodec<A> codec) { this.codec = codec; }
        public MapCodec<A> codec() { return codec; }
        @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> codec.decode(ops, m)).map(a -> Pair.of(a, input));
        }
        /**
         * Ignores prefix and returns a new map, while the library builds the fields onto prefix.
         */
        @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            codec.encode(input, ops, out);
            return DataResult.success(ops.createMap(out));
        }
    }
}
