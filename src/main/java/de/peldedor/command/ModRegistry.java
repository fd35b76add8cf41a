/*
 * Registers the mod's game content with Forge: the arena chunk generator codec and biome source
 * codec, both under the name "arena", and one item, the engineer tool. The engineer tool is also
 * offered in a single creative tab. Entries are queued on three DeferredRegisters and take effect
 * once register(IEventBus) attaches them to the mod bus.
 */
package de.peldedor.command;

import com.mojang.serialization.Codec;

import de.peldedor.command.arena.ArenaBiomeSource;
import de.peldedor.command.arena.ArenaChunkGenerator;
import de.peldedor.command.item.EngineerToolItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRegistry {

    private static final DeferredRegister<Codec<? extends ChunkGenerator>> GENERATORS =
            DeferredRegister.create(Registries.f_256783_, RkdCommand.MOD_ID);
    private static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.f_256826_, RkdCommand.MOD_ID);
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, RkdCommand.MOD_ID);

    /**
     * Queued while the class initializes, which happens on the first ModRegistry.register call, so
     * it is already in ITEMS before ITEMS.register(bus). The RegistryObject resolves to the item
     * only after Forge runs registration.
     */
    public static final RegistryObject<Item> ENGINEER_TOOL =
            ITEMS.register("engineer_tool",
                    () -> new EngineerToolItem(
                            new Item.Properties().m_41487_(1).m_41503_(512)));

    private ModRegistry() {}

    static void register(IEventBus bus) {
        GENERATORS.register("arena", () -> ArenaChunkGenerator.CODEC);
        BIOME_SOURCES.register("arena", () -> ArenaBiomeSource.CODEC);
        GENERATORS.register(bus);
        BIOME_SOURCES.register(bus);
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent e) -> {
            if (e.getTabKey() == CreativeModeTabs.f_256869_)
                e.accept(ENGINEER_TOOL);
        });
    }
}
