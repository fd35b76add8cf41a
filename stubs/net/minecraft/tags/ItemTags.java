// Stand-in for Minecraft 1.20.1's net.minecraft.tags.ItemTags (membership by vanilla id pattern).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}
    private static TagKey<Item> bind(String name) { return TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", name)); }

    /**
     * Planks from other namespaces never match, unlike datapack-filled tags.
     */
    public static final TagKey<Item> f_13168_ = bind("planks").rule(id -> id.m_135827_().equals("minecraft") && id.m_135815_().endsWith("_planks")); // PLANKS
}
