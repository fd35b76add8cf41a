// Stand-in for Minecraft 1.20.1's net.minecraft.core.RegistryAccess: built-in registries plus per-server data registries (biomes...).
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceLocation, Registry<?>> own = new ConcurrentHashMap<>();

    public RegistryAccess() {}

    /** Registry for key: a data registry of this access if one was made here, the built-in one if it exists, else a new empty data registry. */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {  // registryOrThrow
        ResourceLocation name = key.m_135782_();
        Registry<?> r = own.get(name);
        if (r != null) return (Registry<E>) r;
        r = BuiltInRegistries.all().get(name);
        if (r != null) return (Registry<E>) r;
        return (Registry<E>) own.computeIfAbsent(name, n -> new Registry<>((ResourceKey<Registry<Object>>) (ResourceKey<?>) key));
    }

    @Override public <T> Optional<HolderLookup.RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.of(this.<T>m_175515_(key));
    }

}
