// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache (written from the mod's calls).
package net.minecraft.server.level;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.lighting.LevelLightEngine;

/**
 * The loaded chunks of a ServerLevel (all kept in memory). A chunk not loaded is read from the ChunkMap's
 * stored tag if there is one, else made by the level's generator.
 */
public class ServerChunkCache extends ChunkSource {
    public final ChunkMap f_8325_;
    final ServerLevel f_8329_;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    private final Map<TicketType<?>, Map<Object, Integer>> tickets = new HashMap<>();
    private final StructureManager structures = new StructureManager();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, long seed) {
        this.f_8329_ = level;
        this.generator = generator;
        this.randomState = new RandomState(seed);
        this.f_8325_ = new ChunkMap(level);
    }

    public ChunkGenerator m_8481_() { return generator; }
    public RandomState m_214994_() { return randomState; }
    @Override public LevelLightEngine m_7827_() { return lightEngine; }

    @Override public LevelChunk m_7131_(int x, int z) { return chunks.get(ChunkPos.m_45589_(x, z)); }

    @Override
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) {
        LevelChunk c = chunks.get(ChunkPos.m_45589_(x, z));
        // The requested status is ignored: a loaded or newly made chunk is always a full
        // LevelChunk, whereas the game can hand back a chunk at a lower status.
        if (c != null || !load) return c;
        return load(x, z);
    }

    public LevelChunk chunk(int x, int z) {
        LevelChunk c = chunks.get(ChunkPos.m_45589_(x, z));
        return c != null ? c : load(x, z);
    }

    private synchronized LevelChunk load(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        LevelChunk c = chunks.get(key);
        if (c != null) return c;
        ChunkPos pos = new ChunkPos(x, z);
        CompoundTag tag = f_8325_.storedTag(pos);
        ProtoChunk proto = tag != null ? ChunkSerializer.read(f_8329_, pos, tag) : generate(pos);
        c = new LevelChunk(f_8329_, proto);
        chunks.put(key, c);
        return c;
    }

    private ProtoChunk generate(ChunkPos pos) {
        Registry<Biome> biomes = f_8329_.m_9598_().m_175515_(Registries.f_256952_);
        ProtoChunk pc = new ProtoChunk(pos, UpgradeData.f_63320_, f_8329_, biomes, null);
        pc.m_183442_(generator.m_62218_(), randomState.m_224579_());
        pc.m_7150_(ChunkStatus.f_62317_);
        generator.m_213974_(Runnable::run, Blender.m_190153_(), randomState, structures, pc).join();
        pc.m_7150_(ChunkStatus.f_62318_);
        WorldGenRegion region = new WorldGenRegion(f_8329_, pc);
        generator.m_214194_(region, structures, randomState, pc);
        generator.m_213679_(region, f_8329_.m_7328_(), randomState, new BiomeManager(f_8329_.m_7328_()), structures, pc, GenerationStep.Carving.AIR);
        generator.m_213609_(region, pc, structures);
        Heightmap.m_64256_(pc, ChunkStatus.f_62326_.m_62500_());
        pc.m_7150_(ChunkStatus.f_62326_);
        generator.m_6929_(region);
        return pc;
    }

    /** save: every loaded chunk into the ChunkMap, then the region files. */
    public void m_8419_(boolean flush) {
        for (LevelChunk c : chunks.values()) f_8325_.m_63502_(c.m_7697_(), ChunkSerializer.m_63454_(f_8329_, c));
        f_8325_.saveAll();
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        // Tickets are only recorded, keyed by type and value with the position ignored, and never
        // load or keep chunks; in the game a ticket drives chunk loading around its position.
        tickets.computeIfAbsent(type, t -> new HashMap<>()).put(value, distance);
    }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        Map<Object, Integer> m = tickets.get(type);
        if (m != null) m.remove(value);
    }

}
