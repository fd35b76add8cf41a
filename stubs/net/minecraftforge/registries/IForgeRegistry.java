// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry (written from the mod's calls).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Forge's interface has many more members, such as getKey(value).
 */
public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceLocation getRegistryName();
    V getValue(ResourceLocation key);
    boolean containsKey(ResourceLocation key);
    Set<ResourceLocation> getKeys();
    Collection<V> getValues();
    void register(ResourceLocation key, V value);
}
