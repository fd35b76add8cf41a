// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry: a view over the shared vanilla Registry of the same name.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;

    public ForgeRegistry(ResourceLocation name) { this.name = name; }

    /** The shared registry (BuiltInRegistries) this view reads and writes. */
    public Registry<V> vanilla() { return BuiltInRegistries.registry(name); }

    @Override public ResourceLocation getRegistryName() { return name; }
    /** Like Forge: a defaulted registry (block, item...) answers its default value for an unknown key. */
    @Override public V getValue(ResourceLocation key) { return key == null ? null : vanilla().m_7745_(key); }
    @Override public boolean containsKey(ResourceLocation key) { return key != null && vanilla().m_7804_(key); }
    @Override public Set<ResourceLocation> getKeys() { return vanilla().m_6566_(); }

    @Override
    public Collection<V> getValues() {
        List<V> out = new ArrayList<>();
        for (ResourceLocation k : getKeys()) out.add(getValue(k));
        return out;
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        Registry.m_122965_(vanilla(), key, value);
    }

    @Override public Iterator<V> iterator() { return getValues().iterator(); }

    @Override public String toString() { return "ForgeRegistry[" + name + "]"; }
}
