/*
 * Runs the placement passes that fill a MapPlan grid after its terrain is laid out: tunnels
 * through mountain ridges, roads through a RoadPlanner, resource nodes and groves, climate zones,
 * forests with scatter trees and boulders, event sites, and a surface type for each cell. All
 * passes read and write the plan's per-cell arrays (flags, height, zone, surface, lock) and append
 * to its lists of features, resources, trees and events, taking ids from counters on the Designer.
 * Most placements are chosen once, usually in symmetry sector 0, and copied to each image through
 * d.img. When exact is false, each image is instead searched for or nudged to a nearby free spot.
 * Later checks test flags that earlier passes set, so the order in which the caller runs the
 * passes changes the result; treeType and landSurface read p.zone, which zones() fills in.
 */
package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.List;

/**
 * The populate passes: tunnels, roads, resources, zones, forests and
 * scatter, events and surfaces.
 */
final class Populate {
    /**
     * The Designer passed in supplies the grid helpers (idx, in, img, disc), the symmetry and the
     * id counters; the plan, W and N are copied from it once in the constructor.
     */
    final Designer d;
    final MapPlan p;
    final Settlements st;
    /**
     * Every x and z loop runs from 0 to W, so the grid is W by W; N is the count of flat cell
     * indices that the loops walk directly.
     */
    final int W;
    final int N;
    /**
     * Taken from the Settlements: when true, images are pure transforms of sector-0 placements;
     * when false, each image is placed by its own local search.
     */
    final boolean exact;

    Populate(Designer d, Settlements st) {
        this.d = d;
        p = d.p;
        this.st = st;
        W = d.W;
        N = d.N;
        exact = st.exact;
    }

    /* =================================================================
                                 TUNNELS
     ================================================================= */

    void tunnels() {
        // Tunnels need the option to be on and at least one mountain cell whose code is -3; desert
        // terrain never gets them.
        if (!p.options.tunnels) return;
        boolean any = false;
        for (int i = 0; i < N; i++) {
            if (d.code[i] == -3 && (p.flags[i] & MapPlan.F_MOUNTAIN) != 0) {
                any = true;
                break;
            }
        }
        if (!any || d.terrain == Terrain.DESERT) return;
        // One-element arrays hold the fixed half-width and clearance passed to tunnelFrom and
        // addTunnel; a half-width of 3 gives a bore 7 cells across (offsets -3..3).
        final int[] hw = {3};
        final int[] clearH = {7};
        // Wheeled travel distances from the passable cell nearest the first start (searched within
        // 8) are the baseline that a tunnel must shorten.
        Nav nav = new Nav(p, VehicleClass.WHEELED);
        MapPlan.Start s0 = p.starts.get(0);
        int[] dist = nav.distances(nav.nearestOk(s0.x(), s0.z(), 8));
        List<int[]> chosen = new ArrayList<>();
        // Maps at least 768 wide try for two tunnels and smaller maps for one; a round stops the
        // pass early when no candidate beats the threshold.
        int wanted = W >= 768 ? 2 : 1;
        for (int round = 0; round < wanted; round++) {
            int[] best = null;
            // The starting score of 60 is also the minimum benefit a tunnel must exceed to be
            // chosen.
            double bestScore = 60;
            // Mouths are scanned on a step-2 lattice with a 4-cell margin, only in sector 0 and
            // only on reachable, unlocked, wheeled-passable cells.
            for (int z = 4; z < W - 4; z += 2)
                for (int x = 4; x < W - 4; x += 2) {
                    if (d.sym.sector(x, z) != 0) continue;
                    int u = d.idx(x, z);
                    if (!nav.ok[u] || dist[u] == Integer.MAX_VALUE) continue;
                    if (d.lock[u] != 0) continue;
                    for (int dir = 0; dir < 4; dir++) {
                        int[] cand = tunnelFrom(x, z, dir, hw[0], clearH[0]);
                        if (cand == null) continue;
                        int w = d.idx(cand[0], cand[1]);
                        int dw = dist[w];
                        // benefit: distance improvement, penalised by length
                        double benefit = (dw == Integer.MAX_VALUE ? 400 : Math.abs(dw - dist[u]))
                                - 2.0 * cand[2];
                        // A mouth within 60 cells of a mouth chosen in an earlier round is
                        // rejected, which keeps the tunnels apart.
                        boolean clash = false;
                        for (int[] c : chosen)
                            if (StrictMath.hypot(c[0] - x, c[1] - z) < 60) clash = true;
                        if (clash) continue;
                        if (benefit > bestScore) {
                            bestScore = benefit;
                            best = new int[]{x, z, dir, cand[0], cand[1], cand[2]};
                        }
                    }
                }
            // Nothing beat the threshold, so no later round can succeed either.
            if (best == null) break;
            chosen.add(best);
            // carve in the original and every symmetry image
            for (int k = 0; k < d.sym.n; k++) {
                int[] a, b;
                // addTunnel needs both ends to share an x or a z coordinate, so an image whose
                // transformed ends differ on both axes is skipped.
                if (exact) {
                    a = d.img(k, best[0], best[1]);
                    b = d.img(k, best[3], best[4]);
                    if (a[0] != b[0] && a[1] != b[1]) continue; // rotated gaps break axis-ness
                } else {
                    // statistical: project; accept the nearest viable auto-mouth
                    int[] q = d.img(k, best[0], best[1]);
                    int[] found = null;
                    // Square rings of radius 0 to 8 around the projected mouth are tried in all
                    // four directions, and the first viable bore found is taken.
                    for (int r = 0; r <= 8 && found == null; r++)
                        for (int dz = -r; dz <= r && found == null; dz++)
                            for (int dx = -r; dx <= r && found == null; dx++)
                                for (int dir = 0; dir < 4 && found == null; dir++) {
                                    int[] c = tunnelFrom(q[0] + dx, q[1] + dz, dir, hw[0], clearH[0]);
                                    if (c != null)
                                        found = new int[]{q[0] + dx, q[1] + dz, c[0], c[1]};
                                }
                    // Only this image is dropped when nothing viable lies within 8 cells; the
                    // other images are still carved.
                    if (found == null) continue;
                    a = new int[]{found[0], found[1]};
                    b = new int[]{found[2], found[3]};
                }
                // addTunnel discards a bore that overlaps a nearby parallel tunnel, so images that
                // land on an existing tunnel add nothing.
                addTunnel(a, b, hw[0], clearH[0]);
            }
        }
    }

