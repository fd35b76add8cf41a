// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ChunkMap (written from the mod's calls).
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Keeps the chunk tags written to it and answers who watches a chunk. Tags are saved per 32x32-chunk region
 * as <dimension folder>/region/r.RX.RZ.mca (a compressed NBT compound "x,z" -> chunk tag, not Anvil) and read
 * back lazily, so deleting a region file forgets its chunks as in the game.
 */
public class ChunkMap {
    final ServerLevel level;
    private final Map<Long, CompoundTag> stored = new ConcurrentHashMap<>();
    private final Set<Long> regionsRead = ConcurrentHashMap.newKeySet();
    public int viewDistance = 10;

    ChunkMap(ServerLevel level) { this.level = level; }

    private Path regionDir() {
        return DimensionType.m_196975_(level.m_46472_(), level.m_7654_().m_129843_(LevelResource.f_78182_)).resolve("region");
    }

    private static long regionKey(int rx, int rz) { return ChunkPos.m_45589_(rx, rz); }

    /** write: stores the tag as this chunk's saved data. */
    public void m_63502_(ChunkPos pos, CompoundTag tag) {
        readRegion(pos.f_45578_ >> 5, pos.f_45579_ >> 5);
        stored.put(pos.m_45588_(), tag);
    }

    /** readChunk: the stored tag, if any. */
    public CompletableFuture<Optional<CompoundTag>> m_223454_(ChunkPos pos) {
        return CompletableFuture.completedFuture(Optional.ofNullable(storedTag(pos)));
    }

    public CompoundTag storedTag(ChunkPos pos) {
        readRegion(pos.f_45578_ >> 5, pos.f_45579_ >> 5);
        return stored.get(pos.m_45588_());
    }

    private synchronized void readRegion(int rx, int rz) {
        if (!regionsRead.add(regionKey(rx, rz))) return;
        File f = regionDir().resolve("r." + rx + "." + rz + ".mca").toFile();
        if (!f.isFile()) return;
        try {
            CompoundTag t = NbtIo.m_128937_(f);
            for (String k : t.m_128431_()) {
                String[] xz = k.split(",");
                stored.putIfAbsent(ChunkPos.m_45589_(Integer.parseInt(xz[0]), Integer.parseInt(xz[1])), t.m_128469_(k));
            }
        } catch (IOException | RuntimeException e) {
            org.slf4j.LoggerFactory.getLogger("ChunkMap").warn("Could not read region file {}", f, e);
        }
    }

    /** Writes every stored tag to its region file. */
    public synchronized void saveAll() {
        Map<Long, CompoundTag> regions = new HashMap<>();
        for (Map.Entry<Long, CompoundTag> e : stored.entrySet()) {
            int x = ChunkPos.m_45592_(e.getKey()), z = ChunkPos.m_45602_(e.getKey());
            regions.computeIfAbsent(regionKey(x >> 5, z >> 5), k -> new CompoundTag()).m_128365_(x + "," + z, e.getValue());
        }
        try {
            Files.createDirectories(regionDir());
            for (Map.Entry<Long, CompoundTag> e : regions.entrySet()) {
                int rx = ChunkPos.m_45592_(e.getKey()), rz = ChunkPos.m_45602_(e.getKey());
                NbtIo.m_128944_(e.getValue(), regionDir().resolve("r." + rx + "." + rz + ".mca").toFile());
            }
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger("ChunkMap").warn("Could not save regions of {}", level, e);
        }
    }

    /** getPlayers: players of this level within view distance of the chunk (onlyOnEdge: exactly at the edge). */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnEdge) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            int d = Math.max(Math.abs((p.m_146903_() >> 4) - pos.f_45578_), Math.abs((p.m_146907_() >> 4) - pos.f_45579_));
            if (onlyOnEdge ? d == viewDistance : d <= viewDistance) out.add(p);
        }
        return out;
    }
}
