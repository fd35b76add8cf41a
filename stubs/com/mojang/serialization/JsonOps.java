// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps (Gson JsonElement format).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {}

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber())) return DataResult.success(p.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject o)) return DataResult.error(() -> "Not a JSON object: " + input);
        return DataResult.success(new MapLike<>() {
            @Override public JsonElement get(String key) { JsonElement e = o.get(key); return e instanceof JsonNull ? null : e; }
            @Override public Stream<Pair<JsonElement, JsonElement>> entries() {
                // Entries keep JsonNull values as they are, while the library's JsonOps turns a
                // JsonNull entry value into null here, as get does.
                return o.entrySet().stream().map(e -> Pair.of(new JsonPrimitive(e.getKey()), e.getValue()));
            }
            @Override public String toString() { return o.toString(); }
        });
    }

    @Override public JsonElement createString(String s) { return new JsonPrimitive(s); }

    @Override public JsonElement createMap(Map<JsonElement, JsonElement> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<JsonElement, JsonElement> e : map.entrySet()) o.add(e.getKey().getAsString(), e.getValue());
        return o;
    }

    @Override public String toString() { return "JSON"; }
}
