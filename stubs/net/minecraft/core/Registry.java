// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry: entries keyed by ResourceLocation, in id order.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();

    /** defaultKey: for a defaulted registry (blocks, items -> minecraft:air) get() of an unknown id gives that entry. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) { this.key = key; this.defaultKey = defaultKey; }
    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }  // key
    @Override public ResourceKey<? extends Registry<? extends T>> m_254879_() { return key; }

    /** Adds (or rebinds) id -> value. */
    public synchronized Holder.Reference<T> registerEntry(ResourceLocation id, T value) {
        Holder.Reference<T> ref = byLocation.get(id);
        if (ref == null) {
            ref = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
            byLocation.put(id, ref);
        } else {
            if (ref.m_203633_()) { byValue.remove(ref.m_203334_()); }
            ref.m_247654_(value);
        }
        byValue.put(value, ref);
        if (!toId.containsKey(value)) { toId.put(value, byId.size()); byId.add(value); }
        return ref;
    }

    public static <V, T extends V> T m_122965_(Registry<V> reg, ResourceLocation id, T value) { reg.registerEntry(id, value); return value; }  // register
    public static <V, T extends V> T m_122961_(Registry<V> reg, String id, T value) { return m_122965_(reg, new ResourceLocation(id), value); } // register(String)
    public static <V, T extends V> T m_194579_(Registry<V> reg, ResourceKey<V> key, T value) { return m_122965_(reg, key.m_135782_(), value); } // register(key)

    public T m_7745_(ResourceLocation id) {  // get
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        if (ref != null && ref.m_203633_()) return ref.m_203334_();
        if (defaultKey != null && !defaultKey.equals(id)) return m_7745_(defaultKey);
        return null;
    }
    public T m_6246_(ResourceKey<T> k) { return k == null ? null : m_7745_(k.m_135782_()); }  // get(key)
    public Optional<T> m_6612_(ResourceLocation id) { Holder.Reference<T> r = byLocation.get(id); return r != null && r.m_203633_() ? Optional.of(r.m_203334_()) : Optional.empty(); } // getOptional
    public Optional<T> m_123009_(ResourceKey<T> k) { return m_6612_(k.m_135782_()); }  // getOptional(key)
    public T m_123013_(ResourceKey<T> k) { return m_6612_(k.m_135782_()).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + k)); } // getOrThrow

    public ResourceLocation m_7981_(T value) {  // getKey
        Holder.Reference<T> ref = byValue.get(value);
        if (ref != null) return ref.m_205785_().m_135782_();
        return defaultKey;
    }
    public Optional<ResourceKey<T>> m_7854_(T value) { Holder.Reference<T> ref = byValue.get(value); return ref == null ? Optional.empty() : Optional.of(ref.m_205785_()); } // getResourceKey
    public boolean m_7804_(ResourceLocation id) { Holder.Reference<T> r = byLocation.get(id); return r != null && r.m_203633_(); }  // containsKey
    public boolean m_142003_(ResourceKey<T> k) { return m_7804_(k.m_135782_()); }  // containsKey(key)
    public Set<ResourceLocation> m_6566_() { return java.util.Collections.unmodifiableSet(byLocation.keySet()); }  // keySet
    public Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {  // entrySet
        Map<ResourceKey<T>, T> m = new LinkedHashMap<>();
        for (Holder.Reference<T> r : byLocation.values()) if (r.m_203633_()) m.put(r.m_205785_(), r.m_203334_());
        return m.entrySet();
    }
    public Set<ResourceKey<T>> m_214010_() { return byLocation.values().stream().map(Holder.Reference::m_205785_).collect(Collectors.toCollection(java.util.LinkedHashSet::new)); } // registryKeySet
    public int m_7447_(T value) { Integer i = toId.get(value); return i == null ? -1 : i; }  // getId
    public T m_7942_(int id) { return id >= 0 && id < byId.size() ? byId.get(id) : null; }   // byId
    public int m_13562_() { return byId.size(); }  // size
    public Stream<T> m_123024_() { return byId.stream(); }  // stream
    @Override public Iterator<T> iterator() { return byId.iterator(); }
    public ResourceLocation m_122315_() { return defaultKey; }  // getDefaultKey

    @Override public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> k) { Holder.Reference<T> r = byLocation.get(k.m_135782_()); return r != null && r.m_203633_() ? Optional.of(r) : Optional.empty(); }
    @Override public Stream<Holder.Reference<T>> m_214062_() { return byLocation.values().stream().filter(Holder.Reference::m_203633_); }
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) { return m_254902_(k); }      // getHolder
    public Holder.Reference<T> m_246971_(ResourceKey<T> k) { return m_255043_(k); }                // getHolderOrThrow
    public Holder<T> m_263177_(T value) { Holder.Reference<T> r = byValue.get(value); return r != null ? r : Holder.m_205709_(value); } // wrapAsHolder
    public Optional<Holder.Reference<T>> m_203300_(int id) { T v = m_7942_(id); return v == null ? Optional.empty() : Optional.ofNullable(byValue.get(v)); } // getHolder(int)
    public HolderLookup.RegistryLookup<T> m_255303_() { return this; }  // asLookup
    public HolderGetter<T> m_255331_() { return this; }                 // holderOwner-ish getter

    /** byNameCodec: an entry written as its id. */
    public Codec<T> m_194605_() {
        return ResourceLocation.f_135803_.flatXmap(
                id -> m_7804_(id) ? DataResult.success(m_7745_(id)) : DataResult.error(() -> "Unknown registry key in " + key.m_135782_() + ": " + id),
                v -> { ResourceLocation id = m_7981_(v); return id != null ? DataResult.success(id) : DataResult.error(() -> "Unknown registry element in " + key.m_135782_() + ":" + v); });
    }

    @Override public String toString() { return "Registry[" + key.m_135782_() + " (" + byId.size() + ")]"; }
}
