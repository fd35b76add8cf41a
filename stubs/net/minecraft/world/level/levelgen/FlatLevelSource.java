// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.FlatLevelSource: the overworld's flat stone floor.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.blending.Blender;

/** Bedrock at the bottom, stone up to y=63, air from y=64. */
public class FlatLevelSource extends ChunkGenerator {
    public static final int SURFACE = 64;

    public FlatLevelSource(Holder<Biome> biome) { super(new FixedBiomeSource(biome)); }

    /**
     * Encodes no settings and decodes to this same instance; Minecraft's codec carries the flat
     * layer settings.
     */
    @Override protected Codec<? extends ChunkGenerator> m_6909_() { return Codec.unit(this); }

    private BlockState at(int y, int minY) {
        if (y == minY) return Blocks.f_50752_.m_49966_();
        return y < SURFACE ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor ex, Blender b, RandomState r, StructureManager s, ChunkAccess chunk) {
        int minY = chunk.m_141937_();
        for (int y = minY; y < SURFACE && y < chunk.m_151558_(); y++) {
            LevelChunkSection sec = chunk.m_183278_(chunk.m_151564_(y));
            BlockState st = at(y, minY);
            for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) sec.m_62991_(x, y & 15, z, st, false);
        }
        Heightmap.m_64256_(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
        return CompletableFuture.completedFuture(chunk);
    }

    @Override public int m_6337_() { return SURFACE - 1; }
    /**
     * Always 64; Minecraft finds the top layer matching the heightmap type.
     */
    @Override public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) { return SURFACE; }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] col = new BlockState[level.m_141928_()];
        for (int i = 0; i < col.length; i++) col[i] = at(level.m_141937_() + i, level.m_141937_());
        return new NoiseColumn(level.m_141937_(), col);
    }
}
