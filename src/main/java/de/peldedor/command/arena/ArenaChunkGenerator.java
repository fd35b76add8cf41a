/*
 * Generates the arena dimension. For each chunk it finds the parcel and MapPlan underneath and
 * lets ChunkStamper write the plan's blocks through a ProtoSink with the theme's BlockPalette;
 * chunks without a plan are returned untouched. lookup is shared by the normal fill method and the
 * height query, while buildChunk produces a finished ProtoChunk for callers outside the generation
 * pipeline. Both fill paths add their elapsed time and a count to the static atomic counters, and
 * the remaining generation stages are empty overrides.
 */
package de.peldedor.command.arena;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.peldedor.command.sim.map.ChunkStamper;
import de.peldedor.command.sim.map.MapPlan;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * The generator that fills the arena "dimension". Each parcel's {@link
 * MapPlan} is looked up by world position and stamped into the chunk; chunks
 * outside any map stay empty.
 */
public class ArenaChunkGenerator extends ChunkGenerator {

    /**
     * Only the biome source is serialized; the generator holds no other state, so decoding just
     * rebuilds it around that source.
     */
    public static final Codec<ArenaChunkGenerator> CODEC = RecordCodecBuilder.create(i -> i.group(
            BiomeSource.f_47888_.fieldOf("biome_source").forGetter(g -> g.f_62137_))
            .apply(i, i.stable((Function<BiomeSource, ArenaChunkGenerator>) ArenaChunkGenerator::new)));

    /** Total chunk-fill time (ns) and number of filled chunks. */
    public static final AtomicLong FILL_NANOS = new AtomicLong();
    /**
     * AtomicLong lets concurrent fills add to the totals without locking; FILL_NANOS divided by
     * FILL_COUNT gives the mean time per filled chunk.
     */
    public static final AtomicLong FILL_COUNT = new AtomicLong();

    public ArenaChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    /**
     * The plan of the parcel under the given chunk with the map's origin
     * ({plan, mapX, mapZ}), or null if there is no parcel or plan, or the chunk
     * lies outside the map and its margin.
     */
    static Object[] lookup(int blockX, int blockZ) {
        int parcel = Parcels.at(blockX, blockZ);
        if (parcel < 0)
            return null;
        MapPlan plan = ParcelPlans.get(parcel);
        if (plan == null)
            return null;
        // mx and mz come from Parcels for this parcel and plan size, and they are returned so
        // callers can turn world coordinates into map coordinates.
        int mx = Parcels.mapX(parcel, plan.size);
        int mz = Parcels.mapZ(parcel, plan.size);
        int reach = 64;  // margin around the map that is still filled
        // The chunk is rejected only when its 16-block span misses the map widened by reach on a
        // side. Example: with mx = 1000 the low edge is 936, so the chunk at blockX = 928
        // (covering up to 943) is kept, while the one at 912 (reaching only 927) is dropped. On
        // the high side, with size 256, blockX up to 1320 is kept.
        if (blockX + 15 < mx - reach || blockZ + 15 < mz - reach
                || blockX > mx + plan.size + reach || blockZ > mz + plan.size + reach)
            return null;
        // Packed into an Object[] so one call returns the plan and both origin coordinates;
        // callers cast l[0] to MapPlan and l[1] and l[2] to int.
        return new Object[]{plan, mx, mz};
    }

