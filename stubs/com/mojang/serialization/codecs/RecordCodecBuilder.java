// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder (group(...).apply(...) records).
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {}

    interface Dec<F> { <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input); }
    interface Enc<O> { <T> void encode(O value, DynamicOps<T> ops, Map<T, T> out); }

    private final Function<O, F> getter;
    private final Dec<F> decoder;
    private final List<Enc<O>> encoders;

    private RecordCodecBuilder(Function<O, F> getter, Dec<F> decoder, List<Enc<O>> encoders) {
        this.getter = getter; this.decoder = decoder; this.encoders = encoders;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) { return (RecordCodecBuilder<O, F>) box; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        List<Enc<O>> enc = new ArrayList<>();
        enc.add(new Enc<>() { public <T> void encode(O value, DynamicOps<T> ops, Map<T, T> out) { codec.encode(getter.apply(value), ops, out); } });
        return new RecordCodecBuilder<>(getter, new Dec<>() {
            public <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input) { return codec.decode(ops, input); }
        }, enc);
    }

    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return new RecordCodecBuilder<>(o -> value, new Dec<>() {
            public <T> DataResult<F> decode(DynamicOps<T> ops, MapLike<T> input) { return DataResult.success(value); }
        }, List.of());
    }

    public static <O> Instance<O> instance() { return new Instance<>(); }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) { return mapCodec(builder).codec(); }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> b = unbox(builder.apply(instance()));
        return new MapCodec<>() {
            @Override public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) { return b.decoder.decode(ops, input); }
            @Override public <T> void encode(O input, DynamicOps<T> ops, Map<T, T> out) { for (Enc<O> e : b.encoders) e.encode(input, ops, out); }
        };
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements K1 {}

        public <A> App<RecordCodecBuilder.Mu<O>, A> stable(A a) { return point(a); }

        @Override public <A> App<RecordCodecBuilder.Mu<O>, A> point(A a) { return RecordCodecBuilder.point(a); }

        @Override
        public <A, R> App<RecordCodecBuilder.Mu<O>, R> ap(App<RecordCodecBuilder.Mu<O>, Function<A, R>> func, App<RecordCodecBuilder.Mu<O>, A> arg) {
            RecordCodecBuilder<O, Function<A, R>> f = unbox(func);
            RecordCodecBuilder<O, A> a = unbox(arg);
            List<Enc<O>> enc = new ArrayList<>(f.encoders);
            enc.addAll(a.encoders);
            return new RecordCodecBuilder<>(o -> { throw new UnsupportedOperationException("no getter for a combined field"); }, new Dec<>() {
                public <T> DataResult<R> decode(DynamicOps<T> ops, MapLike<T> input) {
                    DataResult<Function<A, R>> fr = f.decoder.decode(ops, input);
                    DataResult<A> ar = a.decoder.decode(ops, input);
                    // When both sides fail, only the function side's message survives here, while
                    // the library's ap joins both error messages.
                    return fr.flatMap(fn -> ar.map(fn));
                }
            }, enc);
        }

        @Override
        public <T, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super T, ? extends R> fn, App<RecordCodecBuilder.Mu<O>, T> fa) {
            RecordCodecBuilder<O, T> a = unbox(fa);
            return new RecordCodecBuilder<>(o -> fn.apply(a.getter.apply(o)), new Dec<>() {
                public <X> DataResult<R> decode(DynamicOps<X> ops, MapLike<X> input) { return a.decoder.decode(ops, input).map(fn); }
            }, a.encoders);
        }

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) { return new Products.P1<>(t1); }
        public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2, App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4, App<RecordCodecBuilder.Mu<O>, T5> t5) { return new Products.P5<>(t1, t2, t3, t4, t5); }
    }
}
