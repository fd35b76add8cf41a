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
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Registry is a concrete class holding its own maps here; in Minecraft it is an interface,
 * implemented by MappedRegistry and, for defaulted registries, DefaultedMappedRegistry.
 */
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

    /** Adds (or rebinds) id -> value. */
    public synchronized Holder.Reference<T> registerEntry(ResourceLocation id, T value) {
        // Registering an existing id rebinds its holder to the new value here, whereas Minecraft's
        // MappedRegistry refuses a duplicate key; the replaced value also stays in byId and
        // iteration.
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

    public T m_7745_(ResourceLocation id) {  // get
        Holder.Reference<T> ref = id == null ? null : byLocation.get(id);
        if (ref != null && ref.m_203633_()) return ref.m_203334_();
        if (defaultKey != null && !defaultKey.equals(id)) return m_7745_(defaultKey);
        return null;
    }
    public Optional<T> m_6612_(ResourceLocation id) { Holder.Reference<T> r = byLocation.get(id); return r != null && r.m_203633_() ? Optional.of(r.m_203334_()) : Optional.empty(); } // getOptional

    public ResourceLocation m_7981_(T value) {  // getKey
        Holder.Reference<T> ref = byValue.get(value);
        if (ref != null) return ref.m_205785_().m_135782_();
        return defaultKey;
    }
    public boolean m_7804_(ResourceLocation id) { Holder.Reference<T> r = byLocation.get(id); return r != null && r.m_203633_(); }  // containsKey
    public Set<ResourceLocation> m_6566_() { return java.util.Collections.unmodifiableSet(byLocation.keySet()); }  // keySet
    @Override public Iterator<T> iterator() { return byId.iterator(); }

    @Override public Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> k) { Holder.Reference<T> r = byLocation.get(k.m_135782_()); return r != null && r.m_203633_() ? Optional.of(r) : Optional.empty(); }
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) { return m_254902_(k); }      // getHolder
    public HolderLookup.RegistryLookup<T> m_255303_() { return this; }  // asLookup

    /** byNameCodec: an entry written as its id. */
    public Codec<T> m_194605_() {
        return ResourceLocation.f_135803_.flatXmap(
                id -> m_7804_(id) ? DataResult.success(m_7745_(id)) : DataResult.error(() -> "Unknown registry key in " + key.m_135782_() + ": " + id),
                v -> { ResourceLocation id = m_7981_(v); return id != null ? DataResult.success(id) : DataResult.error(() -> "Unknown registry element in " + key.m_135782_() + ":" + v); });
    }

    @Override public String toString() { return "Registry[" + key.m_135782_() + " (" + byId.size() + ")]"; }
}
