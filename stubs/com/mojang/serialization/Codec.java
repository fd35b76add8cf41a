// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (decode/encode through DynamicOps).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    default Codec<A> stable() { return this; }
    default Codec<A> deprecated(int since) { return this; }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }
    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.optionalField(name, this); }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.optionalField(name, this).xmap(o -> o.orElse(defaultValue), a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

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
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }
    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    default Codec<List<A>> listOf() { return list(this); }

    default <E> Codec<E> dispatch(Function<? super E, ? extends A> type, Function<? super A, ? extends Codec<? extends E>> codec) {
        return dispatch("type", type, codec);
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

    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            @Override public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>();
                    for (T item : items) {
                        DataResult<A> r = element.parse(ops, item);
                        if (r.result().isEmpty()) return DataResult.error(() -> r.error().get().message());
                        out.add(r.result().get());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), input));
                });
            }
            @Override public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.result().isEmpty()) return DataResult.error(() -> r.error().get().message());
                    out.add(r.result().get());
                }
                return DataResult.success(ops.createList(out.stream()));
            }
        };
    }

    static <A> Codec<A> unit(A value) { return MapCodec.unit(value).codec(); }

    static <A> Codec<A> primitive(Function<DynamicOps<?>, Object> dummy, Reader<A> reader, Writer<A> writer) {
        return new Codec<>() {
            @Override public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return reader.read(ops, input).map(a -> Pair.of(a, ops.empty())); }
            @Override public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return DataResult.success(writer.write(ops, input)); }
        };
    }
    interface Reader<A> { <T> DataResult<A> read(DynamicOps<T> ops, T input); }
    interface Writer<A> { <T> T write(DynamicOps<T> ops, A value); }

    Codec<String> STRING = primitive(null, new Reader<>() { public <T> DataResult<String> read(DynamicOps<T> o, T i) { return o.getStringValue(i); } },
            new Writer<>() { public <T> T write(DynamicOps<T> o, String v) { return o.createString(v); } });
    Codec<Boolean> BOOL = primitive(null, new Reader<>() { public <T> DataResult<Boolean> read(DynamicOps<T> o, T i) { return o.getBooleanValue(i); } },
            new Writer<>() { public <T> T write(DynamicOps<T> o, Boolean v) { return o.createBoolean(v); } });
    Codec<Integer> INT = primitive(null, new Reader<>() { public <T> DataResult<Integer> read(DynamicOps<T> o, T i) { return o.getNumberValue(i).map(Number::intValue); } },
            new Writer<>() { public <T> T write(DynamicOps<T> o, Integer v) { return o.createInt(v); } });
    Codec<Long> LONG = primitive(null, new Reader<>() { public <T> DataResult<Long> read(DynamicOps<T> o, T i) { return o.getNumberValue(i).map(Number::longValue); } },
            new Writer<>() { public <T> T write(DynamicOps<T> o, Long v) { return o.createLong(v); } });
    Codec<Float> FLOAT = primitive(null, new Reader<>() { public <T> DataResult<Float> read(DynamicOps<T> o, T i) { return o.getNumberValue(i).map(Number::floatValue); } },
            new Writer<>() { public <T> T write(DynamicOps<T> o, Float v) { return o.createFloat(v); } });
    Codec<Double> DOUBLE = primitive(null, new Reader<>() { public <T> DataResult<Double> read(DynamicOps<T> o, T i) { return o.getNumberValue(i).map(Number::doubleValue); } },
            new Writer<>() { public <T> T write(DynamicOps<T> o, Double v) { return o.createDouble(v); } });

    static Codec<Integer> intRange(int min, int max) {
        return INT.flatXmap(i -> i >= min && i <= max ? DataResult.success(i) : DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]"),
                i -> DataResult.success(i));
    }
    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.flatXmap(i -> i >= min && i <= max ? DataResult.success(i) : DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]"),
                i -> DataResult.success(i));
    }
    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.flatXmap(i -> i >= min && i <= max ? DataResult.success(i) : DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]"),
                i -> DataResult.success(i));
    }
}
