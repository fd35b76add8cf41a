// Stand-in for Minecraft 1.20.1's net.minecraft.resources.RegistryOps: DynamicOps that also carry registry lookups.
package net.minecraft.resources;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookup;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookup) { this.delegate = delegate; this.lookup = lookup; }

    public static <T> RegistryOps<T> m_255058_(DynamicOps<T> ops, HolderLookup.Provider lookup) { return new RegistryOps<>(ops, lookup); } // create

    public <E> Optional<HolderLookup.RegistryLookup<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) { return lookup.m_254861_(key); }

    /** retrieveElement: a record field that reads nothing and yields the registry entry for key from the ops' lookup. */
    public static <E, O> RecordCodecBuilder<O, Holder.Reference<E>> m_254866_(ResourceKey<E> key) {
        ResourceKey<Registry<E>> registryKey = ResourceKey.m_135788_(key.m_211136_());
        MapCodec<Holder.Reference<E>> codec = new MapCodec<>() {
            @Override public <X> DataResult<Holder.Reference<E>> decode(DynamicOps<X> ops, MapLike<X> input) {
                if (!(ops instanceof RegistryOps<X> r)) return DataResult.error(() -> "Not a registry ops");
                Optional<HolderLookup.RegistryLookup<E>> l = r.lookup(registryKey);
                if (l.isEmpty()) return DataResult.error(() -> "Unknown registry: " + registryKey);
                return l.get().m_254902_(key).map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Can't find element " + key));
            }
            @Override public <X> void encode(Holder.Reference<E> input, DynamicOps<X> ops, Map<X, X> out) {}
        };
        return codec.forGetter(o -> null);
    }

    @Override public T empty() { return delegate.empty(); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public DataResult<MapLike<T>> getMap(T input) { return delegate.getMap(input); }
    @Override public T createString(String s) { return delegate.createString(s); }
    @Override public T createMap(Map<T, T> map) { return delegate.createMap(map); }
}