    /** Portal at (x,z) going in 'dir' through a ridge to a matching exit, or null. */
    int[] tunnelFrom(int x, int z, int dir, int hw, int clearH) {
        // Returns {exitX, exitZ, length} on success; each check below rejects the candidate by
        // returning null.
        if (!d.in(x, z)) return null;
        int u = d.idx(x, z);
        int hu = p.walkHeight(u);
        // The mouth needs a walk height and none of the flag bits in the fixed mask.
        if (hu == MapPlan.NONE || (p.flags[u] & 0x921) != 0)
            return null;
        int dx = Nav.DX[dir], dz = Nav.DZ[dir];
        // Walks straight in dir while the cells stay mountain; a ridge thicker than 80 cells
        // aborts.
        int L = 0, cx = x + dx, cz = z + dz;
        while (d.in(cx, cz) && (p.flags[d.idx(cx, cz)] & MapPlan.F_MOUNTAIN) != 0) {
            L++;
            cx += dx;
            cz += dz;
            if (L > 80) return null;
        }
        // The ridge must be 14 to 80 cells thick, and the first non-mountain cell past it must lie
        // inside the grid.
        if (L < 14 || !d.in(cx, cz)) return null;
        int w = d.idx(cx, cz);
        int hw2 = p.walkHeight(w);
        // The exit's walk height must be within 1 of the mouth's, so the bore is level to within
        // one block.
        if (hw2 == MapPlan.NONE || Math.abs(hw2 - hu) > 1) return null;
        if ((p.flags[w] & (MapPlan.F_WATER | MapPlan.F_MOUNTAIN | MapPlan.F_RAMP)) != 0) return null;
        // headroom: clear clearH above the walking surface along the whole bore
        for (int s = 1; s <= L; s++)
            for (int t = -hw - 1; t <= hw + 1; t++) {
                // For dir 0 and 1 the cross offset t is applied to z, and for dir 2 and 3 to x.
                int xx = x + dx * s + (dir < 2 ? 0 : t), zz = z + dz * s + (dir < 2 ? t : 0);
                if (!d.in(xx, zz)) return null;
                int i = d.idx(xx, zz);
                // Every cell within hw+1 of the axis must be mountain and stand at least clearH+3
                // above the mouth; with clearH 7 that is 10 blocks.
                if ((p.flags[i] & MapPlan.F_MOUNTAIN) == 0 || p.height[i] < hu + clearH + 3) return null;
            }
        // open mouths: a clear walkable strip in front of each portal
        for (int t = -hw; t <= hw; t++) {
            int ax = x + (dir < 2 ? 0 : t), az = z + (dir < 2 ? t : 0);
            int bx = cx + (dir < 2 ? 0 : t), bz = cz + (dir < 2 ? t : 0);
            if (!d.in(ax, az) || !d.in(bx, bz)) return null;
            int ai = d.idx(ax, az), bi = d.idx(bx, bz);
            if (p.walkHeight(ai) == MapPlan.NONE || p.walkHeight(bi) == MapPlan.NONE
                    || Math.abs(p.walkHeight(ai) - hu) > 1 || Math.abs(p.walkHeight(bi) - hu) > 1)
                return null;
            if ((p.flags[ai] & (MapPlan.F_WATER | MapPlan.F_MOUNTAIN)) != 0 || (p.flags[bi] & (MapPlan.F_WATER | MapPlan.F_MOUNTAIN)) != 0)
                return null;
        }
        return new int[]{cx, cz, L};
    }

    void addTunnel(int[] a, int[] b, int hw, int clearH) {
        // Ends that share z run along x. c is the fixed cross coordinate, and s0..s1 is the span
        // between the portals, excluding both portal cells.
        boolean alongX = a[1] == b[1];
        int c = alongX ? a[1] : a[0];
        int s0 = (alongX ? Math.min(a[0], b[0]) : Math.min(a[1], b[1])) + 1;
        int s1 = (alongX ? Math.max(a[0], b[0]) : Math.max(a[1], b[1])) - 1;
        for (Tunnel t : p.tunnels)
            if (t.alongX == alongX && Math.abs(t.c - c) < 12 && t.s0 <= s1 && s0 <= t.s1) return;
        // The floor is the lower of the two portal walk heights.
        int floor = Math.min(p.walkHeight(d.idx(a[0], a[1])), p.walkHeight(d.idx(b[0], b[1])));
        // tunnelId only advances for tunnels that are actually added, because duplicates return
        // before this line.
        Tunnel t = new Tunnel(d.tunnelId++, alongX, c, s0, s1, floor, hw, clearH);
        // Vehicle classes that fit the bore's clear width and clearance height are recorded as the
        // tunnel's allowed mask.
        t.allowedMask = p.options.vehicles.fitMask(t.clearWidth(), clearH);
        // flag the bore as tunnel
        for (int s = s0 - 1; s <= s1 + 1; s++)
            for (int q = -hw; q <= hw; q++) {
                int x = alongX ? s : c + q, z = alongX ? c + q : s;
                if (d.in(x, z)) p.flags[d.idx(x, z)] |= MapPlan.F_TUNNEL;
            }
        // lock a small disc at each mouth
        for (int[] e : new int[][]{t.endA(), t.endB()})
            d.disc(e[0], e[1], hw + 3, (i, x, z, dd) -> {
                if (d.lock[i] == 0) d.lock[i] = 4;
                p.flags[i] |= MapPlan.F_RESERVED;
            });
        // The tunnel goes into both the tunnel list and the general feature list.
        p.tunnels.add(t);
        p.features.add(t);
    }

    /* =================================================================
                                  ROADS
     ================================================================= */

