package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.List;

final class Settlements {
    final Designer d;
    final MapPlan p;
    final int W;
    final boolean exact;
    final List<int[]> parks = new ArrayList<>();
    final List<int[]> villageCenters = new ArrayList<>();
    double r0;

    Settlements(Designer d) {
        this.d = d;
        this.p = d.p;
        this.W = d.W;
        // Mirrors and rotations by n = 2 or 4 carry an axis-aligned box to an axis-aligned box
        // with the same span. Other rotations do not, so their images are rebuilt around the
        // mapped centre instead.
        this.exact = d.sym.kind != Symmetry.Kind.ROTATION || d.sym.n == 2 || d.sym.n == 4;
        MapPlan.Start s0 = p.starts.get(0);
        // Sites are placed at fractions of this start-to-centre distance. For example, r0 = 72 and
        // a fraction of 0.55 give 39.6.
        this.r0 = StrictMath.hypot(s0.x() - d.cx, s0.z() - d.cz);
    }

    // ---- syms & footprint helpers -----------------------------------------------------------

    /** All cells of an x0..x1,z0..z1 box plus margin must lie in the map, be unlocked land free of
     *  blocking flags and share one height tier; returns the tier or -1. */
    int siteTier(int x0, int z0, int x1, int z1, int margin) {
        // This value means no cell has been seen yet. If the box is empty it is returned
        // unchanged, and since it is negative, callers read it as failure like -1. A negative tier
        // code on a land cell is read the same way.
        int t = Integer.MIN_VALUE;
        for (int z = z0 - margin; z <= z1 + margin; z++) for (int x = x0 - margin; x <= x1 + margin; x++) {
            if (!d.in(x, z)) return -1;
            int i = d.idx(x, z);
            if (!d.land(i) || d.lock[i] != 0) return -1;
            int f = p.flags[i];
            // The mask covers the bits that put sets (0x2000, 0x2000000), the street and path bit
            // 0x200, the quay bit 0x4000 and bit 1, which quay() tests. Existing structures, their
            // buffer rings, roads and waterfronts all reject a site.
            if ((f & 0x2046701) != 0) return -1;
            if (t == Integer.MIN_VALUE) t = d.code[i]; else if (d.code[i] != t) return -1;
        }
        return t;
    }

    void flatten(int x0, int z0, int x1, int z1, int h) {
        for (int z = z0; z <= z1; z++)
            for (int x = x0; x <= x1; x++) {
                if (!d.in(x, z)) continue;
                int i = d.idx(x, z);
                if (d.land(i)) p.height[i] = (short) h;
            }
    }

    /** Stamp one structure: height from the masked terrain, flags + reservation. */
    Structure put(Structure.Type type, int x0, int z0, int x1, int z1, int height, int variant, int orient, boolean flat) {
        // base it on the tier under its centre; flatten only when asked
        int t = d.code[d.idx(Math.max(0, Math.min(W - 1, (x0 + x1) / 2)), Math.max(0, Math.min(W - 1, (z0 + z1) / 2)))];
        int h = t >= 0 ? d.hTier(t) : 64;
        // Flattening reaches the same one-cell ring that receives the buffer flags below.
        if (flat) flatten(x0 - 1, z0 - 1, x1 + 1, z1 + 1, h);
        // The height is clamped to at least 3 and to at most topY - h - 8. For example, topY 320
        // and h 64 cap it at 248. If the cap falls below 3, 3 wins.
        height = Math.max(3, Math.min(height, p.topY - h - 8));
        Structure s = new Structure(d.structId++, type, x0, z0, x1, z1, h, height, variant, orient);
        for (int z = s.z0 - 1; z <= s.z1 + 1; z++)
            for (int x = s.x0 - 1; x <= s.x1 + 1; x++) {
                if (!d.in(x, z)) continue;
                int i = d.idx(x, z);
                boolean inside = x >= s.x0 && x <= s.x1 && z >= s.z0 && z <= s.z1;
                // Only the interior of solid types gets 0x2000. The footprint plus its ring gets
                // 0x2000000, and lock 4 only where the cell was unlocked.
                if (inside && type.solid()) p.flags[i] |= MapPlan.F_BUILDING;
                p.flags[i] |= MapPlan.F_RESERVED;
                if (d.lock[i] == 0) d.lock[i] = 4; // buffer protects structures
            }
        // oil derricks also reserve a 3x3 yard beside their footprint
        if (type == Structure.Type.OIL_DERRICK) {
            // The yard starts two cells past the footprint, leaving the one-cell buffer between
            // them. With orient 0 it lies at x1+2..x1+4, centred on cz. Otherwise it lies at
            // z1+2..z1+4. It gets both structure bits but no lock.
            int tx0 = orient == 0 ? s.x1 + 2 : s.cx() - 1;
            int tz0 = orient == 0 ? s.cz() - 1 : s.z1 + 2;
            for (int z = tz0; z < tz0 + 3; z++)
                for (int x = tx0; x < tx0 + 3; x++)
                    if (d.in(x, z)) p.flags[d.idx(x, z)] |= (MapPlan.F_BUILDING | MapPlan.F_RESERVED);
        }
        p.structures.add(s);
        p.features.add(s);
        return s;
    }

