// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.Applicative (point + ap; apN by currying).
package com.mojang.datafixers.kinds;

import com.mojang.datafixers.util.*;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu> {
    <A> App<F, A> point(A a);
    <A, R> App<F, R> ap(App<F, Function<A, R>> func, App<F, A> arg);
    <T, R> App<F, R> map(Function<? super T, ? extends R> f, App<F, T> fa);

    default <T1, T2, T3, T4, T5, R> App<F, R> ap5(App<F, Function5<T1, T2, T3, T4, T5, R>> func, App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
        App<F, Function<T1, Function<T2, Function<T3, Function<T4, Function<T5, R>>>>>> c = map(f -> a -> b -> d -> e -> g -> f.apply(a, b, d, e, g), func);
        return ap(ap(ap(ap(ap(c, t1), t2), t3), t4), t5);
    }
}
