// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries: one shared Registry per name.
package net.minecraft.core.registries;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    private static final Map<ResourceLocation, Registry<?>> ALL = new ConcurrentHashMap<>();

    /** The ONE registry for a registry name ("minecraft:item", "minecraft:worldgen/biome", ...), created empty on first ask. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceLocation name) {
        // Any name yields a registry, made empty on first request; Minecraft's built-in set is
        // fixed at bootstrap.
        return (Registry<T>) ALL.computeIfAbsent(name, n -> {
            ResourceKey<Registry<T>> key = ResourceKey.m_135788_(n);
            String path = n.m_135815_();
            // Only block and item registries get a default entry here, whatever their namespace;
            // Minecraft also gives defaults to others, such as entity types and fluids.
            ResourceLocation def = path.equals("block") || path.equals("item") ? new ResourceLocation("minecraft", "air") : null;
            return new Registry<>(key, def);
        });
    }

    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) { return registry(key.m_135782_()); }

    /** All registries made so far (name -> registry). */
    public static Map<ResourceLocation, Registry<?>> all() { return ALL; }

    public static final Registry<Block> f_256975_ = registry(Registries.f_256747_);                          // BLOCK
    public static final Registry<Item> f_257033_ = registry(Registries.f_256913_);                           // ITEM
    public static final Registry<BlockEntityType<?>> f_257049_ = registry(Registries.f_256922_);             // BLOCK_ENTITY_TYPE
    public static final Registry<ParticleType<?>> f_257034_ = registry(Registries.f_256890_);                // PARTICLE_TYPE
    public static final Registry<SoundEvent> f_256894_ = registry(Registries.f_256840_);                     // SOUND_EVENT
    public static final Registry<Codec<? extends ChunkGenerator>> f_256914_ = registry(Registries.f_256783_); // CHUNK_GENERATOR
    public static final Registry<Codec<? extends BiomeSource>> f_256971_ = registry(Registries.f_256826_);    // BIOME_SOURCE
}
