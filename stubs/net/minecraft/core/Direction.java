// Stand-in for Minecraft 1.20.1's net.minecraft.core.Direction (written from the mod's calls).
package net.minecraft.core;

import java.util.Locale;
import net.minecraft.util.RandomSource;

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

    public int m_122411_() { return data3d; }     // get3DDataValue
    public int m_122416_() { return data2d; }     // get2DDataValue
    public Direction m_122424_() { return values()[oppositeIndex]; }  // getOpposite
    public int m_122429_() { return dx; }         // getStepX
    public int m_122430_() { return dy; }         // getStepY
    public int m_122431_() { return dz; }         // getStepZ
    public Vec3i m_122436_() { return new Vec3i(dx, dy, dz); }  // getNormal
    public Axis m_122434_() { return axis; }      // getAxis
    public String m_122433_() { return name; }    // getName
    @Override public String m_7912_() { return name; }      // getSerializedName
    public float m_122435_() { return (data2d & 3) * 90; }  // toYRot

    public Direction m_122427_() {  // getClockWise (around Y)
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }
    public Direction m_122428_() {  // getCounterClockWise
        return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH; default -> throw new IllegalStateException("Unable to get CCW facing of " + this); };
    }

    public static Direction m_122376_(int i) { return values()[Math.abs(i % 6)]; }  // from3DDataValue
    public static Direction m_122407_(int i) {                                     // from2DDataValue
        return switch (Math.abs(i % 4)) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }
    public static Direction m_122364_(double yRot) { return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3); }  // fromYRot
    public static Direction m_122402_(String name) {                                // byName
        for (Direction d : values()) if (d.name.equals(name)) return d;
        return null;
    }
    public static Direction m_122372_(double x, double y, double z) {               // getNearest
        Direction best = NORTH; double max = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) { double v = x * d.dx + y * d.dy + z * d.dz; if (v > max) { max = v; best = d; } }
        return best;
    }

    public static class Plane implements Iterable<Direction> {
        public static final Plane HORIZONTAL = new Plane(new Direction[]{NORTH, EAST, SOUTH, WEST});
        public static final Plane VERTICAL = new Plane(new Direction[]{UP, DOWN});
        private final Direction[] faces;
        Plane(Direction[] faces) { this.faces = faces; }
        public Direction m_235690_(RandomSource r) { return faces[r.m_188503_(faces.length)]; }  // getRandomDirection
        public java.util.stream.Stream<Direction> m_122557_() { return java.util.Arrays.stream(faces); }  // stream
        @Override public java.util.Iterator<Direction> iterator() { return java.util.Arrays.asList(faces).iterator(); }
    }

    public enum Axis implements net.minecraft.util.StringRepresentable {
        X, Y, Z;
        public boolean m_122478_() { return this != Y; }  // isHorizontal
        public boolean m_122479_() { return this == Y; }  // isVertical
        public String m_122477_() { return name().toLowerCase(Locale.ROOT); }  // getName
        @Override public String m_7912_() { return m_122477_(); }
    }

    @Override public String toString() { return name; }
}
