// Stand-in for Minecraft 1.20.1's net.minecraft.core.BlockPos (written from the mod's calls).
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);  // ZERO
    private static final int BITS_XZ = 26, BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1, MASK_Y = (1L << BITS_Y) - 1;
    private static final int Z_OFFSET = BITS_Y, X_OFFSET = BITS_Y + BITS_XZ;

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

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
    public net.minecraft.world.phys.Vec3 m_252807_() { return net.minecraft.world.phys.Vec3.m_82512_(this); } // getCenter
    public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }  // offset(Vec3i)
    public BlockPos m_121996_(Vec3i v) { return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_()); } // subtract
    public BlockPos m_7494_() { return m_5484_(Direction.UP, 1); }       // above
    public BlockPos m_6630_(int n) { return m_5484_(Direction.UP, n); }  // above(n)
    public BlockPos m_7495_() { return m_5484_(Direction.DOWN, 1); }     // below
    public BlockPos m_6625_(int n) { return m_5484_(Direction.DOWN, n); } // below(n)
    public BlockPos m_122012_() { return m_5484_(Direction.NORTH, 1); }  // north
    public BlockPos m_122013_(int n) { return m_5484_(Direction.NORTH, n); }
    public BlockPos m_122019_() { return m_5484_(Direction.SOUTH, 1); }  // south
    public BlockPos m_122020_(int n) { return m_5484_(Direction.SOUTH, n); }
    public BlockPos m_122024_() { return m_5484_(Direction.WEST, 1); }   // west
    public BlockPos m_122025_(int n) { return m_5484_(Direction.WEST, n); }
    public BlockPos m_122029_() { return m_5484_(Direction.EAST, 1); }   // east
    public BlockPos m_122030_(int n) { return m_5484_(Direction.EAST, n); }
    public BlockPos m_121945_(Direction d) { return m_5484_(d, 1); }     // relative
    public BlockPos m_5484_(Direction d, int n) { return n == 0 ? this : new BlockPos(m_123341_() + d.m_122429_() * n, m_123342_() + d.m_122430_() * n, m_123343_() + d.m_122431_() * n); } // relative(d, n)
    public BlockPos m_7949_() { return this; }                           // immutable
    public MutableBlockPos m_122032_() { return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_()); } // mutable

    /** betweenClosed: every position of the box, reusing one MutableBlockPos as Minecraft does. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        return m_121976_(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_()),
                Math.max(a.m_123341_(), b.m_123341_()), Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
    }

    public static Iterable<BlockPos> m_121976_(int x0, int y0, int z0, int x1, int y1, int z1) {
        int w = x1 - x0 + 1, h = y1 - y0 + 1, d = z1 - z0 + 1;
        long total = (long) w * h * d;
        return () -> new Iterator<>() {
            final MutableBlockPos cur = new MutableBlockPos();
            long index;
            @Override public boolean hasNext() { return index < total; }
            @Override public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                long i = index++;
                int x = (int) (i % w), y = (int) (i / w % h), z = (int) (i / w / h);
                return cur.m_122178_(x0 + x, y0 + y, z0 + z);
            }
        };
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { this(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }

        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }  // set
        public MutableBlockPos m_122169_(double x, double y, double z) { return m_122178_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); } // set(double)
        public MutableBlockPos m_122190_(Vec3i v) { return m_122178_(v.m_123341_(), v.m_123342_(), v.m_123343_()); } // set(Vec3i)
        public MutableBlockPos m_122188_(long p) { return m_122178_(m_121983_(p), m_122008_(p), m_122015_(p)); }   // set(long)
        public MutableBlockPos m_122154_(Vec3i v, int dx, int dy, int dz) { return m_122178_(v.m_123341_() + dx, v.m_123342_() + dy, v.m_123343_() + dz); } // setWithOffset
        public MutableBlockPos m_122159_(Vec3i v, Direction d) { return m_122154_(v, d.m_122429_(), d.m_122430_(), d.m_122431_()); } // setWithOffset(dir)
        public MutableBlockPos m_122173_(Direction d) { return m_122175_(d, 1); }  // move
        public MutableBlockPos m_122175_(Direction d, int n) { return m_122178_(x + d.m_122429_() * n, y + d.m_122430_() * n, z + d.m_122431_() * n); } // move(d, n)
        public MutableBlockPos m_122184_(int dx, int dy, int dz) { return m_122178_(x + dx, y + dy, z + dz); }  // move(dx,dy,dz)
        @Override public MutableBlockPos m_142451_(int x) { this.x = x; return this; }  // setX
        @Override public MutableBlockPos m_142448_(int y) { this.y = y; return this; }  // setY
        @Override public MutableBlockPos m_142443_(int z) { this.z = z; return this; }  // setZ
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }           // immutable
    }
}