    /** Place at each symmetry image. */
    List<Structure> putSym(Structure.Type type, int x0, int z0, int x1, int z1, int height, int variant, int orient, boolean flat, boolean check) {
        List<Structure> out = new ArrayList<>();
        int w = x1 - x0, dd = z1 - z0;
        for (int k = 0; k < d.sym.n; k++) {
            // footprint under the transform keeps its rotation only in the exact palette; under
            // mirror / distorted rotation it is placed axis-aligned via its centre instead
            int[] a = d.img(k, x0, z0), b = d.img(k, x1, z1);
            int ox = orient;
            // If the images of (0,0) and (10,0) share an x, the transform swaps the axes, so a
            // footprint's orientation is flipped to keep its long side on the same edge.
            if (d.img(k, 0.0, 0.0)[0] == d.img(k, 10.0, 0.0)[0]) ox ^= 1; // transposed by the transform
            int nx0 = Math.min(a[0], b[0]), nz0 = Math.min(a[1], b[1]);
            int nx1 = Math.max(a[0], b[0]), nz1 = Math.max(a[1], b[1]);
            if (!exact) {
                double ccx = (x0 + x1) / 2.0, ccz = (z0 + z1) / 2.0;
                int[] c = d.img(k, ccx, ccz);
                nx0 = c[0] - w / 2; nz0 = c[1] - dd / 2; nx1 = nx0 + w; nz1 = nz0 + dd;
                ox = orient;
                // When checked, an inexact image that does not fit is moved to the nearest fitting
                // spot within 12 cells. Exact images are simply skipped.
                if (check && siteTier(nx0, nz0, nx1, nz1, 1) < 0) {
                    int[] alt = nudge(nx0, nz0, w, dd);
                    if (alt == null) continue;
                    nx0 = alt[0]; nz0 = alt[1]; nx1 = nx0 + w; nz1 = nz0 + dd;
                }
            } else if (check && siteTier(nx0, nz0, nx1, nz1, 1) < 0) {
                continue;
            }
            boolean dup = false;
            // Images that land on the same corner, such as a footprint centred on the symmetry
            // centre, are placed only once. So the result may hold fewer than sym.n structures.
            for (Structure s : out) if (s.x0 == nx0 && s.z0 == nz0) dup = true;
            if (!dup) out.add(put(type, nx0, nz0, nx1, nz1, height, variant, ox, flat));
        }
        return out;
    }

    /**
     * This scans square rings of Chebyshev radius 1..12, z-major, and the first fit wins, so the
     * result is deterministic. That is at most 624 offsets. Here w and dd are spans, so the box is
     * x0..x0+w.
     */
    int[] nudge(int x0, int z0, int w, int dd) {
        for (int r = 1; r <= 12; r++)
            for (int dz = -r; dz <= r; dz++)
                for (int dx = -r; dx <= r; dx++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    if (siteTier(x0 + dx, z0 + dz, x0 + dx + w, z0 + dz + dd, 1) >= 0)
                        return new int[]{x0 + dx, z0 + dz};
                }
        return null;
    }

