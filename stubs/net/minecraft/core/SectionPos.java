// Stand-in for Minecraft 1.20.1's net.minecraft.core.SectionPos (a 16^3 section coordinate).
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos m_123196_(ChunkPos cp, int y) { return new SectionPos(cp.f_45578_, y, cp.f_45579_); } // of(ChunkPos, y)
}
