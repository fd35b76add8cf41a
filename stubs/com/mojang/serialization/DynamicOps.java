// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps (reads/writes one serialized format).
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T empty();
    DataResult<String> getStringValue(T input);
    DataResult<MapLike<T>> getMap(T input);
    T createString(String s);
    T createMap(Map<T, T> map);

}
