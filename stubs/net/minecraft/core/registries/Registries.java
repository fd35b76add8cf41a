// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.Registries (registry keys).
package net.minecraft.core.registries;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class Registries {
    private Registries() {}
    private static <T> ResourceKey<Registry<T>> key(String name) { return ResourceKey.m_135788_(new ResourceLocation(name)); }

    public static final ResourceKey<Registry<Block>> f_256747_ = key("block");                              // BLOCK
    public static final ResourceKey<Registry<Item>> f_256913_ = key("item");                                // ITEM
    public static final ResourceKey<Registry<BlockEntityType<?>>> f_256922_ = key("block_entity_type");     // BLOCK_ENTITY_TYPE
    public static final ResourceKey<Registry<ParticleType<?>>> f_256890_ = key("particle_type");            // PARTICLE_TYPE
    public static final ResourceKey<Registry<SoundEvent>> f_256840_ = key("sound_event");                   // SOUND_EVENT
    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");                          // DIMENSION
    public static final ResourceKey<Registry<Biome>> f_256952_ = key("worldgen/biome");                     // BIOME
    public static final ResourceKey<Registry<Codec<? extends ChunkGenerator>>> f_256783_ = key("worldgen/chunk_generator"); // CHUNK_GENERATOR
    public static final ResourceKey<Registry<Codec<? extends BiomeSource>>> f_256826_ = key("worldgen/biome_source");       // BIOME_SOURCE
}
