// Stand-in for Minecraft 1.20.1's net.minecraft.tags.TagKey; membership is a rule on entry ids plus explicit ids.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<ResourceLocation> members = ConcurrentHashMap.newKeySet();
    private volatile Predicate<ResourceLocation> rule = id -> false;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { this.registry = registry; this.location = location; }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {  // create
        return (TagKey<T>) VALUES.computeIfAbsent(registry.m_135782_() + "#" + location, k -> new TagKey<>(registry, location));
    }

    /** Stand-in: is the entry with this id in the tag. */
    public boolean contains(ResourceLocation id) { return id != null && (members.contains(id) || rule.test(id)); }
    /**
     * Replaces any earlier rule on the shared interned key. In Minecraft, a TagKey holds no
     * membership; that comes from registry tag data.
     */
    public TagKey<T> rule(Predicate<ResourceLocation> r) { rule = r; return this; }

    @Override public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