    void roads(RoadPlanner rp) {
        // canonStarts and canonNaturals are indexed in parallel, one entry per canonical player.
        int P = d.canonStarts.size();
        List<MapPlan.Expansion> contested = new ArrayList<>(), thirds0 = new ArrayList<>();
        for (MapPlan.Expansion e : p.expansions) {
            if (e.kind() == MapPlan.ExpansionKind.CONTESTED) contested.add(e);
            if (e.kind() == MapPlan.ExpansionKind.THIRD && e.team() == 0) thirds0.add(e);
        }
        // main roads: start ↔ natural
        for (int i = 0; i < P; i++) {
            int[] s = d.canonStarts.get(i), n = d.canonNaturals.get(i);
            // Main roads are always requested with 5, minor with 3 and paths with 2 as the last
            // argument.
            rp.road(s[0], s[1], n[0], n[1], MapPlan.RoadClass.MAIN, 5);
        }
        // natural ↔ nearest contested expansion (to the map centre if none)
        for (int i = 0; i < P; i++) {
            int[] n = d.canonNaturals.get(i);
            MapPlan.Expansion tgt = nearest(contested, n[0], n[1]);
            if (tgt != null) rp.road(n[0], n[1], tgt.x(), tgt.z(), MapPlan.RoadClass.MAIN, 5);
            else rp.road(n[0], n[1], (int) d.cx, (int) d.cz, MapPlan.RoadClass.MAIN, 5);
            MapPlan.Expansion th = nearest(thirds0, n[0], n[1]);
            if (th != null) rp.road(n[0], n[1], th.x(), th.z(), MapPlan.RoadClass.MINOR, 3);
            // ring around front: consecutive naturals
            if (i + 1 < P) {
                int[] m = d.canonNaturals.get(i + 1);
                rp.road(n[0], n[1], m[0], m[1], MapPlan.RoadClass.MINOR, 3);
            }
        }
        // rotational maps: link the last natural to the next sector's first natural
        if (contested.size() >= 2 && d.sym.kind == Symmetry.Kind.ROTATION && d.sym.n >= 3) {
            MapPlan.Expansion a = contested.get(0);
            int[] na = d.canonNaturals.get(P - 1),
                    nb = d.img(1, d.canonNaturals.get(0)[0], d.canonNaturals.get(0)[1]);
            rp.road(na[0], na[1], nb[0], nb[1], MapPlan.RoadClass.MAIN, 5);
        }
        // crossings
        for (int[] c : d.crossings)
            rp.road(c[0], c[1], c[2], c[3], MapPlan.RoadClass.MAIN, 5);
        // island links
        for (double[] l : d.islandLinks)
            rp.road((int) l[0], (int) l[1], (int) l[2], (int) l[3], MapPlan.RoadClass.MAIN, 5);
        // minor connectors: villages to the nearest natural
        for (int[] v : st.villageCenters) {
            // In exact mode only villages in sector 0 get connectors; otherwise every village gets
            // one.
            if (d.sym.sector(v[0], v[1]) != 0 && exact) continue;
            int[] n = nearestNatural(v[0], v[1]);
            if (n != null) rp.road(v[0], v[1], n[0], n[1], MapPlan.RoadClass.MINOR, 3);
        }
        // tunnels: roads between the expansions nearest to their mouths
        rp.useTunnels = true;
        for (Tunnel t : p.tunnels) {
            // In exact mode, tunnels whose midpoint lies outside sector 0 are skipped.
            if (exact && d.sym.sector((t.endA()[0] + t.endB()[0]) / 2,
                    (t.endA()[1] + t.endB()[1]) / 2) != 0) continue;
            int[] a = t.endA(6), b = t.endB(6);
            MapPlan.Expansion ea = nearest(p.expansions, a[0], a[1]),
                    eb = nearest(p.expansions, b[0], b[1]);
            // No road is added when both reference points share the same nearest expansion.
            if (ea != null && eb != null && ea != eb)
                rp.road(ea.x(), ea.z(), eb.x(), eb.z(), MapPlan.RoadClass.MINOR, 3);
        }
        rp.useTunnels = false;
        // paths from capturable structures to a nearby expansion
        for (Structure s : new ArrayList<>(p.structures)) {
            // Only capturable structures other than city keys and village halls, and only those in
            // sector 0 whatever the value of exact.
            if (!s.type.capturable || s.type == Structure.Type.CITY_KEY
                    || s.type == Structure.Type.VILLAGE_HALL) continue;
            if (d.sym.sector(s.cx(), s.cz()) != 0) continue;
            MapPlan.Expansion e = nearest(p.expansions, s.cx(), s.cz());
            // The door is 3 cells past z1 at the centre x when orient is 0, and 3 cells past x1 at
            // the centre z otherwise.
            int[] door = s.orient == 0 ? new int[]{s.cx(), s.z1 + 3} : new int[]{s.x1 + 3, s.cz()};
            // A path is laid only if the nearest expansion lies within 160 cells of the
            // structure's centre.
            if (e != null && StrictMath.hypot(e.x() - s.cx(), e.z() - s.cz()) < 160)
                rp.road(door[0], door[1], e.x(), e.z(), MapPlan.RoadClass.PATH, 2);
        }
    }

    /**
     * Linear scan by Euclidean distance; ties keep the earlier entry, and an empty list gives
     * null.
     */
    static MapPlan.Expansion nearest(List<MapPlan.Expansion> l, int x, int z) {
        MapPlan.Expansion best = null;
        double bd = Double.MAX_VALUE;
        for (MapPlan.Expansion e : l) {
            double dd = StrictMath.hypot(e.x() - x, e.z() - z);
            if (dd < bd) {
                bd = dd;
                best = e;
            }
        }
        return best;
    }

    /**
     * Same scan over the canonical naturals; the result is null only when that list is empty.
     */
    int[] nearestNatural(int x, int z) {
        int[] best = null;
        double bd = Double.MAX_VALUE;
        for (int[] n : d.canonNaturals) {
            double dd = StrictMath.hypot(n[0] - x, n[1] - z);
            if (dd < bd) {
                bd = dd;
                best = n;
            }
        }
        return best;
    }

    /** Land cell with none of the blocking flags set and a small drop. */
    boolean freeCell(int x, int z) {
        if (!d.in(x, z)) return false;
        int i = d.idx(x, z), f = p.flags[i];
        // Off-grid cells are never free; a free cell must be land, have no bits of the fixed mask
        // set, and have a drop of at most 1.
        return d.land(i) && (f & 0x6106f21) == 0 && p.drop[i] <= 1;
    }

    boolean freeArea(int x, int z, int r) {
        // The centre height is the reference; the whole (2r+1)^2 square must be free and within 1
        // of it, for example 25 cells when r is 2.
        int h = d.in(x, z) ? (int) p.height[d.idx(x, z)] : 0;
        for (int dz = -r; dz <= r; dz++)
            for (int dx = -r; dx <= r; dx++) {
                if (!freeCell(x + dx, z + dz)) return false;
                if (Math.abs(p.height[d.idx(x + dx, z + dz)] - h) > 1) return false;
            }
        return true;
    }

