// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGenerator (written from the mod's calls).
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
    /** Dispatches on "type" through the chunk-generator codec registry (filled by the mod's DeferredRegister). */
    public static final Codec<ChunkGenerator> f_62136_ = BuiltInRegistries.f_256914_.m_194605_()
            .dispatchStable(ChunkGenerator::m_6909_, Function.identity());

    protected final BiomeSource f_62137_;

    public ChunkGenerator(BiomeSource biomeSource) { this.f_62137_ = biomeSource; }

    protected abstract Codec<? extends ChunkGenerator> m_6909_();

    public BiomeSource m_62218_() { return f_62137_; }

    public abstract CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random,
                                                             StructureManager structures, ChunkAccess chunk);

    public void m_213679_(WorldGenRegion level, long seed, RandomState random, BiomeManager biomes,
                          StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {}
    public void m_214194_(WorldGenRegion level, StructureManager structures, RandomState random, ChunkAccess chunk) {}
    public void m_6929_(WorldGenRegion level) {}
    /**
     * Empty here, as are the next two; Minecraft uses these to place biome features, start
     * structures and record structure references.
     */
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {}
    public void m_255037_(RegistryAccess access, ChunkGeneratorStructureState state, StructureManager structures,
                          ChunkAccess chunk, StructureTemplateManager templates) {}
    public void m_223076_(WorldGenLevel level, StructureManager structures, ChunkAccess chunk) {}
    public WeightedRandomList<MobSpawnSettings.SpawnerData> m_223133_(Holder<Biome> biome, StructureManager structures,
                                                                      MobCategory category, BlockPos pos) {
        // Always empty; Minecraft returns a structure's spawn override or the biome's spawns for
        // the category.
        return WeightedRandomList.m_146332_();
    }
    /**
     * Fixed values here and in the next two; Minecraft's ChunkGenerator leaves depth, sea level
     * and min Y abstract.
     */
    public int m_6331_() { return 384; }
    public int m_6337_() { return 63; }
    public int m_142062_() { return -64; }
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random);
    public void m_213600_(List<String> info, RandomState random, BlockPos pos) {}
}
