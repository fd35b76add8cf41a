// Stand-in for Minecraft 1.20.1's net.minecraft.core.HolderLookup.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> m_214062_();  // listElements

    default Stream<ResourceKey<T>> m_214063_() { return m_214062_().map(Holder.Reference::m_205785_); }  // listElementIds

    interface RegistryLookup<T> extends HolderLookup<T>, HolderOwner<T> {
        ResourceKey<? extends Registry<? extends T>> m_254879_();  // key
    }

    interface Provider {
        <T> Optional<RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> key);  // lookup

        default <T> RegistryLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {  // lookupOrThrow
            return this.<T>m_254861_(key).orElseThrow(() -> new IllegalStateException("Registry " + key.m_135782_() + " not found"));
        }
    }
}