    /** Nudge an anchor to the nearest free spot within 10 blocks. */
    int[] nudgeFree(int x, int z, int r) {
        // Checks square rings at Chebyshev distance 0 to 10, so the anchor itself comes first; the
        // first free spot in row order within the nearest ring wins.
        for (int k = 0; k <= 10; k++)
            for (int dz = -k; dz <= k; dz++)
                for (int dx = -k; dx <= k; dx++)
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == k && freeArea(x + dx, z + dz, r))
                        return new int[]{x + dx, z + dz};
        return null;
    }

    /* =================================================================
                                 RESOURCES
     ================================================================= */

    void resources() {
        MapOptions.ResourceMode mode = p.options.resources;
        // Every amount is the base figure times resourceAmount, truncated to int when the node is
        // stamped.
        double amt = p.options.resourceAmount;
        boolean realistic = mode == MapOptions.ResourceMode.REALISTIC;
        for (int i = 0; i < d.canonStarts.size(); i++) {
            int[] s = d.canonStarts.get(i), n = d.canonNaturals.get(i);
            // u is the unit vector from the start to its natural, and b points the opposite way,
            // behind the base.
            double ux = n[0] - s[0], uz = n[1] - s[1];
            double l = StrictMath.hypot(ux, uz);
            ux /= l;
            uz /= l;
            double bx = -ux, bz = -uz;
            // Base nodes sit around the back direction: stone at +0.9 rad and gold at -0.9 rad at
            // 0.62*rb, food at 1.8 rad at 0.55*rb, and a grove straight back at 0.66*rb. Example:
            // rb 40 gives r = 24.8.
            double r = d.rb * 0.62;
            node(rot(s, bx, bz, 0.9, r), MapPlan.ResourceType.STONE, MapPlan.ResourceTier.BASE,
                    1500 * amt, realistic);
            node(rot(s, bx, bz, -0.9, r), MapPlan.ResourceType.GOLD, MapPlan.ResourceTier.BASE,
                    2000 * amt, realistic);
            node(rot(s, bx, bz, 1.8, d.rb * 0.55), MapPlan.ResourceType.FOOD,
                    MapPlan.ResourceTier.BASE, 600 * amt, realistic);
            grove(rot(s, bx, bz, 0.0, d.rb * 0.66), MapPlan.ResourceTier.BASE, 2000 * amt, 4);
            // natural: ore and stone to either side, crystal further out
            double px = -uz, pz = ux;
            int[] a = {(int) StrictMath.round(n[0] + px * d.rn * 0.6),
                    (int) StrictMath.round(n[1] + pz * d.rn * 0.6)};
            int[] b = {(int) StrictMath.round(n[0] - px * d.rn * 0.6),
                    (int) StrictMath.round(n[1] - pz * d.rn * 0.6)};
            int[] c = {(int) StrictMath.round(n[0] + ux * d.rn * 0.6),
                    (int) StrictMath.round(n[1] + uz * d.rn * 0.6)};
            node(a, MapPlan.ResourceType.ORE, MapPlan.ResourceTier.NATURAL, 1800 * amt, realistic);
            node(b, MapPlan.ResourceType.STONE, MapPlan.ResourceTier.NATURAL, 1500 * amt, realistic);
            node(c, MapPlan.ResourceType.CRYSTAL, MapPlan.ResourceTier.NATURAL, 1200 * amt,
                    realistic);
        }
        // team 0 thirds: gold + ore + grove
        for (MapPlan.Expansion e : new ArrayList<>(p.expansions))
            if (e.kind() == MapPlan.ExpansionKind.THIRD && e.team() == 0) {
                node(new int[]{e.x() + d.rn / 2, e.z()}, MapPlan.ResourceType.GOLD,
                        MapPlan.ResourceTier.EXPANSION, 2000 * amt, realistic);
                node(new int[]{e.x() - d.rn / 2, e.z()}, MapPlan.ResourceType.ORE,
                        MapPlan.ResourceTier.EXPANSION, 1800 * amt, realistic);
                grove(new int[]{e.x(), e.z() + d.rn / 2 + 2}, MapPlan.ResourceTier.EXPANSION,
                        1600 * amt, 4);
            }
        // contested: gold + crystal beside each expansion
        for (MapPlan.Expansion e : new ArrayList<>(p.expansions)) {
            if (e.kind() != MapPlan.ExpansionKind.CONTESTED) continue;
            // t is the unit vector toward the map centre; an expansion closer than 1 to the centre
            // uses (1,0).
            double tx = d.cx - e.x(), tz = d.cz - e.z();
            double l = StrictMath.hypot(tx, tz);
            if (l < 1) {tx = 1;tz = 0;l = 1;}
            tx /= l;
            tz /= l;
            // Example: expansion (100,200), centre (200,200), rn 10 give r 6: gold at (100,206),
            // crystal at (100,194), oil at (94,200). nodeDirect places no images because each
            // contested expansion is visited here itself.
            int r = d.rn / 2 + 1;
            nodeDirect(new int[]{(int) StrictMath.round(e.x() - tz * r), (int) StrictMath.round(e.z() + tx * r)},
                    MapPlan.ResourceType.GOLD, MapPlan.ResourceTier.CONTESTED, 3200 * amt, realistic);
            nodeDirect(new int[]{(int) StrictMath.round(e.x() + tz * r), (int) StrictMath.round(e.z() - tx * r)},
                    MapPlan.ResourceType.CRYSTAL, MapPlan.ResourceTier.CONTESTED, 2000 * amt,
                    realistic);
            if (W >= 384) // larger maps also get oil
                nodeDirect(new int[]{(int) StrictMath.round(e.x() - tx * r), (int) StrictMath.round(e.z() - tz * r)},
                        MapPlan.ResourceType.OIL, MapPlan.ResourceTier.CONTESTED, 3000 * amt, realistic);
        }
        // supply depots
        for (Structure s : p.structures)
            if (s.type == Structure.Type.SUPPLY_DEPOT)
                p.resources.add(new MapPlan.ResourceNode(d.nodeId++, MapPlan.ResourceType.SUPPLY,
                        MapPlan.ResourceTier.EXPANSION, s.cx(), s.cz(), (int) (2500 * amt), 3, -1));
        // Ore veins are added only in realistic mode.
        if (realistic) veins();
    }

    int[] rot(int[] s, double bx, double bz, double ang, double r) {
        // Turns (bx,bz) by ang radians with the standard rotation matrix, scales it by r, and
        // rounds the result as an offset from s.
        double c = StrictMath.cos(ang), sn = StrictMath.sin(ang);
        double x = bx * c - bz * sn, z = bx * sn + bz * c;
        return new int[]{(int) StrictMath.round(s[0] + x * r), (int) StrictMath.round(s[1] + z * r)};
    }

    /** Place a node at an anchor + its images; nudge to a free spot. */
    void node(int[] c, MapPlan.ResourceType type, MapPlan.ResourceTier tier, double amount,
              boolean realistic) {
        // One nudge with r 2 (a free 5 by 5 square) serves all images; if it fails, no image gets
        // the node. Image k is stamped with team k.
        int[] q = nudgeFree(c[0], c[1], 2);
        if (q == null) return;
        for (int k = 0; k < d.sym.n; k++) {
            int[] a = d.img(k, q[0], q[1]);
            // Exact images are stamped as transformed; otherwise each image must itself be free or
            // be nudged, and is dropped if that fails.
            if (!exact && !freeArea(a[0], a[1], 2)) {
                a = nudgeFree(a[0], a[1], 2);
                if (a == null) continue;
            }
            stampNode(a[0], a[1], type, tier, (int) amount, k, realistic);
        }
    }

    void nodeDirect(int[] c, MapPlan.ResourceType type, MapPlan.ResourceTier tier, double amount,
                    boolean realistic) {
        int[] q = nudgeFree(c[0], c[1], 2);
        if (q == null) return;
        // A single node with team -1 and no symmetry images.
        stampNode(q[0], q[1], type, tier, (int) amount, -1, realistic);
    }

    void stampNode(int x, int z, MapPlan.ResourceType type, MapPlan.ResourceTier tier, int amount,
                   int team, boolean realistic) {
        int i0 = d.idx(x, z), y = p.height[i0];
        PileFeature pile = new PileFeature(20, false);
        // The cells with dd <= rad+1 = 3 are the 5 by 5 square minus its four corners, 21 cells,
        // and each gets F_RESOURCE.
        int rad = 2;
        BlockKind k = switch (type) {
            case STONE -> BlockKind.RES_STONE;
            case GOLD -> realistic ? BlockKind.ORE_GOLD : BlockKind.RES_GOLD;
            case ORE -> realistic ? BlockKind.ORE_IRON : BlockKind.RES_ORE;
            case CRYSTAL -> BlockKind.RES_CRYSTAL;
            case OIL -> BlockKind.RES_OIL;
            default -> BlockKind.BERRY_BUSH;
        };
        for (int dz = -rad; dz <= rad; dz++)
            for (int dx = -rad; dx <= rad; dx++) {
                int dd = Math.abs(dx) + Math.abs(dz);
                if (dd > rad + 1) continue;
                int xx = x + dx, zz = z + dz, i = d.idx(xx, zz), gy = p.height[i];
                switch (type) {
                    case CRYSTAL -> {
                        // Crystal cells with dd <= 2 get a crystal at gy+1 and a bud above it; the
                        // centre gets an extra crystal, so its bud sits at gy+3.
                        if (dd <= 2) {
                            pile.add(xx, gy + 1, zz, k);
                            if (dd == 0) pile.add(xx, gy + 2, zz, k);
                            pile.add(xx, gy + (dd == 0 ? 3 : 2), zz, BlockKind.RES_CRYSTAL_BUD);
                        }
                    }
                    // Oil replaces the ground block itself on all 21 cells; the centre gets a beam
                    // and bars on top.
                    case OIL -> { // a small rig
                        pile.add(xx, gy, zz, BlockKind.RES_OIL);
                        if (dd == 0) {
                            pile.add(xx, gy + 1, zz, BlockKind.STEEL_BEAM);
                            pile.add(xx, gy + 2, zz, BlockKind.IRON_BARS);
                        }
                    }
                    case FOOD -> {
                        // Berry bushes go only where dx+dz is even, a checkerboard.
                        if (((dx + dz) & 1) == 0) pile.add(xx, gy + 1, zz, BlockKind.BERRY_BUSH);
                    }
                    default -> { // stone, gold and ore heaps
                        if (dd <= 2) {
                            // The centre is 2 high, and other cells are 1 or 2 high by a hash;
                            // outer stone cells are topped with a boulder.
                            int hgt = dd == 0 ? 2 : (Rng.hash01(p.usedSeed, xx, zz) < 0.5 ? 1 : 2);
                            for (int yy = 1; yy <= hgt; yy++)
                                pile.add(xx, gy + yy, zz, yy == hgt && type == MapPlan.ResourceType.STONE
                                        && dd > 0 ? BlockKind.BOULDER : k);
                        }
                    }
                }
                p.flags[i] |= MapPlan.F_RESOURCE;
                // The 13 cells with dd <= 2 become obstacles for every type except oil and food.
                if (type != MapPlan.ResourceType.OIL && type != MapPlan.ResourceType.FOOD && dd <= 2)
                    p.flags[i] |= MapPlan.F_OBSTACLE;
            }
        p.features.add(pile);
        // The registered radius is rad+1, matching the flagged footprint.
        p.resources.add(new MapPlan.ResourceNode(d.nodeId++, type, tier, x, z, amount, rad + 1, team));
    }

    void grove(int[] c, MapPlan.ResourceTier tier, double amount, int r) {
        // The grove anchor is nudged with r 1 (a free 3 by 3 square) once for all images.
        int[] q = nudgeFree(c[0], c[1], 1);
        if (q == null) return;
        for (int k = 0; k < d.sym.n; k++) {
            int[] a = d.img(k, q[0], q[1]);
            List<int[]> spots = new ArrayList<>();
            // Spots lie on a step-2 lattice within r^2+1; for r 4 that is 13 spots, since (4,2)
            // gives 20 > 17 and is excluded.
            for (int dz = -r; dz <= r; dz += 2)
                for (int dx = -r; dx <= r; dx += 2)
                    if (dx * dx + dz * dz <= r * r + 1) {
                        int[] o = exactOffset(k, dx, dz);
                        spots.add(new int[]{a[0] + o[0], a[1] + o[1]});
                    }
            int planted = 0;
            for (int[] sp : spots) {
                if (!freeCell(sp[0], sp[1])) continue;
                tree(sp[0], sp[1], treeType(sp[0], sp[1]),
                        4 + (int) (Rng.hash01(p.usedSeed, sp[0] / 2, sp[1] / 2) * 2.5), true);
                planted++;
            }
            // A wood node for image k is registered only if at least one tree was planted; its
            // amount does not depend on how many were.
            if (planted > 0)
                p.resources.add(new MapPlan.ResourceNode(d.nodeId++, MapPlan.ResourceType.WOOD, tier,
                        a[0], a[1], (int) amount, r + 1, k));
        }
    }

    int[] exactOffset(int k, int dx, int dz) {
        if (!exact) return new int[]{dx, dz}; // placement nudge handles it
        // In exact mode the offset is transformed by image k (image of the offset minus image of
        // the origin), so the grove's shape rotates or mirrors with its anchor.
        int[] o = d.img(k, 0.0, 0.0), q = d.img(k, dx, dz);
        return new int[]{q[0] - o[0], q[1] - o[1]};
    }

    void veins() {
        BlockKind[] ores = {BlockKind.ORE_IRON, BlockKind.ORE_COAL, BlockKind.ORE_COPPER,
                BlockKind.ORE_GOLD, BlockKind.ORE_DIAMOND};
        // Iterates every start in the plan, so no images are made; it scans a square of half-side
        // rb+16 around each.
        for (MapPlan.Start s : p.starts) {
            PileFeature pile = new PileFeature(10, true);
            int count = 0;
            for (int dz = -d.rb - 16; dz <= d.rb + 16; dz++)
                for (int dx = -d.rb - 16; dx <= d.rb + 16; dx++) {
                    int x = s.x() + dx, z = s.z() + dz;
                    if (!d.in(x, z)) continue;
                    int i = d.idx(x, z), drop = p.drop[i];
                    // Only cells with a drop of at least 3 that are not water, ramp or bridge
                    // qualify.
                    if (drop < 3 || (p.flags[i] & (MapPlan.F_WATER | MapPlan.F_RAMP | MapPlan.F_BRIDGE)) != 0) continue;
                    double hsh = Rng.hash01(p.usedSeed + 99, x, z);
                    // About 22% of the qualifying cells pass this hash test.
                    if (hsh > 0.22) continue;
                    // The ore kind is hashed over 3 by 3 blocks so neighbours match; the index
                    // covers only the first four kinds, and diamond is possible only when hsh <
                    // 0.02.
                    BlockKind ore = ores[(int) (Rng.hash01(p.usedSeed + 98, x / 3, z / 3)
                            * (hsh < 0.02 ? 5 : 4))];
                    // Blocks fill heights from height-drop+1 to height-1, each with a 50% chance;
                    // a drop of 3 gives two candidate heights.
                    for (int y = p.height[i] - drop + 1; y < p.height[i]; y++)
                        if (Rng.hash01(p.usedSeed + 97, x * 31 + y, z) < 0.5) {
                            pile.add(x, y, z, ore);
                            count++;
                        }
                }
            if (count > 0) {
                p.features.add(pile);
                // One vein node per start: amount 20 per placed block, radius rb+16, team of the
                // start.
                p.resources.add(new MapPlan.ResourceNode(d.nodeId++, MapPlan.ResourceType.VEIN,
                        MapPlan.ResourceTier.BASE, s.x(), s.z(), count * 20, d.rb + 16, s.team()));
            }
        }
    }

    /* =================================================================
                              TREES AND ZONES
     ================================================================= */

    TreeFeature.Type treeType(int x, int z) {
        Theme th = p.theme;
        // Seeded with +13 per cell, so the same cell always gets the same type.
        double h = Rng.hash01(p.usedSeed + 13, x, z);
        int zone = p.zone[d.idx(x, z)];
        // Checks run in priority order: the alien and volcanic themes, then cold (frozen, snow or
        // zone 2), then dry (arid or zone 1, with palms within 24 of shore), then terrain.
        if (th == Theme.ALIEN) return h < 0.6 ? TreeFeature.Type.WARPED : TreeFeature.Type.CRIMSON;
        if (th == Theme.VOLCANIC) return TreeFeature.Type.DEAD;
        if (th == Theme.FROZEN || d.terrain == Terrain.SNOW || zone == 2)
            return h < 0.9 ? TreeFeature.Type.SPRUCE : TreeFeature.Type.BUSH;
        if (th == Theme.ARID || zone == 1)
            return d.shoreDist != null && d.shoreDist[d.idx(x, z)] < 24
                    ? TreeFeature.Type.PALM : (h < 0.7 ? TreeFeature.Type.ACACIA : TreeFeature.Type.DEAD);
        return switch (d.terrain) {
            case JUNGLE -> h < 0.65 ? TreeFeature.Type.JUNGLE : (h < 0.85 ? TreeFeature.Type.BUSH : TreeFeature.Type.PALM);
            case SWAMP -> h < 0.5 ? TreeFeature.Type.MANGROVE : (h < 0.8 ? TreeFeature.Type.DARK_OAK : TreeFeature.Type.BUSH);
            case CITY -> h < 0.4 ? TreeFeature.Type.OAK : (h < 0.75 ? TreeFeature.Type.BIRCH : TreeFeature.Type.CHERRY);
            default -> h < 0.55 ? TreeFeature.Type.OAK : (h < 0.85 ? TreeFeature.Type.BIRCH : TreeFeature.Type.BUSH);
        };
    }

    void tree(int x, int z, TreeFeature.Type type, int height, boolean forest) {
        // A tree adds a rendered feature, a plan tree entry and the tree flag; the forest flag is
        // added only when forest is true.
        int i = d.idx(x, z), y = p.height[i];
        p.features.add(new TreeFeature(x, y, z, height, type,
                Rng.hash(p.usedSeed, x, z)));
        p.trees.add(new MapPlan.Tree(x, z, y, type.ordinal(), height));
        p.flags[i] |= MapPlan.F_TREE;
        if (forest) p.flags[i] |= MapPlan.F_FOREST;
    }

    void zones() {
        // Zones are written only for mixed terrain; otherwise p.zone is left untouched.
        if (d.terrain != Terrain.MIXED) return;
        Noise nz = new Noise(p.usedSeed * 17L + 5);
        // The noise wavelength grows with the square root of d.s.
        double sc = Math.sqrt(d.s);
        double[] f = d.field((x, z) -> nz.fbm(x, z, 130 * sc, 3));
        // The lowest 22% of all cells become zone 1, the top 20% zone 2, and the rest zone 0.
        double lo = Designer.quantile(f, 0.22, i -> true), hi = Designer.quantile(f, 0.8, i -> true);
        for (int i = 0; i < N; i++)
            p.zone[i] = (byte) (f[i] < lo ? 1 : (f[i] > hi ? 2 : 0));
    }

    /* =================================================================
                               FORESTS AND SCATTER
     ================================================================= */

    void forests() {
        // dens is the share of land cells above the noise cut. Example: continental at vegetation
        // 1 keeps the top 16%; the arid theme cuts that to 6.4%, and volcanic halves it.
        double dens = switch (d.terrain) {
            case JUNGLE -> 0.30;
            case CONTINENTAL, MIXED, ISLANDS -> 0.16;
            case SNOW -> 0.22;
            case SWAMP -> 0.18;
            case HIGHLANDS, VILLAGES -> 0.15;
            case CITY -> 0.0;
            case CANYON -> 0.05;
            case SKYWORLD -> 0.12;
            case DESERT -> 0.03;
        };
        dens *= p.options.vegetation;
        if (p.theme == Theme.ARID && d.terrain != Terrain.DESERT && d.terrain != Terrain.CANYON)
            dens *= 0.4;
        if (p.theme == Theme.VOLCANIC) dens *= 0.5;
        // distance from blocking flags and locked cells
        int guard = 9;
        // keepOut holds each cell's grid distance to cells with the fixed mask bits or lock 1 or
        // 3; forest needs 9, scatter and boulders 12.
        int[] keepOut = Grid.distance(W, W, i -> {
            int fl = p.flags[i];
            return (fl & 0x2902f00) != 0 || d.lock[i] == 1 || d.lock[i] == 3;
        });
        boolean[] forest = new boolean[N];
        if (dens > 0) {
            Noise nf = new Noise(p.usedSeed * 19L + 3);
            double sc = Math.sqrt(d.s);
            double[] f = d.field((x, z) -> nf.fbm(x, z, 34 * sc, 3));
            // The cut is taken over land cells only, so water does not shift the share.
            double q = Designer.quantile(f, 1 - dens, i -> d.land(i));
            for (int i = 0; i < N; i++)
                if (d.land(i) && f[i] > q && keepOut[i] >= guard
                        && (p.flags[i] & 0x420021) == 0
                        && p.drop[i] <= 1) forest[i] = true;
            // no lonely forest blobs: components ≥ 30 cells
            int[] cnt = new int[1];
            // Components are labelled with every neighbour pair joined, and any forest component
            // under 30 cells is cleared before flags are set.
            int[] lab = Grid.label(W, W, i -> forest[i], (a, b) -> true, cnt);
            int[] size = Grid.sizes(lab, cnt[0]);
            for (int i = 0; i < N; i++)
                if (forest[i] && size[lab[i]] < 30) forest[i] = false;
            for (int i = 0; i < N; i++)
                if (forest[i]) p.flags[i] |= MapPlan.F_FOREST;
        }
        // jittered lattice: forest trees plus sparse scatter
        int sp = d.terrain == Terrain.JUNGLE ? 3 : 4;
        // Scatter is a per-cell rate multiplied by sp^2 for each lattice point, keeping the
        // density per area; 0.004*16 gives a 6.4% chance.
        double scatter = (p.theme == Theme.ARID ? 0.0015 : 0.004) * p.options.vegetation;
        if (d.terrain == Terrain.CITY || (p.theme == Theme.VOLCANIC && d.terrain == Terrain.CANYON))
            scatter *= 0.3;
        for (int gz = 0; gz < W; gz += sp)
            for (int gx = 0; gx < W; gx += sp) {
                int jx = gx + (int) (Rng.hash01(p.usedSeed + 1, gx, gz) * (sp - 1));
                int jz = gz + (int) (Rng.hash01(p.usedSeed + 2, gx, gz) * (sp - 1));
                // Exact mode visits only sector-0 points and copies each to every image; otherwise
                // each point is handled once with no images.
                if (!d.in(jx, jz) || (exact && d.sym.sector(jx, jz) != 0)) continue;
                for (int k = 0; k < (exact ? d.sym.n : 1); k++) {
                    int[] q = exact ? d.img(k, jx, jz) : new int[]{jx, jz};
                    if (!d.in(q[0], q[1])) continue;
                    int i = d.idx(q[0], q[1]);
                    // Cells that already hold a tree, such as grove trees, are skipped.
                    if ((p.flags[i] & MapPlan.F_TREE) != 0) continue;
                    boolean inForest = (p.flags[i] & MapPlan.F_FOREST) != 0;
                    double hh = Rng.hash01(p.usedSeed + 4, jx, jz);
                    boolean scattered = !inForest && hh < scatter * sp * sp
                            && keepOut[i] >= 12 && d.land(i)
                            && (p.flags[i] & 0x438021) == 0
                            && p.drop[i] <= 1;
                    if (!(inForest || scattered)) continue;
                    // forest trees skip the free-cell check
                    if (!inForest && !freeCell(q[0], q[1])) continue;
                    if ((p.flags[i] & (MapPlan.F_WATER | MapPlan.F_BUILDING | MapPlan.F_RESOURCE)) != 0) continue;
                    // Lattice trees are 4 to 6 high.
                    int height = 4 + (int) (Rng.hash01(p.usedSeed + 6, jx, jz) * 3);
                    tree(q[0], q[1], treeType(jx, jz), height, inForest);
                }
            }
        // park trees on a 5-block grid
        for (int[] r : st.parks)
            for (int z = r[1] + 2; z <= r[3] - 2; z += 5)
                for (int x = r[0] + 2; x <= r[2] - 2; x += 5)
                    if (d.in(x, z) && (p.flags[d.idx(x, z)] & (MapPlan.F_BUILDING | MapPlan.F_TREE)) == 0)
                        tree(x, z, treeType(x, z), 5, false);
        // scattered boulders as pile features
        int boulders = (int) (N / 4000.0);
        for (int b = 0; b < boulders; b++) {
            int x = (int) (Rng.hash01(p.usedSeed + 21, b, 0L) * W);
            int z = (int) (Rng.hash01(p.usedSeed + 22, b, 0L) * W);
            if (exact && d.sym.sector(x, z) != 0) continue;
            for (int k = 0; k < (exact ? d.sym.n : 1); k++) {
                int[] q = exact ? d.img(k, x, z) : new int[]{x, z};
                // The 3 by 3 free check keeps the second boulder at x+1 inside the grid and on
                // level free ground.
                if (!freeArea(q[0], q[1], 1)) continue;
                if (keepOut[d.idx(q[0], q[1])] < 12
                        || (p.flags[d.idx(q[0], q[1])] & (MapPlan.F_BASE | MapPlan.F_EXPANSION | MapPlan.F_CITY)) != 0) continue;
                PileFeature pile = new PileFeature(20, false);
                int y = p.height[d.idx(q[0], q[1])];
                // A two-high boulder with a side boulder; both ground cells become obstacles.
                pile.add(q[0], y + 1, q[1], BlockKind.BOULDER)
                        .add(q[0] + 1, y + 1, q[1], BlockKind.BOULDER2)
                        .add(q[0], y + 2, q[1], BlockKind.BOULDER);
                p.features.add(pile);
                p.flags[d.idx(q[0], q[1])] |= MapPlan.F_OBSTACLE;
                p.flags[d.idx(q[0] + 1, q[1])] |= MapPlan.F_OBSTACLE;
            }
        }
    }

    /* =================================================================
                                   EVENTS
     ================================================================= */

    void events() {
        // per+1 events come from the cycle: FEW gives treasure and bandit camp, NORMAL adds a
        // merchant camp, and MANY adds a weather zone.
        int per = switch (p.options.events) {
            case OFF -> 0;
            case FEW -> 1;
            case NORMAL -> 2;
            case MANY -> 3;
        };
        if (per == 0) return;
        MapPlan.EventType[] cycle = {MapPlan.EventType.TREASURE, MapPlan.EventType.BANDIT_CAMP,
                MapPlan.EventType.MERCHANT_CAMP, MapPlan.EventType.WEATHER_ZONE,
                MapPlan.EventType.TREASURE, MapPlan.EventType.BANDIT_CAMP};
        for (int k = 0; k < per + 1; k++) {
            MapPlan.EventType t = cycle[k % cycle.length];
            int size = t == MapPlan.EventType.TREASURE ? 5 : 15;
            // Treasure sites are 5 square and the others 15; each k uses its own seed, 300, 311,
            // 322 and so on.
            int[] c = st.findSite(size, size, 0.30, 0.85, 0.45, 18.0, 300 + k * 11);
            if (c == null) continue;
            // Weather zones get radius 36*max(1, d.s), treasure 14, and the other events 10.
            int radius = t == MapPlan.EventType.WEATHER_ZONE ? (int) (36 * Math.max(1.0, d.s))
                    : (t == MapPlan.EventType.TREASURE ? 14 : 10);
            // Every event is copied to every symmetry image.
            for (int m = 0; m < d.sym.n; m++) {
                int[] q = d.img(m, c[0], c[1]);
                eventAt(t, q[0], q[1], size, radius);
            }
        }
        // relic altar at the centre, or at a found site in every sector
        int cx = (int) d.cx;
        // A non-negative siteTier for the 9 by 9 square spanning cx-4..cx+4 on both axes gives one
        // altar there; otherwise each image of a found site gets an altar.
        if (st.siteTier(cx - 4, cx - 4, cx + 4, cx + 4, 1) >= 0)
            eventAt(MapPlan.EventType.RELIC_ALTAR, cx, cx, 7, 8);
        else {
            int[] c = st.findSite(9, 9, 0.20, 0.50, 0.48, 18.0, 999L);
            if (c != null)
                for (int m = 0; m < d.sym.n; m++) {
                    int[] q = d.img(m, c[0], c[1]);
                    eventAt(MapPlan.EventType.RELIC_ALTAR, q[0], q[1], 7, 8);
                }
        }
    }

    void eventAt(MapPlan.EventType t, int x, int z, int size, int radius) {
        // Every event is recorded, but only the four mapped types get a structure and the event
        // flag.
        p.events.add(new MapPlan.EventSite(d.eventId++, t, x, z, radius));
        Structure.Type st2 = switch (t) {
            case TREASURE -> Structure.Type.TREASURE;
            case BANDIT_CAMP -> Structure.Type.BANDIT_CAMP;
            case MERCHANT_CAMP -> Structure.Type.MERCHANT_CAMP;
            case RELIC_ALTAR -> Structure.Type.RELIC_ALTAR;
            default -> null;
        };
        if (st2 == null) return;
        // The footprint is a square with half-size h = size/2: 15 gives 15 by 15, 5 gives 5 by 5
        // and 7 gives 7 by 7; flags are clipped to the grid.
        int h = size / 2;
        st.put(st2, x - h, z - h, x + h, z + h, 0, 0, 0, true);
        for (int dz = -h; dz <= h; dz++)
            for (int dx = -h; dx <= h; dx++)
                if (d.in(x + dx, z + dz))
                    p.flags[d.idx(x + dx, z + dz)] |= MapPlan.F_EVENT;
    }

    /* =================================================================
                                 SURFACES
     ================================================================= */

    void surfaces() {
        Noise ns = new Noise(p.usedSeed * 23L + 9);
        Theme th = p.theme;
        for (int z = 0; z < W; z++)
            for (int x = 0; x < W; x++) {
                int i = d.idx(x, z), f = p.flags[i];
                // Road and plaza cells keep their surface unless they are water.
                if ((f & (MapPlan.F_ROAD | MapPlan.F_PLAZA)) != 0 && (f & MapPlan.F_WATER) == 0)
                    continue; // structural passes own these
                if (d.terrain == Terrain.CITY && (f & MapPlan.F_CITY) != 0
                        && (f & MapPlan.F_WATER) == 0 && p.surface[i] == (byte) Surface.GRASS.ordinal())
                    continue; // already a plaza/path from the city passes
                // One noise value per cell drives every threshold below; void cells keep their
                // surface.
                double n = ns.fbm(x, z, 14, 2);
                if ((f & MapPlan.F_VOID) != 0) continue;
                Surface s;
                if ((f & MapPlan.F_MOUNTAIN) != 0) {
                    s = Surface.MOUNTAIN;
                } else if ((f & MapPlan.F_WATER) != 0 || (f & MapPlan.F_LAVA) != 0) {
                    // Example: water 62 over ground 60 is 2 deep, under 3, so the cell gets sand
                    // unless n > 0.2; deeper cells get riverbed.
                    s = p.water[i] - p.height[i] < 3 && !(n > 0.2) ? Surface.SAND : Surface.RIVERBED;
                } else if ((f & MapPlan.F_LEDGE) != 0) {
                    s = Surface.ROCK;
                } else if ((f & MapPlan.F_CANYON) != 0) {
                    s = n > 0.1 ? Surface.GRAVEL : Surface.COARSE;
                } else {
                    s = landSurface(i, n, f, th);
                }
                // In city terrain, every non-water city cell that reaches here becomes plaza,
                // overriding even mountain.
                if (d.terrain == Terrain.CITY && (f & MapPlan.F_CITY) != 0 && (f & MapPlan.F_WATER) == 0)
                    s = Surface.PLAZA;
                p.surface[i] = (byte) s.ordinal();
            }
    }

    /** Climate chain for plain land cells. */
    Surface landSurface(int i, double n, int f, Theme th) {
        // Shore needs shore distance at most 6, tier 0 and no base or expansion flag.
        boolean shore = d.shoreDist != null && d.shoreDist[i] <= 6
                && p.tier[i] == 0 && (f & (MapPlan.F_BASE | MapPlan.F_EXPANSION)) == 0;
        boolean forest = (f & MapPlan.F_FOREST) != 0;
        int zone = p.zone[i];
        // Zones 1 and 2 take precedence over the theme.
        if (zone == 1) return shore ? Surface.SHORE : (n > 0.35 ? Surface.COARSE : Surface.SAND);
        if (zone == 2) return n > 0.4 ? Surface.GRAVEL : Surface.SNOW;
        return switch (th) {
            // Arid land within 18 of shore is lush without the tier or base checks that shore
            // uses.
            case ARID -> d.shoreDist != null && d.shoreDist[i] <= 18 ? Surface.LUSH
                    : (n > 0.3 ? Surface.COARSE : (n < -0.45 ? Surface.ROCK : Surface.SAND));
            case FROZEN -> shore ? Surface.SHORE : (n > 0.42 ? Surface.GRAVEL
                    : (forest && n > 0.1 ? Surface.LUSH : Surface.SNOW));
            case VOLCANIC -> shore ? Surface.SHORE : (n > 0.3 ? Surface.ASH
                    : (n < -0.3 ? Surface.ROCK : Surface.GRASS));
            case ALIEN -> n > 0.35 ? Surface.PODZOL : (n < -0.4 ? Surface.DIRT : Surface.GRASS);
            // Swamp never gets shore. Jungle gets lush above 0.35, forest cells get podzol above
            // 0, and other cells get coarse above 0.48, dirt below -0.55, and grass otherwise.
            default -> shore && d.terrain != Terrain.SWAMP ? Surface.SHORE
                    : (d.terrain == Terrain.SWAMP
                    ? (n > 0.15 ? Surface.MUD : (n < -0.3 ? Surface.MOSS : Surface.GRASS))
                    : (d.terrain == Terrain.JUNGLE && n > 0.35 ? Surface.LUSH
                    : (forest ? (n > 0 ? Surface.PODZOL : Surface.GRASS)
                    : (n > 0.48 ? Surface.COARSE : (n < -0.55 ? Surface.DIRT : Surface.GRASS)))));
        };
    }
}
