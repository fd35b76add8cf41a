// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunkSection (written from the mod's calls).
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states (index y<<8|z<<4|x) plus 4x4x4 biomes. */
public class LevelChunkSection {
    private BlockState[] states;          // null while every block is `single`
    private BlockState single = Blocks.f_50016_.m_49966_();
    private final Holder<Biome>[] biomes;
    private int nonAir;

    @SuppressWarnings("unchecked")
    public LevelChunkSection(Registry<Biome> biomeRegistry) {
        // Biome slots start null; Minecraft starts them as plains.
        biomes = new Holder[64];
    }

    private static int idx(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }

    public BlockState m_62982_(int x, int y, int z) { BlockState[] a = states; return a == null ? single : a[idx(x, y, z)]; }

    /**
     * The lock flag is ignored and calls always synchronize; Minecraft locks only when it is true.
     */
    public synchronized BlockState m_62991_(int x, int y, int z, BlockState s, boolean lock) {
        if (states == null) {
            if (s == single) return s;
            BlockState[] a = new BlockState[4096];
            java.util.Arrays.fill(a, single);
            states = a;
        }
        int i = idx(x, y, z);
        BlockState old = states[i];
        if (!old.m_60795_()) nonAir--;
        if (!s.m_60795_()) nonAir++;
        states[i] = s;
        return old;
    }

    public boolean m_188008_() { return nonAir == 0; }

    public void setBiome(int qx, int qy, int qz, Holder<Biome> b) { biomes[(qy & 3) << 4 | (qz & 3) << 2 | (qx & 3)] = b; }
}
