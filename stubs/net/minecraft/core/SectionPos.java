// Stand-in for Minecraft 1.20.1's net.minecraft.core.SectionPos (a 16^3 section coordinate).
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) { super(x, y, z); }

    public static SectionPos m_123173_(int x, int y, int z) { return new SectionPos(x, y, z); }                 // of
    public static SectionPos m_123196_(ChunkPos cp, int y) { return new SectionPos(cp.f_45578_, y, cp.f_45579_); } // of(ChunkPos, y)
    public static SectionPos m_123199_(BlockPos p) { return new SectionPos(m_123171_(p.m_123341_()), m_123171_(p.m_123342_()), m_123171_(p.m_123343_())); } // of(BlockPos)
    public static SectionPos m_123218_(long l) { return new SectionPos(m_123213_(l), m_123225_(l), m_123230_(l)); } // of(long)
    public static int m_123171_(int block) { return block >> 4; }       // blockToSectionCoord
    public static int m_175552_(double block) { return (int) Math.floor(block) >> 4; }
    public static int m_123223_(int section) { return section << 4; }   // sectionToBlockCoord
    public static int m_123207_(int block) { return block & 15; }       // sectionRelative
    public static long m_123209_(int x, int y, int z) {                 // asLong
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }
    public static int m_123213_(long l) { return (int) (l << 0 >> 42); }   // x
    public static int m_123225_(long l) { return (int) (l << 44 >> 44); }  // y
    public static int m_123230_(long l) { return (int) (l << 22 >> 42); }  // z
    public long m_123252_() { return m_123209_(x, y, z); }                // asLong
    public int m_123170_() { return x; }  // x
    public int m_123206_() { return y; }  // y
    public int m_123222_() { return z; }  // z
    public int m_123229_() { return x << 4; }  // minBlockX
    public int m_123234_() { return y << 4; }  // minBlockY
    public int m_123239_() { return z << 4; }  // minBlockZ
    public ChunkPos m_123251_() { return new ChunkPos(x, z); }  // chunk
}