    /**
     * Builds a finished chunk straight from a plan, outside the normal
     * generation pipeline.
     */
    public static ProtoChunk buildChunk(ServerLevel level, MapPlan plan, int parcel, ChunkPos cp) {
        long t0 = System.nanoTime();
        Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
        ProtoChunk pc = new ProtoChunk(cp, UpgradeData.f_63320_, level, biomes, null);
        ServerChunkCache source = level.m_7726_();
        pc.m_183442_(source.m_8481_().m_62218_(), source.m_214994_().m_224579_());
        int mx = Parcels.mapX(parcel, plan.size);
        int mz = Parcels.mapZ(parcel, plan.size);
        int x0 = cp.m_45604_();
        int z0 = cp.m_45605_();
        // The offsets x0 - mx and z0 - mz turn the chunk's world corner into map coordinates, and
        // the 16 by 16 area is the whole chunk. Unlike the generation path, no margin check from
        // lookup is made, so the caller decides which parcel and chunk to build.
        ChunkStamper.fillArea(plan, x0 - mx, z0 - mz, 16, 16,
                new ProtoSink(pc, BlockPalette.of(plan.theme), mx, mz));
        Heightmap.m_64256_(pc, ChunkStatus.f_62326_.m_62500_());
        pc.m_7150_(ChunkStatus.f_62326_);
        FILL_NANOS.addAndGet(System.nanoTime() - t0);
        FILL_COUNT.incrementAndGet();
        return pc;
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender,
                                                    RandomState random,
                                                    StructureManager structureManager,
                                                    ChunkAccess chunk) {
        // The chunk corner in block coordinates, which is what lookup and the stamping offsets
        // expect.
        int x0 = chunk.m_7697_().m_45604_();
        int z0 = chunk.m_7697_().m_45605_();
        long t0 = System.nanoTime();
        // Timing starts before lookup, so filled chunks include the lookup cost, while skipped
        // chunks leave both counters unchanged.
        Object[] l = lookup(x0, z0);
        if (l != null) {
            MapPlan plan = (MapPlan) l[0];
            int mx = (int) l[1], mz = (int) l[2];
            ProtoSink sink = new ProtoSink(chunk, BlockPalette.of(plan.theme), mx, mz);
            ChunkStamper.fillArea(plan, x0 - mx, z0 - mz, 16, 16, sink);
            Heightmap.m_64256_(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG,
                    Heightmap.Types.WORLD_SURFACE_WG));
            FILL_NANOS.addAndGet(System.nanoTime() - t0);
            FILL_COUNT.incrementAndGet();
        }
        // The work runs synchronously on the calling thread and is returned as an already
        // completed future; the executor argument is not used.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * This and the following void overrides are empty, so those stages leave the stamped blocks as
     * they are.
     */
    @Override
    public void m_213679_(WorldGenRegion level, long seed, RandomState random, BiomeManager biomes,
                          StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public void m_214194_(WorldGenRegion level, StructureManager structures, RandomState random,
                          ChunkAccess chunk) {
    }

    @Override
    public void m_6929_(WorldGenRegion level) {
    }

    @Override
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }

    @Override
    public void m_255037_(RegistryAccess registryAccess, ChunkGeneratorStructureState state,
                          StructureManager structures, ChunkAccess chunk,
                          StructureTemplateManager templates) {
    }

    @Override
    public void m_223076_(WorldGenLevel level, StructureManager structures, ChunkAccess chunk) {
    }

    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> m_223133_(Holder<Biome> biome,
                                                                      StructureManager structures,
                                                                      MobCategory category,
                                                                      BlockPos pos) {
        return WeightedRandomList.m_146332_();
    }

    @Override public int m_6331_() { return 256; }
    @Override public int m_6337_() { return 63; }
    @Override public int m_142062_() { return 0; }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level,
                         RandomState random) {
        // x & ~15 rounds down to the chunk corner that lookup expects, negatives included: x = -5
        // gives -16. Outside any map, plan or map bounds, the method returns level.m_141937_().
        Object[] l = lookup(x & ~15, z & ~15);
        if (l == null)
            return level.m_141937_();
        MapPlan plan = (MapPlan) l[0];
        int lx = x - (int) l[1], lz = z - (int) l[2];
        if (!plan.in(lx, lz))
            return level.m_141937_();
        int h = plan.height[plan.idx(lx, lz)];
        // A stored height of Short.MIN_VALUE is treated like an empty column and returns
        // level.m_141937_(); any other height h returns h + 1, so h = 70 gives 71.
        return h == Short.MIN_VALUE ? level.m_141937_() : h + 1;
    }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        // Builds a column of level.m_141928_() entries, all the default state of Blocks.f_50016_,
        // starting at level.m_141937_(); it ignores x, z and the plan.
        BlockState[] col = new BlockState[level.m_141928_()];
        Arrays.fill(col, Blocks.f_50016_.m_49966_());
        return new NoiseColumn(level.m_141937_(), col);
    }

    @Override
    public void m_213600_(List<String> info, RandomState random, BlockPos pos) {
        int parcel = Parcels.at(pos.m_123341_(), pos.m_123343_());
        // Uses only peek, so the line shows terrain id and size only when peek returns a plan;
        // outside parcels it prints the negative index from Parcels.at.
        MapPlan plan = parcel < 0 ? null : ParcelPlans.peek(parcel);
        info.add("[RKD] Arena parcel " + parcel
                + (plan == null ? "" : " " + plan.options.terrain.id() + " " + plan.size));
    }
}
