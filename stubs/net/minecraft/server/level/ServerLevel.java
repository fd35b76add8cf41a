// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerLevel (written from the mod's calls).
package net.minecraft.server.level;

import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

/** A server level: chunks in memory (ServerChunkCache), entities ticked each tick. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final long seed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> key, DimensionType type, ChunkGenerator generator, long seed) {
        super(key, type, false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator, seed);
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerChunkCache m_7726_() { return chunkSource; }
    @Override public long m_7328_() { return seed; }
    @Override public LevelChunk m_6325_(int cx, int cz) { return chunkSource.chunk(cx, cz); }

    @SuppressWarnings("unchecked")
    @Override public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) (List<?>) playerList; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> List<? extends T> m_143280_(EntityType<T> type, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities))
            if (e.m_6095_() == type && !e.m_213877_() && filter.test((T) e)) out.add((T) e);
        return out;
    }

    /** sendParticles: no client rendering in the stand-in; returns how many would be sent. */
    public <T extends ParticleOptions> int m_8767_(T p, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // The game returns how many players the particles were sent to, not the particle count.
        return count;
    }

    /** One level tick: time, then every entity's levelTick(), then removed entities are dropped. */
    public void m_8793_(BooleanSupplier haveTime) {
        gameTime++;
        // Day time advances every tick here; in the game it advances only while the daylight cycle
        // game rule is on.
        dayTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_()) continue;
            try {
                e.levelTick();
            } catch (RuntimeException ex) {
                org.slf4j.LoggerFactory.getLogger("ServerLevel").error("Entity tick failed: " + e, ex);
            }
        }
        for (Entity e : new ArrayList<>(entities)) if (e.m_213877_()) removeEntityStub(e);
    }

    /** save: chunks to the world folder (region files of the stand-in). */
    public void m_8643_(Object progress, boolean flush, boolean skip) { chunkSource.m_8419_(flush); }

    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