    /** Find buildable sites (canonical sector, radius band around the origin) for a width*depth
     *  area, deterministically from the seed, with reserved spacing. */
    int[] findSite(int w, int dd, double rMinF, double rMaxF, double spread, double minPadDist, long salt) {
        double sector = d.sym.kind == Symmetry.Kind.MIRROR2 ? Math.PI
                : d.sym.kind == Symmetry.Kind.MIRROR4 ? Math.PI / 2 : d.sym.alpha;
        List<int[]> cands = new ArrayList<>();
        // Radius steps are 0.04·r0 and angle steps 0.03 of a sector, with 1e-9 slack to reach the
        // end values. For villages that is about 13 × 29 = 377 candidates.
        for (double fr = rMinF; fr <= rMaxF + 1e-9; fr += 0.04)
            for (double fa = -spread; fa <= spread + 1e-9; fa += 0.03) {
                double r = r0 * fr, th = d.sym.theta0 + fa * sector;
                int x = (int) StrictMath.round(d.cx + r * StrictMath.cos(th));
                int z = (int) StrictMath.round(d.cz + r * StrictMath.sin(th));
                cands.add(new int[]{x, z});
            }
        // Candidates are tried in an order that is pseudo-random but fixed by seed and salt, so
        // the same seed always picks the same site.
        cands.sort((a, b) -> Long.compare(Rng.hash(d.seed + salt, a[0], a[1]), Rng.hash(d.seed + salt, b[0], b[1])));
        for (int[] c : cands) {
            // Here w and dd are cell counts. The box is x0..x0+w-1, tested with a margin of 2.
            int x0 = c[0] - w / 2, z0 = c[1] - dd / 2;
            // a site must be buildable by the same predicate the built structures stand on
            if (siteTier(x0, z0, x0 + w - 1, z0 + dd - 1, 2) < 0) continue;
            boolean far = true;
            for (MapPlan.Expansion e : p.expansions)
                if (StrictMath.hypot(e.x() - c[0], e.z() - c[1]) < e.radius() + minPadDist) far = false;
            for (Structure s : p.structures)
                if (StrictMath.hypot(s.cx() - c[0], s.cz() - c[1]) < Math.max(s.width(), s.depth()) / 2.0
                        + Math.max(w, dd) / 2.0 + 8) far = false;
            if (!far) continue;
            // symmetric images must stay well separated
            boolean apart = true;
            for (int k = 1; k < d.sym.n; k++) {
                int[] q = d.img(k, c[0], c[1]);
                // Each image must be at least the longer side + 10 away. With sym.n = 1 the test
                // is vacuous.
                if (StrictMath.hypot(q[0] - c[0], q[1] - c[1]) < Math.max(w, dd) + 10) apart = false;
            }
            if (!apart) continue;
            return c;
        }
        return null;
    }

    // ---- city: road grid and lots -----------------------------------------------------------

    /** Street grid: lines every block pitch through the centre, paved along both axes. */
    void city() {
        // For example, s = 3 gives a 36-cell pitch.
        int P = 30 + 2 * (int) StrictMath.round(d.s); // block pitch incl. road
        List<int[]> lines = new ArrayList<>(); // realized lines: {coord, halfWidth, index}
        int kmax = W / P + 1;
        for (int k = -kmax; k <= kmax; k++) {
            // The same coordinates serve for x and z lines, so the grid is square and offset from
            // cx on both axes.
            int v = (int) StrictMath.round(d.cx + k * P);
            if (v < 6 || v > W - 7) continue;
            // Java's % keeps the sign, but k % 3 == 0 still holds for k = ±3, ±6…, so the wide
            // 7-cell roads sit symmetrically about the centre. The others are 5 wide.
            lines.add(new int[]{v, k % 3 == 0 ? 3 : 2, k});
        }
        for (int[] ln : lines)
            for (int t = -ln[1]; t <= ln[1]; t++) {
                for (int a = 0; a < W; a++) { street(ln[0] + t, a); street(a, ln[0] + t); }
            }
        // cityLots reads this field, so city() must run first.
        cityLines = lines;
    }

    List<int[]> cityLines;

    /** City blocks: every block between adjacent street lines gets its lot pattern, then two key
     *  buildings are placed at each symmetry image. */
    void cityLots() {
        List<int[]> lines = cityLines;

        // pass 1: every block between two adjacent lines -> building/park mix
        for (int a = 0; a + 1 < lines.size(); a++)
            for (int b = 0; b + 1 < lines.size(); b++) {
                // A lot starts one cell inside each road. For example, lines at 100 (half-width 3)
                // and 136 (half-width 2) give 104..133.
                int lx0 = lines.get(a)[0] + lines.get(a)[1] + 1, lx1 = lines.get(a + 1)[0] - lines.get(a + 1)[1] - 1;
                int lz0 = lines.get(b)[0] + lines.get(b)[1] + 1, lz1 = lines.get(b + 1)[0] - lines.get(b + 1)[1] - 1;
                lot(lx0, lz0, lx1, lz1);
            }
        // key buildings: the blocks on either side of the sector axis, at every image
        double sector = d.sym.kind == Symmetry.Kind.MIRROR2 ? Math.PI
                : d.sym.kind == Symmetry.Kind.MIRROR4 ? Math.PI / 2 : d.sym.alpha;
        for (double fa : new double[]{-0.28, 0.28}) {
            double r = r0 * 0.55, th = d.sym.theta0 + fa * sector;
            int x = (int) StrictMath.round(d.cx + r * StrictMath.cos(th)), z = (int) StrictMath.round(d.cz + r * StrictMath.sin(th));
            int[] lot = lotAt(lines, x, z);
            if (lot == null) continue;
            for (int k = 0; k < d.sym.n; k++) {
                int[] a = d.img(k, lot[0], lot[1]), b = d.img(k, lot[2], lot[3]);
                int x0 = Math.min(a[0], b[0]) + 2, z0 = Math.min(a[1], b[1]) + 2;
                int x1 = Math.max(a[0], b[0]) - 2, z1 = Math.max(a[1], b[1]) - 2;
                if (!exact) { // the lot's corners do not survive a distorted transform: re-derive it in image space
                    int[] l2 = lotAt(lines, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2);
                    if (l2 == null) continue;
                    x0 = l2[0] + 2; z0 = l2[1] + 2; x1 = l2[2] - 2; z1 = l2[3] - 2;
                }
                // Key buildings need spans of at least 8 after the 2-cell inset.
                if (x1 - x0 < 8 || z1 - z0 < 8) continue;
                clearRect(x0 - 2, z0 - 2, x1 + 2, z1 + 2); // blocks may have built in this site
                if (allLand(x0, z0, x1, z1) && !touches(x0 - 2, z0 - 2, x1 + 2, z1 + 2, MapPlan.F_BRIDGE))
                    put(Structure.Type.CITY_KEY, x0, z0, x1, z1, 13, k, (x1 - x0) >= (z1 - z0) ? 0 : 1, true);
            }
        }
    }

