// Stand-in for Minecraft 1.20.1's net.minecraft.core.Vec3i (written from the mod's calls).
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i f_123288_ = new Vec3i(0, 0, 0);  // ZERO
    protected int x, y, z;

    public Vec3i(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int m_123341_() { return x; }  // getX
    public int m_123342_() { return y; }  // getY
    public int m_123343_() { return z; }  // getZ
    protected Vec3i m_142451_(int x) { this.x = x; return this; }  // setX
    protected Vec3i m_142448_(int y) { this.y = y; return this; }  // setY
    protected Vec3i m_142443_(int z) { this.z = z; return this; }  // setZ

    public Vec3i m_7918_(int dx, int dy, int dz) { return new Vec3i(x + dx, y + dy, z + dz); }  // offset
    public double m_123331_(Vec3i o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return dx * dx + dy * dy + dz * dz; } // distSqr
    public double m_203193_(net.minecraft.core.Position p) {  // distToCenterSqr(Position)
        double dx = x + 0.5 - p.m_7096_(), dy = y + 0.5 - p.m_7098_(), dz = z + 0.5 - p.m_7094_();
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_203198_(double px, double py, double pz) { double dx = x + 0.5 - px, dy = y + 0.5 - py, dz = z + 0.5 - pz; return dx * dx + dy * dy + dz * dz; } // distToCenterSqr
    public double m_203202_(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; } // distToLowCornerSqr
    public boolean m_123314_(Vec3i o, double d) { return m_123331_(o) < d * d; }  // closerThan
    public int m_123333_(Vec3i o) { return Math.abs(o.x - x) + Math.abs(o.y - y) + Math.abs(o.z - z); } // distManhattan
    public int m_123304_(Direction.Axis a) { return a == Direction.Axis.X ? x : a == Direction.Axis.Y ? y : z; } // get(Axis)

    @Override public boolean equals(Object o) { return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public int compareTo(Vec3i o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    @Override public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
    public String m_123344_() { return x + ", " + y + ", " + z; }  // toShortString
}
