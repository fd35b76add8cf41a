// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (reads/writes one serialized format).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    DataResult<MapLike<T>> getMap(T input);
    DataResult<Stream<T>> getStream(T input);
    T createNumeric(Number n);
    T createString(String s);
    T createBoolean(boolean b);
    T createMap(Map<T, T> map);
    T createList(Stream<T> list);

    default T createInt(int i) { return createNumeric(i); }
    default T createLong(long l) { return createNumeric(l); }
    default T createFloat(float f) { return createNumeric(f); }
    default T createDouble(double d) { return createNumeric(d); }
    default T createMap(Stream<Pair<T, T>> entries) {
        Map<T, T> m = new java.util.LinkedHashMap<>();
        entries.forEach(p -> m.put(p.getFirst(), p.getSecond()));
        return createMap(m);
    }
    default DataResult<List<T>> getList(T input) { return getStream(input).map(Stream::toList); }
}
