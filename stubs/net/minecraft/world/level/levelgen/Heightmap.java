// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Heightmap (written from the mod's calls).
package net.minecraft.world.level.levelgen;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Per column of a chunk: one above the highest block matching the type (min build height if none). */
public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    /**
     * Plain ints; Minecraft packs heights into a BitStorage.
     */
    private final int[] data = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(data, chunk.m_141937_());
    }

    public static void m_64256_(ChunkAccess chunk, Set<Types> types) {
        int minY = chunk.m_141937_(), top = chunk.m_151558_() - 1;
        List<Heightmap> maps = new ArrayList<>();
        for (Types t : types) { Heightmap h = chunk.m_6005_(t); Arrays.fill(h.data, minY); maps.add(h); }
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++) {
                int left = maps.size();
                boolean[] done = new boolean[maps.size()];
                for (int y = top; y >= minY && left > 0; y--) {
                    BlockState s = chunk.m_183278_(chunk.m_151564_(y)).m_62982_(x, y & 15, z);
                    if (s.m_60795_()) continue;
                    for (int i = 0; i < maps.size(); i++)
                        if (!done[i] && maps.get(i).type.f_64274_.test(s)) {
                            maps.get(i).data[x + z * 16] = y + 1;
                            done[i] = true;
                            left--;
                        }
                }
            }
    }

    /** Keeps the column right after a block change; returns whether it changed. */
    public boolean m_64249_(int x, int y, int z, BlockState s) {
        int i = (x & 15) + (z & 15) * 16, cur = data[i];
        if (y <= cur - 2) return false;
        if (type.f_64274_.test(s)) {
            if (y >= cur) { data[i] = y + 1; return true; }
        } else if (cur - 1 == y) {
            for (int yy = y - 1; yy >= chunk.m_141937_(); yy--) {
                BlockState b = chunk.m_183278_(chunk.m_151564_(yy)).m_62982_(x & 15, yy & 15, z & 15);
                if (type.f_64274_.test(b)) { data[i] = yy + 1; return true; }
            }
            data[i] = chunk.m_141937_();
            return true;
        }
        return false;
    }

    public int m_64242_(int x, int z) { return data[(x & 15) + (z & 15) * 16]; }

    private static boolean blocksMotion(BlockState s) { return s.m_60734_().properties().hasCollision && !s.m_60795_(); }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(Heightmap::blocksMotion),
        OCEAN_FLOOR(Heightmap::blocksMotion),
        MOTION_BLOCKING(s -> blocksMotion(s) || !s.m_60819_().m_76178_()),
        /**
         * Spots leaves by an id ending in _leaves; Minecraft tests for a LeavesBlock.
         */
        MOTION_BLOCKING_NO_LEAVES(s -> (blocksMotion(s) || !s.m_60819_().m_76178_()) && !s.m_60734_().id().endsWith("_leaves"));

        public final Predicate<BlockState> f_64274_;
        Types(Predicate<BlockState> p) { f_64274_ = p; }
    }
}
