// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.Applicative (point + ap; apN by currying).
package com.mojang.datafixers.kinds;

import com.mojang.datafixers.util.*;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu> {
    <A> App<F, A> point(A a);
    <A, R> App<F, R> ap(App<F, Function<A, R>> func, App<F, A> arg);
    <T, R> App<F, R> map(Function<? super T, ? extends R> f, App<F, T> fa);

    default <A, R> App<F, R> ap(Function<A, R> func, App<F, A> arg) { return map(func, arg); }

    default <A, B, R> App<F, R> ap2(App<F, BiFunction<A, B, R>> func, App<F, A> a, App<F, B> b) {
        App<F, Function<A, Function<B, R>>> c = map(f -> x -> y -> f.apply(x, y), func);
        return ap(ap(c, a), b);
    }
    default <T1, T2, T3, R> App<F, R> ap3(App<F, Function3<T1, T2, T3, R>> func, App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) {
        App<F, Function<T1, Function<T2, Function<T3, R>>>> c = map(f -> a -> b -> d -> f.apply(a, b, d), func);
        return ap(ap(ap(c, t1), t2), t3);
    }
    default <T1, T2, T3, T4, R> App<F, R> ap4(App<F, Function4<T1, T2, T3, T4, R>> func, App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
        App<F, Function<T1, Function<T2, Function<T3, Function<T4, R>>>>> c = map(f -> a -> b -> d -> e -> f.apply(a, b, d, e), func);
        return ap(ap(ap(ap(c, t1), t2), t3), t4);
    }
    default <T1, T2, T3, T4, T5, R> App<F, R> ap5(App<F, Function5<T1, T2, T3, T4, T5, R>> func, App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
        App<F, Function<T1, Function<T2, Function<T3, Function<T4, Function<T5, R>>>>>> c = map(f -> a -> b -> d -> e -> g -> f.apply(a, b, d, e, g), func);
        return ap(ap(ap(ap(ap(c, t1), t2), t3), t4), t5);
    }
    default <T1, T2, T3, T4, T5, T6, R> App<F, R> ap6(App<F, Function6<T1, T2, T3, T4, T5, T6, R>> func, App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) {
        App<F, Function<T1, Function<T2, Function<T3, Function<T4, Function<T5, Function<T6, R>>>>>>> c = map(f -> a -> b -> d -> e -> g -> h -> f.apply(a, b, d, e, g, h), func);
        return ap(ap(ap(ap(ap(ap(c, t1), t2), t3), t4), t5), t6);
    }
}
