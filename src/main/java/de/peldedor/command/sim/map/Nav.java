package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pathability grid for one {@link VehicleClass} on a {@code MapPlan}. A cell is OK when the
 * terrain is usable, there is enough headroom, the whole footprint around it is usable and its
 * walking height stays within a tolerance of its neighbours. Ground vehicles additionally get
 * portal edges across bridges and through tunnels, which {@link #distances} relaxes like
 * ordinary moves. Diagonal moves need both corner cells passable.
 */
public final class Nav {
    public final MapPlan plan;
    public final VehicleClass cls;
    public final VehicleProfiles.Profile profile;

    /** Row-major: cell passable for this vehicle. */
    public final boolean[] ok;
    /** The vehicle's walking-surface top per cell. */
    private final int[] walk;
    /**
     * Bridge/tunnel edge-connections (both directions): {from, to, cost}; {@link #distances}
     * charges cost × 5 for using one.
     */
    public final List<int[]> portals = new ArrayList<>();

    /** Move costs: orthogonal, diagonal and knight's move. */
    public static final int C_ORTH = 10, C_DIAG = 14, C_KNIGHT = 22;

    private final boolean[] good;   // terrain only (without neighbor windows)
    public Nav(MapPlan plan, VehicleClass cls) { this(plan, cls, null); }

    /**
     * {@code intactBridges}: ids of the bridges that may be used; {@code null} = every bridge.
     */
    public Nav(MapPlan plan, VehicleClass cls, Set<Integer> intactBridges) {
        this.plan = plan; this.cls = cls; this.profile = plan.options.vehicles.get(cls);
        int n = plan.size * plan.size;
        this.walk = new int[n];
        int[] bad = new int[n];
        int need = profile.height() + 1;
        for (int i = 0; i < n; i++) {
            int f = plan.flags[i];
            boolean cand;
            if (cls == VehicleClass.SHIP) {
                cand = (f & MapPlan.F_WATER) != 0
                        && (f & (MapPlan.F_ICE | MapPlan.F_OBSTACLE | MapPlan.F_LAVA)) == 0
                        && plan.water[i] - plan.height[i] >= profile.climb()
                        && plan.headroomAt(i) >= need;
                walk[i] = plan.waterTop;
            } else {
                int wh = plan.walkHeight(i);
                walk[i] = wh;
                // Tall walkers step over vegetation and low obstacles; everyone else is also blocked by them.
                int obst = (MapPlan.F_MOUNTAIN | MapPlan.F_BUILDING | MapPlan.F_LAVA);
                if (!stepsOverVegetation(cls, profile)) obst |= (MapPlan.F_OBSTACLE | MapPlan.F_TREE) | (cls == VehicleClass.INFANTRY ? 0 : MapPlan.F_FOREST);
                cand = wh != MapPlan.NONE && (f & obst) == 0
                        && plan.headroomAt(i) >= need;
            }
            bad[i] = cand ? 0 : 1;
            if (!cand) walk[i] = (cls == VehicleClass.SHIP) ? 0 : (walk[i] == MapPlan.NONE ? 0 : walk[i]);
        }
        // The footprint is centred on the cell: a cell is only OK if no cell within radius r is
        // bad and the walking heights within that window stay within the tolerance.
        int r = (profile.width() - 1) / 2;
        good = new boolean[n];
        for (int i = 0; i < n; i++) good[i] = bad[i] == 0;
        ok = new boolean[n];
        if (r == 0) {
            for (int i = 0; i < n; i++) ok[i] = bad[i] == 0;
        } else {
            int[] anyBad = Grid.windowMax(plan.size, plan.size, bad, r);
            int[] hi = Grid.windowMax(plan.size, plan.size, walk, r);
            int[] lo = Grid.windowMin(plan.size, plan.size, walk, r);
            // Walkers additionally tolerate their climb within the footprint.
            int tol = r + 1 + (cls.name().startsWith("WALKER") ? profile.climb() - 1 : 0);
            for (int i = 0; i < n; i++) {
                ok[i] = bad[i] == 0 && anyBad[i] == 0
                        && hi[i] - walk[i] <= tol && walk[i] - lo[i] <= tol;
            }
        }

        if (cls.ground) {
            // ---- Bridges: portals between cells up to `back` steps behind either ramp end;
            // cost = 2·(length + 1 + offset at A + offset at B). ----
            int back = Math.max(2, r + 1);
            for (Bridge b : plan.bridges) {
                if ((b.allowedMask & cls.bit()) == 0) continue;
                // only bridges listed as intact, if a list is given
                if (intactBridges != null && !intactBridges.contains(b.id)) continue;
                for (int ka = 0; ka <= back; ka++)
                    for (int kc = 0; kc <= back; kc++) {
                        int a = okCell(b.endA(ka)), c = okCell(b.endB(kc));
                        if (a < 0 || c < 0) continue;
                        addPortal(a, c, 2 * (b.length() + 1 + ka + kc));
                    }
            }
            // ---- Tunnels: same portal scheme between the two entrances. ----
            for (Tunnel t : plan.tunnels) {
                if ((t.allowedMask & cls.bit()) == 0) continue;
                for (int ka = 0; ka <= back; ka++)
                    for (int kc = 0; kc <= back; kc++) {
                        int a = okCell(t.endA(ka)), c = okCell(t.endB(kc));
                        if (a < 0 || c < 0) continue;
                        addPortal(a, c, 2 * (t.length() + 1 + ka + kc));
                    }
            }
        }
    }

    /** Plan cell index if inside the map and good; otherwise {@code -1}. */
    private int okCell(int[] xz) {
        if (!plan.in(xz[0], xz[1])) return -1;
        int i = plan.idx(xz[0], xz[1]);
        return good[i] ? i : -1;
    }

    /**
     * Walkers of height 9 or more step over vegetation and low obstacles.
     */
    public static boolean stepsOverVegetation(VehicleClass cls, VehicleProfiles.Profile p) {
        return cls.name().startsWith("WALKER") && p.height() >= 9;
    }

    private void addPortal(int a, int b, int cost) {
        portals.add(new int[]{a, b, cost});
        portals.add(new int[]{b, a, cost});
    }

    /** Can the vehicle go from cell {@code a} to the neighboring cell {@code b}. */
    public boolean step(int a, int b) {
        if (!ok[a] || !ok[b]) return false;
        if (cls == VehicleClass.SHIP) return true;   // water surface is flat
        return Math.abs(walk[a] - walk[b]) <= profile.climb();
    }

    /** The nearest OK cell around (x,z) within square radius {@code r}, or {@code -1}. */
    public int nearestOk(int x, int z, int r) {
        int best = -1, bd = Integer.MAX_VALUE;
        for (int dz = -r; dz <= r; dz++)
            for (int dx = -r; dx <= r; dx++) {
                int xx = x + dx, zz = z + dz;
                if (!plan.in(xx, zz)) continue;
                int i = plan.idx(xx, zz);
                int d = dx * dx + dz * dz;
                if (ok[i] && d < bd) { bd = d; best = i; }
            }
        return best;
    }

    /**
     * Multi-source Dijkstra on the grid + portals (Dial's bucket queue). Sources start at {@code 0};
     * {@link Integer#MAX_VALUE} = unreachable.
     */
    public int[] distances(int... sources) {
        int w = plan.size, n = w * w;
        int[] d = new int[n];
        Arrays.fill(d, Integer.MAX_VALUE);
        // Portals grouped by their source cell.
        Map<Integer, List<int[]>> portalFrom = new HashMap<>();
        int maxCost = C_KNIGHT;
        for (int[] p : portals) {
            portalFrom.computeIfAbsent(p[0], k -> new ArrayList<>()).add(p);
            maxCost = Math.max(maxCost, p[2] * 5);      // a portal can cost more than a knight's move
        }
        int B = maxCost + 1;
        IntList[] buckets = new IntList[B];
        for (int i = 0; i < B; i++) buckets[i] = new IntList();
        int pending = 0;
        for (int s : sources) if (s >= 0 && good[s]) { d[s] = 0; buckets[0].add(s); pending++; }
        for (int cur = 0; pending > 0; cur++) {
            IntList bucket = buckets[cur % B];
            while (bucket.size > 0) {
                int c = bucket.pop();
                pending--;
                if (d[c] != cur) continue;             // outdated duplicate from the queue
                int x = c % w, z = c / w;
                for (int k = 0; k < 8; k++) {
                    int xx = x + DX[k], zz = z + DZ[k];
                    if (xx < 0 || zz < 0 || xx >= w || zz >= w) continue;
                    int j = zz * w + xx;
                    if (!step(c, j)) continue;
                    // a diagonal move needs both corner cells passable
                    if (k >= 4 && (!step(c, z * w + xx) || !step(c, zz * w + x))) continue;
                    int nd = cur + (k < 4 ? C_ORTH : C_DIAG);
                    if (nd < d[j]) { d[j] = nd; buckets[nd % B].add(j); pending++; }
                }
                // knight's move (2+1): both intermediate cells must be passable from the start
                // and into the target.
                for (int k = 0; k < 8; k++) {
                    int xx = x + KX[k], zz = z + KZ[k];
                    if (xx < 0 || zz < 0 || xx >= w || zz >= w) continue;
                    int j = zz * w + xx;
                    int sx = Integer.signum(KX[k]), sz = Integer.signum(KZ[k]);
                    int m1 = Math.abs(KX[k]) == 2 ? (z * w + x + sx) : ((z + sz) * w + x);
                    int m2 = (z + sz) * w + (x + sx);
                    if (!step(c, m1) || !step(m1, j) || !step(c, m2) || !step(m2, j)) continue;
                    int nd = cur + C_KNIGHT;
                    if (nd < d[j]) { d[j] = nd; buckets[nd % B].add(j); pending++; }
                }
                List<int[]> ps = portalFrom.get(c);       // bridges/tunnels: cost × 5
                if (ps != null) for (int[] p : ps) {
                    if (!good[p[1]]) continue;
                    int nd = cur + p[2] * 5;
                    if (nd < d[p[1]]) { d[p[1]] = nd; buckets[nd % B].add(p[1]); pending++; }
                }
            }
        }
        return d;
    }

    static final int[] KX = {2, 2, -2, -2, 1, 1, -1, -1}, KZ = {1, -1, 1, -1, 2, -2, 2, -2};
    static final int[] DX = {1, -1, 0, 0, 1, 1, -1, -1}, DZ = {0, 0, 1, -1, 1, -1, 1, -1};

    static final class IntList {
        int[] a = new int[64];
        int size;
        void add(int v) {
            if (size == a.length) a = Arrays.copyOf(a, size * 2);
            a[size++] = v;
        }
        int pop() { return a[--size]; }
    }
}