    boolean touches(int x0, int z0, int x1, int z1, int flag) {
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++)
            if (d.in(x, z) && (p.flags[d.idx(x, z)] & flag) != 0) return true;
        return false;
    }

    boolean allLand(int x0, int z0, int x1, int z1) {
        for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
            if (!d.in(x, z)) return false;
            int i = d.idx(x, z);
            if (!d.land(i) || (p.flags[i] & (MapPlan.F_WATER | MapPlan.F_BASE | MapPlan.F_EXPANSION)) != 0) return false;
        }
        return true;
    }

    int[] lotAt(List<int[]> lines, int x, int z) {
        int[] r = new int[4];
        boolean fx = false, fz = false;
        for (int a = 0; a + 1 < lines.size(); a++) {
            int lo = lines.get(a)[0] + lines.get(a)[1] + 1, hi = lines.get(a + 1)[0] - lines.get(a + 1)[1] - 1;
            if (x >= lo && x <= hi) { r[0] = lo; r[2] = hi; fx = true; }
            if (z >= lo && z <= hi) { r[1] = lo; r[3] = hi; fz = true; }
        }
        return fx && fz ? r : null;
    }

    void clearRect(int x0, int z0, int x1, int z1) {
        p.structures.removeIf(s -> {
            boolean hit = s.x1 >= x0 && s.x0 <= x1 && s.z1 >= z0 && s.z0 <= z1;
            if (hit) {
                p.features.remove(s);
                // Only the structure bits on the footprint and its ring are cleared, matching what
                // put set there.
                for (int z = s.z0 - 1; z <= s.z1 + 1; z++) for (int x = s.x0 - 1; x <= s.x1 + 1; x++)
                    if (d.in(x, z)) p.flags[d.idx(x, z)] &= ~(MapPlan.F_BUILDING | MapPlan.F_RESERVED);
            }
            return hit;
        });
        // Only parks are dropped. Lock values and other flags set on these cells remain.
        parks.removeIf(r -> r[2] >= x0 && r[0] <= x1 && r[3] >= z0 && r[1] <= z1);
    }

    private void street(int x, int z) {
        if (!d.in(x, z)) return;
        int i = d.idx(x, z);
        if (!d.land(i) || quay(x, z)) return; // water or waterfront: no street
        p.flags[i] |= (MapPlan.F_ROAD | MapPlan.F_CITY);
        p.surface[i] = (byte) Surface.ROAD.ordinal();
    }

    boolean quay(int x, int z) {
        for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx++) {
            int xx = x + dx, zz = z + dz;
            if (d.in(xx, zz) && (p.flags[d.idx(xx, zz)] & MapPlan.F_WATER) != 0) return true;
        }
        return false;
    }

    /** Quays: stone-parapeted embankment on every free land cell next to water. */
    void quays() {
        PileFeature wall = new PileFeature(20, false);
        for (int z = 0; z < W; z++) for (int x = 0; x < W; x++) {
            int i = d.idx(x, z);
            if (!d.land(i) || !quay(x, z)) continue;
            if ((p.flags[i] & (MapPlan.F_BRIDGE | MapPlan.F_BASE | MapPlan.F_EXPANSION)) != 0) continue;
            p.flags[i] |= (MapPlan.F_OBSTACLE | MapPlan.F_CITY);
            // Quay cells lose the street bit so that no road continues onto the embankment.
            p.flags[i] &= ~MapPlan.F_ROAD;
            p.surface[i] = (byte) Surface.PLAZA.ordinal();
            wall.add(x, p.height[i] + 1, z, BlockKind.STONE_PARAPET);
            // Batches are closed after 4000 entries, so no single feature holds more than 4001
            // blocks.
            if (wall.count() > 4000) { p.features.add(wall); wall = new PileFeature(20, false); }
        }
        if (wall.count() > 0) p.features.add(wall);
    }

    /** One city block inside its perimeter streets: paved at the edge, then filled with buildings,
     *  a park, a fountain square, a ruin or a plaza. */
    private void lot(int lx0, int lz0, int lx1, int lz1) {
        if (lx1 - lx0 < 6 || lz1 - lz0 < 6) return;
        // count cells that are not dry land, and note blocks touching protected cells
        int bad = 0, total = 0; boolean pad = false;
        // City lines lie in 6..W-7 and a lot starts one cell inside a road, so every lot cell is
        // in the map. That is why idx is used here without in().
        for (int z = lz0; z <= lz1; z++) for (int x = lx0; x <= lx1; x++) {
            total++;
            int i = d.idx(x, z);
            if (!d.land(i) || (p.flags[i] & MapPlan.F_WATER) != 0) bad++;
            if ((p.flags[i] & (MapPlan.F_BRIDGE | MapPlan.F_BASE | MapPlan.F_EXPANSION)) != 0 || d.lock[i] == 3) pad = true;
        }
        // pave the block: the edge always, the whole block when it touches protected cells
        for (int z = lz0; z <= lz1; z++) for (int x = lx0; x <= lx1; x++) {
            int i = d.idx(x, z);
            if (!d.land(i)) continue;
            p.flags[i] |= MapPlan.F_CITY;
            boolean edge = x == lx0 || x == lx1 || z == lz0 || z == lz1;
            if (edge || pad) {
                p.flags[i] |= MapPlan.F_PLAZA;
                p.surface[i] = (byte) Surface.PLAZA.ordinal();
            }
        }
        // paved-over or water-broken blocks get no lots
        if (pad || bad * 10 > total) return;
        // lot placement in canonical image space, pushed back through the transform
        int k = exact ? d.sym.sector(lx0 + (lx1 - lx0) / 2.0, lz0 + (lz1 - lz0) / 2.0) : 0;
        int cx0 = lx0, cz0 = lz0, cx1 = lx1, cz1 = lz1;
        if (exact && k != 0) {
            double[] a = d.sym.inverse(k, lx0, lz0), b = d.sym.inverse(k, lx1, lz1);
            cx0 = (int) StrictMath.round(Math.min(a[0], b[0])); cz0 = (int) StrictMath.round(Math.min(a[1], b[1]));
            cx1 = (int) StrictMath.round(Math.max(a[0], b[0])); cz1 = (int) StrictMath.round(Math.max(a[1], b[1]));
        }
        // the block's lot pattern derives from its CANONICAL centre, so every image shows the same block
        double[] cc = d.sym.toCanonical(lx0 + (lx1 - lx0) / 2.0, lz0 + (lz1 - lz0) / 2.0);
        // The centre is quantized to 4 cells before hashing, so small rounding differences between
        // images of one block still give the same pattern.
        long h = Rng.hash(d.seed, StrictMath.round(cc[0] / 4.0), StrictMath.round(cc[1] / 4.0));
        double r = (h >>> 11) * 0x1.0p-53;
        int ix0 = cx0 + 1, iz0 = cz0 + 1, ix1 = cx1 - 1, iz1 = cz1 - 1;
        // rects (x0, z0, x1, z1, kind, height, variant) in CANONICAL space; kind -1 park, -2 plaza
        List<int[]> rects = new ArrayList<>();
        // Of blocks that get lots, 56% are built up, 14% are parks, 10% fountain squares, 8% ruins
        // and 12% plazas.
        if (r < 0.56) { // built-up block: 1-4 buildings across the lots
            // A split needs a span of at least 17 and a clear hash bit. It leaves a 2-cell gap
            // between halves (mxs-1, mxs+2).
            boolean splitX = (ix1 - ix0) >= 17 && ((h >> 3) & 1) == 0;
            boolean splitZ = (iz1 - iz0) >= 17 && ((h >> 4) & 1) == 0;
            int mxs = (ix0 + ix1) / 2, mzs = (iz0 + iz1) / 2;
            int[][] xs = splitX ? new int[][]{{ix0, mxs - 1}, {mxs + 2, ix1}} : new int[][]{{ix0, ix1}};
            int[][] zs = splitZ ? new int[][]{{iz0, mzs - 1}, {mzs + 2, iz1}} : new int[][]{{iz0, iz1}};
            int n = 0;
            for (int[] xr : xs) for (int[] zr : zs) {
                long hh = Rng.mix(h + n * 977);
                // This gives 2..4 floors and a height of 9, 13 or 17. The inset is 0 or 1, and the
                // variant 0..31.
                int floors = 2 + (int) ((hh >>> 7) % 3);
                int inset = (int) ((hh >>> 13) % 2);
                rects.add(new int[]{xr[0] + inset, zr[0] + inset, xr[1] - inset, zr[1] - inset, Structure.Type.CITY_BUILDING.ordinal(), floors * 4 + 1, (int) ((hh >>> 20) & 31)});
                n++;
            }
        } else if (r < 0.70) {
            rects.add(new int[]{ix0, iz0, ix1, iz1, -1, 0, 0}); // park
        } else if (r < 0.80) {
            int fx = (ix0 + ix1) / 2 - 2, fz = (iz0 + iz1) / 2 - 2;
            rects.add(new int[]{ix0, iz0, ix1, iz1, -2, 0, 0});
            rects.add(new int[]{fx, fz, fx + 4, fz + 4, Structure.Type.FOUNTAIN.ordinal(), 0, 0});
        } else if (r < 0.88) {
            rects.add(new int[]{ix0 + 2, iz0 + 2, ix1 - 2, iz1 - 2, Structure.Type.RUIN.ordinal(), 4, 0});
        } else {
            rects.add(new int[]{ix0, iz0, ix1, iz1, -2, 0, 0}); // plaza
        }
        for (int[] rc : rects) {
            int x0 = rc[0], z0 = rc[1], x1 = rc[2], z1 = rc[3];
            if (exact && k != 0) {
                int[] a = d.img(k, x0, z0), b = d.img(k, x1, z1);
                x0 = Math.min(a[0], b[0]); z0 = Math.min(a[1], b[1]);
                x1 = Math.max(a[0], b[0]); z1 = Math.max(a[1], b[1]);
            }
            if (rc[4] == -1) {
                parks.add(new int[]{x0, z0, x1, z1});
                // a park is open green, not pavement
                for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++)
                    p.surface[d.idx(x, z)] = (byte) Surface.GRASS.ordinal();
                continue;
            }
            if (rc[4] == -2) { // courtyard
                for (int z = z0; z <= z1; z++) for (int x = x0; x <= x1; x++) {
                    int i = d.idx(x, z);
                    p.flags[i] |= MapPlan.F_PLAZA;
                    p.surface[i] = (byte) Surface.PLAZA.ordinal();
                }
                continue;
            }
            if (!allLand(x0, z0, x1, z1)) continue;
            Structure.Type t = Structure.Type.values()[rc[4]];
            put(t, x0, z0, x1, z1, rc[5], rc[6], (x1 - x0) >= (z1 - z0) ? 0 : 1, true);
        }
    }

    /** Bridges where a street line runs from a paved cell over dry land into water. */
    void cityBridges(RoadPlanner rp) {
        int P = 30 + 2 * (int) StrictMath.round(d.s);
        int kmax = W / P + 1;
        for (int k = -kmax; k <= kmax; k++) {
            // Streets on all lines are painted, but bridges are only sought on lines with k even
            // or a multiple of 3.
            if (k % 2 != 0 && k % 3 != 0) continue; // only even lines and every third line
            int v = (int) StrictMath.round(d.cx + k * P);
            if (v < 6 || v > W - 7) continue;
            for (int axis = 0; axis < 2; axis++) for (int a = 1; a < W - 1; a++) {
                int x = axis == 0 ? v : a, z = axis == 0 ? a : v;
                int i = d.idx(x, z);
                // This matches a dry cell whose next cell (+z for axis 0, +x otherwise) carries
                // bit 1 and whose previous cell carries the street bit 0x200.
                if (!d.land(i) || (p.flags[i] & MapPlan.F_WATER) != 0) continue;
                int dir = axis == 0 ? 2 : 0;
                int nx = x + (axis == 0 ? 0 : 1), nz = z + (axis == 0 ? 1 : 0);
                if (!d.in(nx, nz) || (p.flags[d.idx(nx, nz)] & MapPlan.F_WATER) == 0) continue;
                int px2 = x - (axis == 0 ? 0 : 1), pz2 = z - (axis == 0 ? 1 : 0);
                if (!d.in(px2, pz2) || (p.flags[d.idx(px2, pz2)] & MapPlan.F_ROAD) == 0) continue;
                RoadPlanner.Jump jp = rp.jump(i, dir);
                if (jp != null) rp.placeBridge(jp);
            }
        }
    }

    // ---- villages ---------------------------------------------------------------------------

    /** perSector villages, each with a central well, a hall, houses and farms, placed at every
     *  symmetry image. */
    void villages(int perSector) {
        int R = 23;
        for (int v = 0; v < perSector; v++) {
            // The 46×46 village square plus margin 2 is kept 26 beyond expansion radii.
            int[] c = findSite(2 * R, 2 * R, 0.30, 0.78, 0.42, 26, 100 + v);
            if (c != null) village(c[0], c[1], R, v);
        }
    }

    void village(int vx, int vz, int R, int salt) {
        Rng r = new Rng(Rng.hash(d.seed, vx, vz + salt));
        List<int[]> rects = new ArrayList<>(); // x0,z0,x1,z1,type(ordinal),orient — canonical
        // well at the centre
        rects.add(new int[]{vx - 1, vz - 1, vx + 1, vz + 1, Structure.Type.WELL.ordinal(), 0});
        // hall a little off-centre toward the map centre
        double dirX = d.cx - vx, dirZ = d.cz - vz, l = StrictMath.hypot(dirX, dirZ);
        // This requires the village centre to differ from the map centre. Otherwise l is 0 and
        // both directions become NaN.
        dirX /= l; dirZ /= l;
        int hx = (int) StrictMath.round(vx + dirX * 10), hz = (int) StrictMath.round(vz + dirZ * 10);
        boolean hallX = Math.abs(dirZ) > Math.abs(dirX);
        rects.add(hallX ? new int[]{hx - 5, hz - 4, hx + 5, hz + 4, Structure.Type.VILLAGE_HALL.ordinal(), 0}
                        : new int[]{hx - 4, hz - 5, hx + 4, hz + 5, Structure.Type.VILLAGE_HALL.ordinal(), 1});
        // houses on a ring around the well, two orientation classes only
        int houses = 6 + r.nextInt(3);
        double a0 = StrictMath.atan2(dirZ, dirX);
        for (int k = 1; k <= houses; k++) {
            // Slots are spaced 2π/(houses+1) and start one step past a0, so the slot facing the
            // hall stays empty. A ±0.12 rad jitter is added.
            double a = a0 + k * 2 * Math.PI / (houses + 1) + r.range(-0.12, 0.12);
            double rr = 13 + r.range(0, 4);
            int x = (int) StrictMath.round(vx + rr * StrictMath.cos(a));
            int z = (int) StrictMath.round(vz + rr * StrictMath.sin(a));
            boolean alongX = Math.abs(StrictMath.sin(a)) > Math.abs(StrictMath.cos(a));
            int hw = 3, hd = 2;
            rects.add(alongX ? new int[]{x - hw, z - hd, x + hw, z + hd, Structure.Type.HOUSE.ordinal(), 0}
                             : new int[]{x - hd, z - hw, x + hd, z + hw, Structure.Type.HOUSE.ordinal(), 1});
        }
        // farms behind (away from the centre)
        for (int k = 0; k < 2; k++) {
            double a = a0 + Math.PI + (k == 0 ? -0.5 : 0.5);
            int x = (int) StrictMath.round(vx + 21 * StrictMath.cos(a)), z = (int) StrictMath.round(vz + 21 * StrictMath.sin(a));
            rects.add(new int[]{x - 3, z - 2, x + 3, z + 2, Structure.Type.FARM.ordinal(), 0});
        }
        // drop overlapping buildings, then push each one through the symmetry
        List<int[]> keep = new ArrayList<>();
        for (int[] q : rects) {
            boolean clash = false;
            for (int[] e : keep)
                if (q[2] + 2 >= e[0] && q[0] - 2 <= e[2] && q[3] + 2 >= e[1] && q[1] - 2 <= e[3]) clash = true;
            if (!clash) keep.add(q);
        }
        // one canonical tier and height for the terrace of every image
        int tier = d.code[d.idx(vx, vz)];
        int h = d.hTier(tier);
        for (int k = 0; k < d.sym.n; k++) {
            int[] c = d.img(k, vx, vz);
            // inexact images are kept only where their whole area is free land of one tier
            if (k > 0 && !exact && new Settlements(d).siteTier(c[0] - R, c[1] - R, c[0] + R, c[1] + R, 0) < 0) continue;
            villageCenters.add(c);
            // one terrace for the whole settlement on the cells of the village's tier
            for (int z = c[1] - R; z <= c[1] + R; z++)
                for (int x = c[0] - R; x <= c[0] + R; x++) {
                    if (!d.in(x, z) || StrictMath.hypot(x - c[0], z - c[1]) > R) continue;
                    int i = d.idx(x, z);
                    // Only cells of the village tier are levelled, flagged and locked. Other cells
                    // inside the circle stay as they are.
                    if (!d.land(i) || d.code[i] != tier) continue;
                    p.height[i] = (short) h;
                    p.flags[i] |= MapPlan.F_VILLAGE;
                    if (d.lock[i] == 0) d.lock[i] = 4;
                }
            for (int[] q : keep) {
                int x0 = q[0], z0 = q[1], x1 = q[2], z1 = q[3], orient = q[5];
                if (exact) {
                    int[] a = d.img(k, x0, z0), b = d.img(k, x1, z1);
                    x0 = Math.min(a[0], b[0]); z0 = Math.min(a[1], b[1]);
                    x1 = Math.max(a[0], b[0]); z1 = Math.max(a[1], b[1]);
                    orient ^= d.img(k, 0.0, 0.0)[0] == d.img(k, 10.0, 0.0)[0] ? 1 : 0;
                } else {
                    // keep the footprint true to its canonical size, centred on the image
                    x0 += c[0] - vx; x1 += c[0] - vx; z0 += c[1] - vz; z1 += c[1] - vz;
                }
                Structure.Type t = Structure.Type.values()[q[4]];
                // Every village building gets 0 here, which put raises to its minimum of 3.
                int height = t == Structure.Type.FARM ? 0 : 0;
                // No flattening is needed, because the terrace above already levelled the village
                // tier.
                put(t, x0, z0, x1, z1, height, k, orient, false);
                // The path is drawn after put so that it skips the new building's footprint and
                // buffer, which now carry 0x2002000.
                path(c[0], c[1], (x0 + x1) / 2, (z0 + z1) / 2);
            }
        }
    }

    /** Simple dirt desire line from the village centre to a building (terrain paths). */
    void path(int ax, int az, int bx, int bz) {
        int n = Math.max(Math.abs(bx - ax), Math.abs(bz - az));
        for (int k = 0; k <= n; k++) {
            // Integer stepping along the Chebyshev distance. The max(1, n) covers a start equal to
            // the end, which draws a single 2×2 spot.
            int x = ax + (bx - ax) * k / Math.max(1, n), z = az + (bz - az) * k / Math.max(1, n);
            // two cells wide
            for (int dz = 0; dz <= 1; dz++) for (int dx = 0; dx <= 1; dx++) {
                int xx = x + dx, zz = z + dz;
                if (!d.in(xx, zz)) continue;
                int i = d.idx(xx, zz);
                if ((p.flags[i] & (MapPlan.F_BUILDING | MapPlan.F_RESERVED)) != 0 || !d.land(i)) continue;
                p.surface[i] = (byte) Surface.PATH.ordinal();
                p.flags[i] |= MapPlan.F_ROAD;
            }
        }
    }

    // ---- neutral landmarks and generic placement --------------------------------------------

    void neutral() {
        MapOptions.ResourceMode mode = p.options.resources;
        boolean money = mode == MapOptions.ResourceMode.MONEY;
        // larger maps get more watchtowers and ruins
        int big = d.W >= 384 ? 1 : 0;
        place(Structure.Type.WATCHTOWER, 5, 5, 11, 0.40, 0.62, 0.40, big + (d.W >= 768 ? 1 : 0), 10);
        place(Structure.Type.OIL_DERRICK, 5, 5, 10, 0.35, 0.80, 0.45, money ? 2 : 1, 20);
        if (money) {
            place(Structure.Type.TRADE_POST, 7, 5, 0, 0.45, 0.85, 0.45, 1, 30);
            place(Structure.Type.SUPPLY_DEPOT, 5, 5, 0, 0.45, 0.75, 0.45, 2, 40);
        }
        if (d.terrain != Terrain.CITY && d.terrain != Terrain.SKYWORLD)
            place(Structure.Type.RUIN, 7, 9, 4, 0.30, 0.85, 0.48, 1 + big, 50);
    }

    void place(Structure.Type type, int w, int dd, int height, double rMin, double rMax,
               double spread, int count, long salt) {
        for (int k = 0; k < count; k++) {
            // a derrick's site query includes room for its yard
            int padW = type == Structure.Type.OIL_DERRICK ? w + 6 : w;
            int[] c = findSite(padW + 2, dd + 2, rMin, rMax, spread, 14, salt + k * 7);
            if (c == null) continue;
            int x0 = c[0] - w / 2, z0 = c[1] - dd / 2;
            // Every image is site-checked, and the variant is the copy index k.
            putSym(type, x0, z0, x0 + w - 1, z0 + dd - 1, height, k, 0, true, true);
        }
    }

}
