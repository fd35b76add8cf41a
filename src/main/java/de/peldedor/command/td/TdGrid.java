package de.peldedor.command.td;

import java.util.Arrays;

/**
 * The shared play field: a {@code w×h} grid of kinds plus room for towers
 * occupying cells. Cell-indexed {@code y*w + x}.
 *
 * <p>Placement checks include a <b>flood-fill reachability gate</b>:
 * after speculatively treating a region as blocked we confirm every spawn can
 * still reach a goal and that no live creep is stranded. Occupancy changes
 * bump {@link #version}.
 */
public final class TdGrid {
    /**
     * VOID is 0, so a freshly allocated kinds array is all void.
     */
    public static final byte VOID = 0, PATH = 1, BUILD = 2, TOWER_ONLY = 3, WATER = 4, OBSTACLE = 5;

    /** Creeps walk on PATH and BUILD; towers stand on BUILD and TOWER_ONLY. */
    public static boolean walkableKind(byte k){return k==PATH||k==BUILD;}
    public static boolean buildableKind(byte k){return k==BUILD||k==TOWER_ONLY;}

    public final int w, h;
    public final byte[] kind;
    /** Occupying entity id per cell; −1 = free. */
    public final int[] occ;
    public final int[][] spawns;
    public final int[] exits;
    /** Bumped on every occupy/free — lets consumers cache-by-version. */
    public int version;

    /**
     * These scratch buffers are reused by every flood on this grid, so two floods on one grid must
     * not overlap.
     */
    private final int[] queue, mark;
    private int markGen;

    public TdGrid(int w, int h, byte[] kind, int[][] spawns, int[] exits) {
        this.w = w; this.h = h; this.kind = kind;
        this.occ = new int[w * h];
        Arrays.fill(occ, -1);
        this.spawns = spawns; this.exits = exits;
        this.queue = new int[w * h];
        this.mark = new int[w * h];
    }

    public boolean in(int x, int y) { return x >= 0 && y >= 0 && x < w && y < h; }

    /** Cell walkable for pathing (a path or build cell with nothing on it). */
    public boolean walkable(int i) { return walkableKind(kind[i]) && occ[i] < 0; }

    /** Bounds-checked {@link #walkable}. */
    public boolean walkable(int x, int y) { return in(x, y) && walkable(y * w + x); }

    /** Result of a placement check. */
    public enum Check { OK, OUTSIDE, NOT_BUILDABLE, OCCUPIED, CREEP_IN_WAY, BLOCKS_PATH }

    /** Occupancy and map checks only, no flood fill, no creeps. */
    public Check checkFootprint(int x, int y, int size) {
        for (int dy = 0; dy < size; dy++) for (int dx = 0; dx < size; dx++) {
            int cx = x + dx, cy = y + dy;
            if (!in(cx, cy)) return Check.OUTSIDE;
            int i = cy * w + cx;
            if (!buildableKind(kind[i])) return Check.NOT_BUILDABLE;   // TOWER_ONLY accepts towers too
            if (occ[i] >= 0) return Check.OCCUPIED;
        }
        return Check.OK;
    }

    /** Whether a tower of {@code size} may stand at {@code (x,y)} w.r.t. the
     * {@code creepCells} (flat {@code y*w+x} cell indices of live creeps).
     * Runs the O(w·h) flood fill. */
    public Check check(int x, int y, int size, int[] creepCells, int creepCount) {
        Check c = checkFootprint(x, y, size);
        if (c != Check.OK) return c;

        // A creep standing inside the footprint refuses the placement before any flood runs.
        for (int k = 0; k < creepCount; k++) {
            int i = creepCells[k];
            int cx = i % w, cy = i / w;
            if (cx >= x && cx < x + size && cy >= y && cy < y + size) return Check.CREEP_IN_WAY;
        }

        // connectivity: speculatively block, flood from exits.
        for (int dy = 0; dy < size; dy++) for (int dx = 0; dx < size; dx++)
            occ[(y + dy) * w + x + dx] = Integer.MAX_VALUE;       // sentinel: blocked
        // MAX_VALUE is non-negative, so walkable treats the footprint as occupied. Restoring -1
        // afterwards holds because checkFootprint already rejected occupied cells. Version is not
        // bumped, since occupancy ends unchanged.
        boolean ok = reachableAll(creepCells, creepCount);
        for (int dy = 0; dy < size; dy++) for (int dx = 0; dx < size; dx++)
            occ[(y + dy) * w + x + dx] = -1;

        return ok ? Check.OK : Check.BLOCKS_PATH;
    }

    /** Every spawn connects to a goal and every creep sits on a reachable cell. */
    public boolean reachableAll(int[] creepCells, int creepCount) {
        int gen = flood();
        for (int[] lane : spawns) {
            boolean any = false;
            // A lane counts as connected if any one of its mouth cells is reached.
            for (int s : lane) if (mark[s] == gen) { any = true; break; }
            if (!any) return false;
        }
        // creepCells may be null when creepCount is 0.
        for (int k = 0; k < creepCount; k++) if (mark[creepCells[k]] != gen) return false;
        return true;
    }

    /** BFS from all exits across walkable cells; returns the generation stamp. */
    private int flood() {
        int gen = ++markGen;
        // Generation stamps avoid clearing mark on every flood. Before the counter overflows, mark
        // is wiped and the count restarts at 1.
        if (gen == Integer.MAX_VALUE) { Arrays.fill(mark, 0); gen = markGen = 1; }
        int head = 0, tail = 0;
        // Each cell is marked before it is enqueued, so it enters the queue at most once and w*h
        // slots suffice. Blocked exits seed nothing.
        for (int e : exits) if (walkable(e) && mark[e] != gen) { mark[e] = gen; queue[tail++] = e; }
        while (head < tail) {
            int c = queue[head++], x = c % w;
            // The column checks stop left and right steps from wrapping into the adjacent row.
            if (x > 0) tail = visit(c - 1, gen, tail);
            if (x < w - 1) tail = visit(c + 1, gen, tail);
            if (c >= w) tail = visit(c - w, gen, tail);
            if (c < w * (h - 1)) tail = visit(c + w, gen, tail);
        }
        return gen;
    }

    private int visit(int j, int gen, int tail) {
        if (mark[j] != gen && walkableKind(kind[j]) && occ[j] < 0) { mark[j] = gen; queue[tail++] = j; }
        return tail;
    }

    /** Reserve a footprint for an entity (tower) id. Caller must have checked first. */
    public void occupy(int x, int y, int size, int id) {
        // There are no checks here, so any existing id in the footprint is overwritten.
        for (int dy = 0; dy < size; dy++)
            for (int dx = 0; dx < size; dx++) occ[(y + dy) * w + x + dx] = id;
        version++;
    }

    public void free(int x, int y, int size) {
        // Clears the footprint regardless of its current owner.
        for (int dy = 0; dy < size; dy++)
            for (int dx = 0; dx < size; dx++) occ[(y + dy) * w + x + dx] = -1;
        version++;
    }

    /** Occupant id at a cell, or −1. */
    public int towerAt(int x, int y) { return in(x, y) ? occ[y * w + x] : -1; }

    public boolean isExit(int i) {
        for (int e : exits) if (e == i) return true;
        return false;
    }
}
