package de.peldedor.command.sim.map;

/**
 * A carved straight passage. The interior is one contiguous air space with a floor walkway and a
 * lined shell; {@link #endA}/{@link #endB} give the cells just past either tip.
 */
public final class Tunnel extends Feature {

    public final int id;
    public final boolean alongX;        // long axis runs along x (else along z)
    public final int c;                 // cross-axis centreline
    public final int s0, s1;            // the open span walked by the tunnel (s0=endA side, s1=endB side)
    public final int floorY;
    public final int hw;                // half-width of the open area (clear width = 2*hw+1)
    public final int clearHeight;       // open blocks above the floor before the ceiling
    public int allowedMask;

    public Tunnel(int id, boolean alongX, int c, int s0, int s1, int floorY, int hw, int clearHeight) {
        this.id = id;
        this.alongX = alongX;
        this.c = c;
        // The ends are normalised so s0 <= s1 whatever the argument order.
        this.s0 = Math.min(s0, s1);
        this.s1 = Math.max(s0, s1);
        this.floorY = floorY;
        this.hw = hw;
        this.clearHeight = clearHeight;
        this.layer = L_CARVE;
        // Bounds include the wall cells at ±(hw+1) across the axis. Along the axis they stop at
        // the span.
        int h = hw + 1;
        if (alongX) bounds(this.s0, c - h, this.s1, c + h);
        else bounds(c - h, this.s0, c + h, this.s1);
    }

    public int clearWidth() {
        return 2 * hw + 1;
    }

    public int length() {
        return s1 - s0 + 1;
    }

    /** The cell just outside end A (the low-coordinate tip). */
    public int[] endA() {
        return endA(0);
    }

    /** The cell just outside end B (the high-coordinate tip). */
    public int[] endB() {
        return endB(0);
    }

    /** The cell {@code back} steps past end A. */
    public int[] endA(int back) {
        // Tips lie on the centreline one cell before s0 (or after s1), plus back further cells.
        return alongX ? new int[]{s0 - 1 - back, c} : new int[]{c, s0 - 1 - back};
    }

    /** The cell {@code back} steps past end B. */
    public int[] endB(int back) {
        return alongX ? new int[]{s1 + 1 + back, c} : new int[]{c, s1 + 1 + back};
    }

    @Override
    public void stamp(MapPlan plan, VoxelSink sink) {
        // top is the ceiling row. Example: floorY 10 and clearHeight 3 give air at 11..13 and the
        // ceiling at 14.
        int top = floorY + clearHeight + 1;
        for (int s = s0; s <= s1; s++) {
            for (int t = -hw - 1; t <= hw + 1; t++) {
                int x = alongX ? s : c + t;
                int z = alongX ? c + t : s;
                boolean wall = Math.abs(t) == hw + 1;
                // Every cell of the shell and interior is written with set, so the tunnel cuts
                // through existing terrain.
                for (int y = floorY; y <= top; y++) {
                    if (wall || y == top) {
                        // Wall lamps sit three above the floor at s0+4, s0+12 and so on. They need
                        // clearHeight of at least 2 to fall within the written rows.
                        boolean lamp = wall && y == floorY + 3 && (s - s0) % 8 == 4;
                        sink.set(x, y, z, lamp ? BlockKind.LAMP : BlockKind.TUNNEL_LINING);
                    } else if (y == floorY) {
                        sink.set(x, y, z, BlockKind.TUNNEL_FLOOR);
                    } else {
                        sink.set(x, y, z, BlockKind.AIR);
                    }
                }
            }
        }
    }
}
