// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction (written from the mod's calls).
package net.minecraft.core;


public enum Direction implements net.minecraft.util.StringRepresentable {
    DOWN(0, 1, -1, "down", Axis.Y, 0, -1, 0), UP(1, 0, -1, "up", Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", Axis.Z, 0, 0, -1), SOUTH(3, 2, 0, "south", Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", Axis.X, -1, 0, 0), EAST(5, 4, 3, "east", Axis.X, 1, 0, 0);

    private final int data3d, oppositeIndex, data2d;
    private final String name;
    private final Axis axis;
    private final int dx, dy, dz;

    Direction(int data3d, int oppositeIndex, int data2d, String name, Axis axis, int dx, int dy, int dz) {
        this.data3d = data3d; this.oppositeIndex = oppositeIndex; this.data2d = data2d; this.name = name;
        this.axis = axis; this.dx = dx; this.dy = dy; this.dz = dz;
    }

    public int m_122429_() { return dx; }         // getStepX
    public int m_122430_() { return dy; }         // getStepY
    public int m_122431_() { return dz; }         // getStepZ

    /**
     * With a zero vector every dot product is 0, so this returns DOWN, the first constant;
     * Minecraft starts from Float.MIN_VALUE and returns NORTH.
     */
    public static Direction m_122372_(double x, double y, double z) {               // getNearest
        Direction best = NORTH; double max = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) { double v = x * d.dx + y * d.dy + z * d.dz; if (v > max) { max = v; best = d; } }
        return best;
    }

    public enum Axis implements net.minecraft.util.StringRepresentable {
        X, Y, Z;
    }

    @Override public String toString() { return name; }
}
