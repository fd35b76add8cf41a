// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (decode/encode through DynamicOps).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @SuppressWarnings("unchecked")
            @Override public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }
            @SuppressWarnings("unchecked")
            @Override public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encode(a, ops, prefix));
            }
        };
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <E> Codec<E> dispatchStable(Function<? super E, ? extends A> type, Function<? super A, ? extends Codec<? extends E>> codec) {
        return dispatch("type", type, codec);
    }

    /** A map with typeKey naming the element's codec; a record codec reads its fields from the same map, others from "value". */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends Codec<? extends E>> codec) {
        Codec<A> typeCodec = this;
        return new Codec<>() {
            @SuppressWarnings("unchecked")
            @Override public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T typeValue = map.get(typeKey);
                    if (typeValue == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + map);
                    return typeCodec.parse(ops, typeValue).flatMap(t -> {
                        Codec<? extends E> c = codec.apply(t);
                        if (c == null) return DataResult.error(() -> "No codec for type " + t);
                        if (c instanceof MapCodec.MapCodecCodec<? extends E> mc)
                            return ((MapCodec<E>) mc.codec()).decode(ops, map).map(e -> Pair.of(e, input));
                        T value = map.get("value");
                        if (value == null) return DataResult.error(() -> "Input does not have a \"value\" entry: " + map);
                        return ((Codec<E>) c).parse(ops, value).map(e -> Pair.of(e, input));
                    });
                });
            }
            // Builds a fresh map and ignores prefix, while the library's dispatch codec is a map
            // codec whose fields are merged into prefix.
            @SuppressWarnings("unchecked")
            @Override public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
                A t = type.apply(input);
                Codec<E> c = (Codec<E>) codec.apply(t);
                return typeCodec.encodeStart(ops, t).flatMap(typeValue -> {
                    Map<T, T> out = new java.util.LinkedHashMap<>();
                    out.put(ops.createString(typeKey), typeValue);
                    if (c instanceof MapCodec.MapCodecCodec<E> mc) {
                        mc.codec().encode(input, ops, out);
                        return DataResult.success(ops.createMap(out));
                    }
                    return c.encodeStart(ops, input).map(v -> { out.put(ops.createString("value"), v); return ops.createMap(out); });
                });
            }
        };
    }

    static <A> Codec<A> unit(A value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<A> primitive(Function<DynamicOps<?>, Object> dummy, Reader<A> reader, Writer<A> writer) {
        return new Codec<>() {
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return reader.read(ops, input).map(a -> Pair.of(a, ops.empty())); }
            // Ignores prefix and returns only the written value, while the library's primitive
            // codec merges the value into prefix through ops.mergeToPrimitive, which fails when
            // prefix is not empty.
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return DataResult.success(writer.write(ops, input)); }
        };
    }
    interface Reader<A> { <T> DataResult<A> read(DynamicOps<T> ops, T input); }
    interface Writer<A> { <T> T write(DynamicOps<T> ops, A value); }

    Codec<String> STRING = primitive(null, new Reader<>() { public <T> DataResult<String> read(DynamicOps<T> o, T i) { return o.getStringValue(i); } },
            new Writer<>() { public <T> T write(DynamicOps<T> o, String v) { return o.createString(v); } });

}
