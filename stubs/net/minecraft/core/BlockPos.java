// Stand-in for Minecraft 1.20.1's net.minecraft.core.BlockPos (written from the mod's calls).
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);  // ZERO
    private static final int BITS_XZ = 26, BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1, MASK_Y = (1L << BITS_Y) - 1;
    private static final int Z_OFFSET = BITS_Y, X_OFFSET = BITS_Y + BITS_XZ;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); } // containing
    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); } // containing(Position)

    public static long m_121882_(int x, int y, int z) {  // asLong
        return ((long) x & MASK_XZ) << X_OFFSET | ((long) y & MASK_Y) | ((long) z & MASK_XZ) << Z_OFFSET;
    }
    public static int m_121983_(long p) { return (int) (p << 64 - X_OFFSET - BITS_XZ >> 64 - BITS_XZ); }  // getX
    public static int m_122008_(long p) { return (int) (p << 64 - BITS_Y >> 64 - BITS_Y); }               // getY
    public static int m_122015_(long p) { return (int) (p << 64 - Z_OFFSET - BITS_XZ >> 64 - BITS_XZ); }  // getZ
    public static BlockPos m_122022_(long p) { return new BlockPos(m_121983_(p), m_122008_(p), m_122015_(p)); } // of
    public long m_121878_() { return m_121882_(m_123341_(), m_123342_(), m_123343_()); }  // asLong

    @Override public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz); } // offset
    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }  // offset(Vec3i)
    public BlockPos m_7494_() { return m_5484_(Direction.UP, 1); }       // above
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }  // above(n)
    public BlockPos m_7495_() { return m_5484_(Direction.DOWN, 1); }     // below
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }     // relative
    public BlockPos m_5484_(Direction d, int n) { return n == 0 ? this : new BlockPos(m_123341_() + d.m_122429_() * n, m_123342_() + d.m_122430_() * n, m_123343_() + d.m_122431_() * n); } // relative(d, n)
    public BlockPos m_7949_() { return this; }                           // immutable

}
