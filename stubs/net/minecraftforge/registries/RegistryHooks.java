// Launcher glue (not a Forge API): which registries to fire RegisterEvent for, in vanilla order.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public final class RegistryHooks {
    private RegistryHooks() {}

    /** Registries fired first, in vanilla order (blocks before block entity types and items). */
    private static final String[] ORDER = {
        "sound_event", "fluid", "mob_effect", "block", "enchantment", "entity_type", "item", "potion",
        "particle_type", "block_entity_type", "menu", "recipe_serializer", "attribute", "stat_type",
        "command_argument_type", "worldgen/chunk_generator", "worldgen/biome_source"
    };

    /** The vanilla order, then any other registry a DeferredRegister targets (in creation order). */
    public static List<ResourceLocation> orderedRegistries() {
        Set<ResourceLocation> names = new LinkedHashSet<>();
        for (String n : ORDER) names.add(new ResourceLocation("minecraft", n));
        names.addAll(DeferredRegister.USED);
        return new ArrayList<>(names);
    }

    /** Fires RegisterEvent for every registry on one mod bus (ModLoader.fireRegistration does this for all mod buses). */
    public static void fireRegistration(IEventBus modBus) {
        for (ResourceLocation n : orderedRegistries()) modBus.post(new RegisterEvent(n));
    }
}
