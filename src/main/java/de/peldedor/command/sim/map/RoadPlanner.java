package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Plans roads on the map grid with A*, crossing gaps with bridges, and repeats each
    road for the map's symmetry. */
final class RoadPlanner {
  /**
   * Cells kept clear on each side of a span, giving a corridor 11 cells wide.
   */
  static final int HW_RESERVE = 5;

  final Designer d;
  final MapPlan p;
  final int W, N;
  /** Cached walkable height at each cell (-32768 if unwalkable). */
  final int[] walk;
  /** Rebuilt by refresh(): walkable, unblocked and not at a land cliff — the only
      cells any search path may contain. */
  final boolean[] ok;
  final boolean exact;

  /** A directed bridge crossing from bank cell `u` to bank cell `w`; `la` is the
      approach length on each side, `gap` the number of spanned cells. */
  record Jump(int u, int w, int dir, int la, int deckY,
              Bridge.Over over, boolean nav, int gap) {}
  final List<Jump> placedJumps = new ArrayList<>();
  /** Tunnel portals as {portalA, portalB, length}. */
  final List<int[]> tunnelPortals = new ArrayList<>();
  /** True for walkable cells bordering a gap (void, water or canyon). */
  boolean[] rim;

  RoadPlanner(Designer d) {
    this.d = d; this.p = d.p; this.W = d.W; this.N = d.N;
    // Only mirrors and two- or four-fold rotations map grid cells onto grid cells, so only then
    // can one searched path be copied to every image; otherwise each image is searched on its own.
    this.exact = d.sym.kind != Symmetry.Kind.ROTATION || d.sym.n == 2 || d.sym.n == 4;
    walk = new int[N]; ok = new boolean[N];
    refresh();
    for (var t : p.tunnels) {
      var a = t.endA(); var b = t.endB();
      tunnelPortals.add(new int[] {p.idx(a[0], a[1]), p.idx(b[0], b[1]), t.length()});
    }
  }

  void refresh() {
    for (int i = 0; i < N; i++) walk[i] = p.walkHeight(i);
    // A cell next to a land cliff is only usable where it carries flag 0x400
    // (bridge decks and landings).
    rim = new boolean[N];
    for (int i = 0; i < N; i++) {
      int f = p.flags[i];
      boolean landCliff = false, edge = false;
      if (walk[i] != MapPlan.NONE) {
        int x = i % W, z = i / W;
        for (int k = 0; k < 4; k++) {
          int j = i + (k == 0 ? 1 : k == 1 ? -1 : k == 2 ? W : -W);
          // Skips off-map neighbours and horizontal steps that would wrap to the next row.
          if (j < 0 || j >= N || (k < 2 && j / W != z)) continue;
          if (gapType(j, walk[i]) != null) edge = true;
          else if (walk[j] != MapPlan.NONE && Math.abs(walk[j] - walk[i]) >= 2) landCliff = true;
        }
      }
      rim[i] = edge;
      ok[i] = walk[i] != MapPlan.NONE
          && (f & 0x5006020) == 0
          && !(landCliff && (f & MapPlan.F_BRIDGE) == 0)
          && (f & MapPlan.F_ICE) == 0;
    }
  }

  private final java.util.Set<Long> failed = new java.util.HashSet<>();

  // A* over the 8-connected walkable grid; orthogonal steps cost 2, diagonal steps 3.
  private int[] g, parent, jumpOf;
  private int[] stamp;
  private int stampId;

  /** Whether the search may pass through tunnel portals. */
  boolean useTunnels = false;

  /** @param allowBridges whether jump edges (bridges) may be used by this search.
      Returns the cells of the path, with a Jump entry before each cell reached by a bridge. */
  List<Object> path(int from, int to, boolean allowBridges) {
    if (g == null) { g = new int[N]; parent = new int[N]; jumpOf = new int[N]; stamp = new int[N]; }
    // Bumping the stamp invalidates every g, parent and jumpOf entry from earlier searches without
    // clearing the arrays; a cell counts as visited only while its stamp equals stampId.
    stampId++;
    if (from < 0 || to < 0) return null;
    // A pair that fails once, by budget or by no route, is answered null at once for the rest of
    // this planner's life.
    long key = ((long) from << 32) | (to & 0xFFFFFFFFL);
    if (failed.contains(key)) return null;
    int chebyshev = Math.max(Math.abs(from % W - to % W), Math.abs(from / W - to / W));
    // The expansion budget grows with the square of the distance: Chebyshev 100 gives 20,000 +
    // 60,000 = 80,000 expansions, capped at 900,000.
    int budget = (int) Math.min(900_000, 20_000 + 6L * chebyshev * chebyshev);
    // Equal priorities are ordered by cell index, so a given grid always yields the same path.
    var open = new java.util.PriorityQueue<long[]>((u, v) -> u[0] != v[0]
        ? Long.compare(u[0], v[0]) : Long.compare(u[1], v[1]));
    var jumps = new ArrayList<Jump>();
    g[from] = 0; stamp[from] = stampId; parent[from] = -1; jumpOf[from] = -1;
    int tx = to % W, tz = to / W;
    open.add(new long[] { h(from, tx, tz), from });
    long[] top; int expanded = 0;
    while (!open.isEmpty()) {
      top = open.poll();
      int cur = (int) top[1];
      // An entry pushed before its cell's g dropped carries a larger g + h than the cell now has,
      // so it is skipped.
      if (top[0] - h(cur, tx, tz) > g[cur]) continue; // stale
      if (cur == to) break;
      if (++expanded > budget) { failed.add(key); return null; }
      int cx = cur % W, cz = cur / W;
      for (int dir = 0; dir < 8; dir++) {
        int x = cx + Nav.DX[dir], z = cz + Nav.DZ[dir];
        // The grid is treated as W by W here and throughout.
        if (x < 0 || z < 0 || x >= W || z >= W) continue;
        int nb = z * W + x;
        if (!stepOk(cur, nb)) continue;
        // no corner-cutting
        if (dir >= 4 && !(stepOk(cur, cz * W + x) && stepOk(cur, z * W + cx))) continue;
        int cost = (dir < 4 ? 2 : 3) + extra(nb);
        relax(open, cur, nb, g[cur] + cost, -1, tx, tz);
      }
      // Tunnel portals: go to the other end at a length-based cost.
      if (useTunnels) for (int[] tn : tunnelPortals) {
        int other = tn[0] == cur ? tn[1] : (tn[1] == cur ? tn[0] : -1);
        // Crossing a tunnel costs 2 per cell of its length plus 4.
        if (other >= 0) relax(open, cur, other, g[cur] + 2 * tn[2] + 4, -1, tx, tz);
      }
      // Jump edges leaving this cell. Reusing a placed bridge is cheap; a new bridge
      // costs more, most of all one that needs ramps.
      if (allowBridges) { var js = jumpIndex().get(cur);
      if (js != null) for (var j : js) {
        // The position in this list is stored in jumpOf so the path can put the Jump back in
        // order; the list may hold the same jump more than once.
        jumps.add(j);
        boolean reuse = placedJumps.contains(j);
        int penalty = reuse ? 2 : (j.la == 0 ? 8 : 30);
        // The edge runs from the start of the near approach to the end of the far one. Its base
        // cost is 2 per cell crossed: la = 4 and gap = 10 give 2 * 19 = 38, plus 30 for a new
        // ramped bridge.
        relax(open, cur, endOf(j), g[cur] + 2 * (2 * j.la + j.gap + 1) + penalty, jumps.size() - 1, tx, tz);
      }}
    }
    if (stamp[to] != stampId) { failed.add(key); return null; }
    var out = new ArrayList<Object>();
    // Walking back from `to`, each cell is put first, and the jump that reached it goes before it;
    // `from` ends the walk with parent -1.
    for (int c = to; c >= 0; c = parent[c]) { out.add(0, c); if (jumpOf[c] >= 0) out.add(0, jumps.get(jumpOf[c])); }
    return out;
  }

  private void relax(java.util.PriorityQueue<long[]> open, int from, int to, int ng, int jump, int tx, int tz) {
    if (stamp[to] == stampId && ng >= g[to]) return;
    stamp[to] = stampId; g[to] = ng; parent[to] = from; jumpOf[to] = jump;
    open.add(new long[] { ng + h(to, tx, tz), to });
  }

  private int h(int cell, int tx, int tz) {
    int dx = Math.abs(cell % W - tx), dz = Math.abs(cell / W - tz);
    // Weighted A*: 2*max + min is the exact octile cost for steps of 2 and 3, and the extra 5/4
    // lets the search favour the goal, so a path may cost up to about a quarter more than the
    // cheapest one. For dx 4, dz 2 this gives (8 + 2) * 5 / 4 = 12.
    return (2 * Math.max(dx, dz) + Math.min(dx, dz)) * 5 / 4; // octile ×5/4
  }

  private Map<Integer, List<Jump>> jumpIdx;

  /** Jump edges keyed by the cell where their approach starts, including every bridge
      placed so far. Built once and cached. */
  Map<Integer, List<Jump>> jumpIndex() {
    if (jumpIdx != null) return jumpIdx;
    var m = new java.util.HashMap<Integer, List<Jump>>();
    for (int u = 0; u < N; u++) {
      // Cells with flag 1 never start a bridge.
      if (walk[u] == MapPlan.NONE || (p.flags[u] & MapPlan.F_WATER) != 0) continue;
      for (int dir = 0; dir < 4; dir++) {
        int v = u + stepOf(dir);
        if (!inLine(u, v, dir) || gapType(v, walk[u]) == null) continue;
        Jump j = jump(u, dir);
        // Keyed by the approach start, the cell where the search takes the jump edge.
        if (j != null) m.computeIfAbsent(j.u - stepOf(j.dir) * j.la, k -> new ArrayList<>()).add(j);
      }
    }
    // A placed bridge works both ways: make sure its reverse is listed too.
    for (var j : new ArrayList<>(placedJumps)) {
      // dir ^ 1 swaps 0 with 1 and 2 with 3, so this is the same bridge travelled the other way.
      var r = new Jump(j.w, j.u, j.dir ^ 1, j.la, j.deckY, j.over, j.nav, j.gap);
      if (!placedJumps.contains(r)) placedJumps.add(r);
    }
    for (var j : placedJumps)
      m.computeIfAbsent(j.u - stepOf(j.dir) * j.la, k -> new ArrayList<>()).add(j);
    return jumpIdx = m;
  }

  /** Full edge rule (shared by A*); diagonal corner clearance is added by callers. */
  boolean stepOk(int a, int b) {
    // Height may change by at most 1 per step; adjacency is not checked here.
    return ok[a] && ok[b] && Math.abs(walk[a] - walk[b]) <= 1;
  }

  /** Per-cell surcharge on top of the step cost; never negative. */
  private int extra(int nb) {
    int f = p.flags[nb], e = 0;
    if ((f & MapPlan.F_FORD) != 0) e += 40;
    if ((f & MapPlan.F_ROAD) != 0) e -= 1;   // prefer existing roads
    if ((f & MapPlan.F_BASE) != 0) e += 1;
    if ((f & MapPlan.F_LEDGE) != 0) e += 2;
    // Avoid gap edges except on bridge cells.
    if (rim != null && rim[nb] && (f & MapPlan.F_BRIDGE) == 0) e += 6;
    // The clamp means the road discount only cancels other surcharges: a plain road cell costs the
    // same as open ground, and a road cell with 0x8000 costs nothing extra.
    return Math.max(0, e);
  }

  int stepOf(int dir) {
    return dir == 0 ? 1 : dir == 1 ? -1 : dir == 2 ? W : -W;
  }

  /** Far end of the jump, including its approach. */
  int endOf(Jump j) { return j.w + stepOf(j.dir) * j.la; }

  /** The bridge taking off from bank cell `u` in direction `dir`, or null if none fits. */
  Jump jump(int u, int dir) {
    int step = stepOf(dir), ux = u % W, uz = u / W, hu = walk[u];
    if (hu == MapPlan.NONE || (p.flags[u] & (MapPlan.F_WATER | MapPlan.F_MOUNTAIN | MapPlan.F_BUILDING)) != 0) return null;
    int v = u + step;
    if (!inLine(u, v, dir)) return null;
    Bridge.Over over = gapType(v, hu);
    if (over == null) return null;
    // Spans are limited to 44 cells over void or water and 56 over canyons.
    int maxSpan = over == Bridge.Over.CANYON ? 56 : 44; // longest span; canyons allow more
    int gap = 1, c = v; boolean nav = false;
    do {
      if (!inLine(c - step, c, dir)) return null;
      Bridge.Over o2 = gapType(c, hu);
      if (o2 == null) break;
      if ((p.flags[c] & MapPlan.F_NAVIGABLE) != 0) nav = true;
      if (o2 == Bridge.Over.WATER && over == Bridge.Over.CANYON) over = Bridge.Over.CANYON;
      gap++;
      if (gap > maxSpan + 1) return null;
      c += step;
    } while (c >= 0 && c < N);
    // The gap ran off the map without reaching a far bank.
    if (c < 0 || c >= N) return null;
    // Landing bank must be walkable and level with the take-off bank.
    int w = c, hw = walk[w]; gap--;
    if (hw == MapPlan.NONE || gap < 2 || (p.flags[w] & MapPlan.F_WATER) != 0 || Math.abs(hw - hu) > 1) return null;
    // The span and HW_RESERVE cells to either side of it must be clear.
    for (int t = -RoadPlanner.HW_RESERVE; t <= RoadPlanner.HW_RESERVE; t++) {
      int off = crossStep(dir) * t;
      for (int g = 1; g <= gap; g++) { int cc = u + step * g + off;
        if (cc < 0 || cc >= N || !sameRow(u + off, cc, dir)) return null;
        if ((p.flags[cc] & (MapPlan.F_BRIDGE | MapPlan.F_BUILDING | MapPlan.F_RESERVED)) != 0) return null;
        if ((p.flags[cc] & MapPlan.F_NAVIGABLE) != 0) nav = true;
      }
    }
    // Over water the deck clears the water top, by a ship's height where the span is
    // navigable, and ramps down to the banks. More than 26 ramp cells is rejected.
    VehicleProfiles.Profile ship = p.options.vehicles.get(VehicleClass.SHIP);
    Bridge.Style style = d.styleFor(over);
    int thick = style == Bridge.Style.STONE || style == Bridge.Style.WIDE ? 2 : 1;
    int deckY, la;
    if (over == Bridge.Over.WATER) {
      int clearance = nav ? ship.height() + 1 : 1;
      // Worked example: water top 10, no navigation, thickness 1 gives 10 + 1 + 1 + 1 - 1 + 1 =
      // 13. With banks at 11 and 12 the deck is at 13, and la = 2 * (13 - 11) = 4: two ramp cells
      // per block, measured from the lower bank.
      deckY = Math.max(Math.max(hu, hw) + 1, p.waterTop + 1 + clearance + thick - 1 + 1);
      int land = Math.min(hu, hw);
      la = 2 * (deckY - land);
    } else { deckY = Math.max(hu, hw); la = 0; }
    // la above 26 means a deck more than 13 blocks above the lower bank.
    if (la > 26) return null;
    // Ramped bridges need a clear approach behind each bank; search up to 10 cells
    // back along the bank for one.
    if (la > 0) {
      int e1 = -1, e2 = -1;
      // Walk back along the bank, at most 10 cells and only while cells stay level bank, and take
      // the first spot where a full approach fits.
      for (int e = 0; e <= 10 && e1 < 0; e++) {
        int bank = u - step * e;
        if (e > 0 && !bankCell(bank, u, dir, hu)) break;
        if (approachOk(bank, -step, la, dir)) e1 = e;
      }
      for (int e = 0; e <= 10 && e2 < 0; e++) {
        int bank = w + step * e;
        if (e > 0 && !bankCell(bank, w, dir, hw)) break;
        if (approachOk(bank, step, la, dir)) e2 = e;
      }
      if (e1 < 0 || e2 < 0) return null;
      // The banks move back to where the approaches fit, and the shifted bank cells become part of
      // the span, so the clearance check is repeated over the longer span.
      u -= step * e1; w += step * e2; gap += e1 + e2;
      for (int t = -RoadPlanner.HW_RESERVE; t <= RoadPlanner.HW_RESERVE; t++) { // re-verify over the extension
        int off = crossStep(dir) * t;
        for (int g = 1; g <= gap; g++) { int cc = u + step * g + off;
          if (cc < 0 || cc >= N || (p.flags[cc] & (MapPlan.F_BRIDGE | MapPlan.F_BUILDING | MapPlan.F_RESERVED)) != 0) return null; }
      }
    } else {
      // A bridge without ramps needs both banks, seven cells wide (the deck's half-width 3), to be
      // level ground or gap.
      for (int t = -3; t <= 3; t++) {
        int a = u + crossStep(dir) * t, b = w + crossStep(dir) * t;
        if (a < 0 || b < 0 || a >= N || b >= N || !sameRow(u, a, dir ^ 2) || !sameRow(w, b, dir ^ 2)) return null;
        if (!rimOk(a, hu) || !rimOk(b, hu)) return null; // both banks level or gap across the bridge width
        if ((p.flags[a] & (MapPlan.F_RAMP | MapPlan.F_BUILDING)) != 0 || (p.flags[b] & (MapPlan.F_RAMP | MapPlan.F_BUILDING)) != 0) return null;
      }
    }
    return new Jump(u, w, dir, la, deckY, over, nav, gap);
  }

  /** Walkable, unflagged bank cell in line with the anchor and within 1 of its height. */
  private boolean bankCell(int c, int anchor, int dir, int hAnchor) {
    if (c < 0 || c >= N || !sameRow(anchor, c, dir)) return false;
    int f = p.flags[c];
    return walk[c] != MapPlan.NONE
        && (f & 0x2421) == 0
        && Math.abs(walk[c] - hAnchor) <= 1;
  }

  /** ±4 corridor behind the anchor is clear, walkable and within 1 of the anchor height. */
  private boolean approachOk(int base, int step, int len, int dir) {
    int hb = walk[base];
    if (hb == MapPlan.NONE) return false;
    for (int n = 0; n <= len; n++)
      for (int t = -RoadPlanner.HW_RESERVE + 1; t <= RoadPlanner.HW_RESERVE - 1; t++) {
        int line = base + step * n, c = line + crossStep(dir) * t;
        if (line < 0 || line >= N || !sameRow(base, line, dir)) return false;
        if (c < 0 || c >= N || !sameRow(line, c, dir ^ 2)) return false;
        int f = p.flags[c];
        if (walk[c] == MapPlan.NONE || (f & 0x2002521) != 0) return false;
        if (d.lock[c] == 1 && (f & MapPlan.F_CITY) == 0) return false;
        if (Math.abs(walk[c] - hb) > 1) return false;
      }
    return true;
  }

  /** Bounding box {x0, z0, x1, z1} of a jump with its approaches, widened by
      HW_RESERVE + 3 cells across the span. */
  int[] corridor(Jump j) {
    int step = stepOf(j.dir), len = j.la + 1;
    int a = j.u - step * len, b = j.w + step * len, r = HW_RESERVE + 3;
    int ax = a % W, az = a / W, bx = b % W, bz = b / W;
    // Both ends lie in one row or column, so only the cross axis is widened, by 8 cells.
    return j.dir < 2 ? new int[] { Math.min(ax, bx), az - r, Math.max(ax, bx), az + r }
                     : new int[] { ax - r, Math.min(az, bz), ax + r, Math.max(az, bz) };
  }
  static boolean overlaps(int[] u, int[] v) {
    // Bounds are inclusive, so boxes that only touch count as overlapping.
    return u[2] >= v[0] && u[0] <= v[2] && u[3] >= v[1] && u[1] <= v[3];
  }

  private boolean rimOk(int c, int hu) {
    if (walk[c] != MapPlan.NONE && Math.abs(walk[c] - hu) <= 1) return true;
    return gapType(c, hu) != null;
  }

  /** `b` is on the map and, for `dir` 0/1, in the same row as `a`, so a step
      doesn't wrap across the map edge. */
  private boolean inLine(int a, int b, int dir) {
    if (b < 0 || b >= N) return false;
    return dir >= 2 || a / W == b / W;
  }

  /** Both cells on the map and in the same row (dir 0/1) or column (dir 2/3). */
  private boolean sameRow(int a, int b, int dir) {
    if (a < 0 || b < 0 || a >= N || b >= N) return false;
    return dir >= 2 ? a % W == b % W : a / W == b / W;
  }

  int crossStep(int dir) { return dir < 2 ? W : 1; }

  /** What gap cell `c` is, seen from a bank at height `hu`: void, water, or a canyon
      at least 6 below; null if it is no gap. */
  Bridge.Over gapType(int c, int hu) {
    int f = p.flags[c];
    if ((f & MapPlan.F_VOID) != 0) return Bridge.Over.VOID;
    if ((f & (MapPlan.F_DEEP | MapPlan.F_LAVA)) != 0) return Bridge.Over.WATER;
    if ((f & MapPlan.F_WATER) != 0 && (f & MapPlan.F_ICE) == 0) return Bridge.Over.WATER;
    int wc = walk[c];
    // A canyon needs its floor at least 6 below the bank: from a bank at 20, a cell at 14 counts
    // but one at 15 does not.
    if (wc != MapPlan.NONE && wc <= hu - 6 && (f & MapPlan.F_MOUNTAIN) == 0) return Bridge.Over.CANYON;
    return null;
  }

  /** Lays a road between two points and its symmetric images. */
  void road(int ax, int az, int bx, int bz, MapPlan.RoadClass cls, int width) {
    long t0 = System.nanoTime();
    int roadsBefore = p.roads.size();
    roadImpl(ax, az, bx, bz, cls, width);
    if (Designer.PROFILE)
      System.out.printf(Locale.ROOT, "    road %d,%d -> %d,%d: %d paths, %.1f ms%n",
          ax, az, bx, bz, p.roads.size() - roadsBefore, (System.nanoTime() - t0) / 1e6);
  }

  private void roadImpl(int ax, int az, int bx, int bz, MapPlan.RoadClass cls, int width) {
    var results = new ArrayList<List<Object>>();
    if (exact) {
      int from = nearestOk(ax, az), to = nearestOk(bx, bz);
      List<Object> path = path(from, to, true);
      if (path == null) return;
      for (int k = 0; k < d.sym.n; k++)
        results.add(k == 0 ? path : transform(path, k));
    } else {
      for (int k = 0; k < d.sym.n; k++) { int[] q = d.img(k, ax, az), q2 = d.img(k, bx, bz);
        List<Object> path = path(nearestOk(q[0], q[1]), nearestOk(q2[0], q2[1]), true);
        if (path != null) results.add(path);
      }
    }
    for (var q : results) apply(q, cls, width);
  }

  int nearestOk(int x, int z) {
    int best = -1, bd = Integer.MAX_VALUE;
    // The whole square is scanned at each radius, and the first radius with any hit returns the
    // closest cell. With no hit within 12 cells the result is -1, and path() then returns null.
    for (int r = 0; r <= 12 && best < 0; r++)
      for (int dz = -r; dz <= r; dz++) for (int dx = -r; dx <= r; dx++) {
        int xx = x + dx, zz = z + dz; if (xx < 0 || zz < 0 || xx >= W || zz >= W) continue;
        int ii = zz * W + xx;
        if (ok[ii] && (p.flags[ii] & MapPlan.F_WATER) == 0) { int dd = dx * dx + dz * dz; if (dd < bd) { bd = dd; best = ii; } }
      }
    return best;
  }

  /** Map a path into its k-th symmetric image, translating both endpoints of every
      jump edge rather than searching a second corridor. */
  private List<Object> transform(List<Object> path, int k) {
    var out = new ArrayList<Object>();
    for (var o : path) {
      if (o instanceof Integer c) {
        int[] q = d.img(k, c % W, c / W);
        out.add(q[1] * W + q[0]);
      } else {
        var j = (Jump) o;
        int[] u = d.img(k, j.u % W, j.u / W), w = d.img(k, j.w % W, j.w / W);
        int ui = u[1] * W + u[0], wi = w[1] * W + w[0];
        // Mirroring or rotating changes the crossing direction, so it is worked out again from the
        // images of both banks.
        int dir = u[1] == w[1] ? (w[0] > u[0] ? 0 : 1) : (w[1] > u[1] ? 2 : 3);
        out.add(new Jump(ui, wi, dir, j.la, j.deckY, j.over, j.nav, j.gap));
      }
    }
    return out;
  }

  private void apply(List<Object> path, MapPlan.RoadClass cls, int width) {
    var center = new ArrayList<int[]>();
    var run = new ArrayList<Integer>();
    for (var o : path) {
      if (o instanceof Integer c) { run.add(c); continue; }
      var j = (Jump) o;
      flushRun(run, center, width);
      run.clear();
      placeBridge(j);
      if (!isPlaced(j)) {
        // No bridge could be placed here, so the road ends at this bank and starts again beyond it.
        if (center.size() > 1) p.roads.add(new MapPlan.Road(cls, width, center));
        center = new ArrayList<int[]>();
        continue;
      }
      int st = stepOf(j.dir), a = j.u - st * j.la;
      // Bridge cells from the near approach start to the far approach end go straight into the
      // centre line and get no band.
      for (int c = a; c != endOf(j) + st; c += st) center.add(new int[] { c % W, c / W });
    }
    flushRun(run, center, width);
    // A path that yields a single centre point adds no road.
    if (center.size() > 1) p.roads.add(new MapPlan.Road(cls, width, center));
  }

  private boolean isPlaced(Jump j) {
    for (var q : placedJumps)
      if ((q.u == j.u && q.w == j.w) || (q.u == j.w && q.w == j.u)) return true;
    return false;
  }

  private void flushRun(List<Integer> run, List<int[]> center, int width) {
    if (run.isEmpty()) return;
    for (int c : smooth(run)) { center.add(new int[] { c % W, c / W }); band(c, width); }
  }

  /** Simplifies (RDP) and rounds (Chaikin) a cell run; the raw run is kept if the
      result is not a legal 8-connected path. */
  private List<Integer> smooth(List<Integer> raw) {
    // Runs under six cells are left as they are.
    if (raw.size() < 6) return raw;
    var pts = new ArrayList<double[]>();
    for (int c : raw) pts.add(new double[] { c % W, c / W });
    var s = rdp(pts, 1.6);
    for (int it = 0; it < 2; it++) s = chaikin(s);
    var out = new ArrayList<Integer>();
    out.add(raw.get(0));
    for (int g = 1; g < s.size(); g++) {
      double[] a = s.get(g - 1), b = s.get(g - 1 + 1);
      // Resampled every half cell so that rounding leaves no gap between consecutive cells.
      int steps = (int) StrictMath.ceil(StrictMath.hypot(b[0] - a[0], b[1] - a[1]) * 2);
      for (int n = 1; n <= steps; n++) {
        double t = n / (double) steps;
        int x = (int) StrictMath.round(a[0] + (b[0] - a[0]) * t),
            z = (int) StrictMath.round(a[1] + (b[1] - a[1]) * t);
        int c = z * W + x;
        if (c != out.get(out.size() - 1)) out.add(c);
      }
    }
    if (out.get(out.size() - 1).intValue() != raw.get(raw.size() - 1).intValue()) out.add(raw.get(raw.size() - 1));
    // Keep the smoothed run only if every step is 8-connected and walkable.
    for (int g = 1; g < out.size(); g++) {
      int a = out.get(g - 1), b = out.get(g);
      if (Math.abs(a % W - b % W) > 1 || Math.abs(a / W - b / W) > 1 || !stepOk(a, b)) return raw;
    }
    return out;
  }

  static java.util.List<double[]> rdp(java.util.List<double[]> pts, double eps) {
    if (pts.size() < 3) return new ArrayList<>(pts);
    double[] a = pts.get(0), b = pts.get(pts.size() - 1);
    double best = -1; int bi = -1;
    for (int i = 1; i < pts.size() - 1; i++) { double[] q = pts.get(i);
      double dd = segDist(q, a, b); if (dd > best) { best = dd; bi = i; } }
    if (best <= eps) { var r = new ArrayList<double[]>(); r.add(a); r.add(b); return r; }
    var l = rdp(pts.subList(0, bi + 1), eps); var r = rdp(pts.subList(bi, pts.size()), eps);
    // The split point ends the left half and starts the right one, so it is dropped once. l is
    // always a new list, so pts is not changed.
    l.remove(l.size() - 1); l.addAll(r);
    return l;
  }
  static double segDist(double[] q, double[] a, double[] b) {
    double vx = b[0] - a[0], vz = b[1] - a[1], l2 = vx * vx + vz * vz;
    // A zero-length segment gives the distance to its single point.
    double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, ((q[0] - a[0]) * vx + (q[1] - a[1]) * vz) / l2));
    double px = a[0] + t * vx - q[0], pz = a[1] + t * vz - q[1];
    return StrictMath.sqrt(px * px + pz * pz);
  }
  static java.util.List<double[]> chaikin(java.util.List<double[]> pts) {
    // Each pass cuts every corner at 1/4 and 3/4 and keeps both ends, so n points become 2n.
    var out = new ArrayList<double[]>(); out.add(pts.get(0));
    for (int i = 0; i < pts.size() - 1; i++) {
      double[] a = pts.get(i), b = pts.get(i + 1);
      out.add(new double[] { 0.75 * a[0] + 0.25 * b[0], 0.75 * a[1] + 0.25 * b[1] });
      out.add(new double[] { 0.25 * a[0] + 0.75 * b[0], 0.25 * a[1] + 0.75 * b[1] });
    }
    out.add(pts.get(pts.size() - 1));
    return out;
  }

  /** Marks a round band of the given width around `c` as road, on usable cells level
      with `c`; an existing ROAD surface is never downgraded. */
  void band(int c, int width) {
    // Width 5 gives r = 2.3, reaching offset (2,1) but not (2,2); width 1 marks only the centre
    // cell.
    double r = (width - 1) / 2.0 + 0.3;
    int cxp = c % W, czp = c / W, R = (int) StrictMath.ceil(r), hc = walk[c];
    for (int dz = -R; dz <= R; dz++) for (int dx = -R; dx <= R; dx++) {
      if (dx * dx + dz * dz > r * r) continue;
      int x = cxp + dx, z = czp + dz; if (x < 0 || z < 0 || x >= W || z >= W) continue;
      int j = z * W + x;
      if (!ok[j] || walk[j] == MapPlan.NONE || Math.abs(walk[j] - hc) > 1 || p.drop[j] > 1) continue;
      if ((p.flags[j] & MapPlan.F_WATER) != 0 && (p.flags[j] & MapPlan.F_FORD) == 0) continue;
      p.flags[j] |= MapPlan.F_ROAD;
      if (p.surface[j] != (byte) Surface.ROAD.ordinal())
        p.surface[j] = (byte) (width >= 5 ? Surface.ROAD : Surface.PATH).ordinal();
    }
  }

  void placeBridge(Jump j) {
    for (var q : new ArrayList<>(placedJumps))
      if ((q.u == j.u && q.w == j.w) || (q.u == j.w && q.w == j.u)) return;
    // No new bridge where its span would touch an existing bridge or landing.
    int stp = stepOf(j.dir);
    for (int t = -HW_RESERVE; t <= HW_RESERVE; t++)
      for (int g = 1; g < Math.max(2, Math.abs((j.w - j.u) / stp)); g++) {
        int c = j.u + stp * g + crossStep(j.dir) * t;
        if (c >= 0 && c < N && (p.flags[c] & MapPlan.F_BRIDGE) != 0) return;
      }
    placedJumps.add(j);
    // Record the reverse direction too, so later searches reuse the bridge.
    var rev = new Jump(j.w, j.u, j.dir ^ 1, j.la, j.deckY, j.over, j.nav, j.gap);
    placedJumps.add(rev);
    // Drop unplaced candidate jumps whose corridor overlaps this bridge, then index
    // the new bridge in both directions.
    if (jumpIdx != null) {
      var box = corridor(j);
      for (var it = jumpIdx.values().iterator(); it.hasNext(); ) {
        var l = it.next();
        // Placed bridges stay listed; only candidates whose box overlaps this one are dropped.
        l.removeIf(q -> !placedJumps.contains(q) && overlaps(corridor(q), box));
        if (l.isEmpty()) it.remove();
      }
      jumpIdx.computeIfAbsent(j.u - stepOf(j.dir) * j.la, k -> new ArrayList<>()).add(j);
      jumpIdx.computeIfAbsent(rev.u - stepOf(rev.dir) * rev.la, k -> new ArrayList<>()).add(rev);
    }
    int st = stepOf(j.dir);
    boolean along = j.dir < 2;
    int a = j.u, ux = a % W, uz = a / W, c = along ? uz : ux, swu = along ? ux : uz;
    // s0..s1 are the span cells strictly between the two bank cells, along x for dir 0/1 and along
    // z otherwise.
    int swv = along ? j.w % W : j.w / W, s0 = Math.min(swu, swv) + 1, s1 = Math.max(swu, swv) - 1;
    Bridge.Style style = d.styleFor(j.over);
    int hw = 3; // half-width 3 = 7-wide
    Bridge b = new Bridge(d.bridgeId++, style, j.over, along, c, s0, s1, j.la, j.deckY, hw, j.nav);
    p.bridges.add(b); p.features.add(b); applyBridgeTerrain(b);
  }

  /** Writes a bridge into the plan: landing shelves, the reserved surroundings, deck
      and pier flags, and the clearance left under the deck. */
  void applyBridgeTerrain(Bridge b) {
    // Landing shelves on both banks; ramped bridges raise the ground toward the deck.
    int hw = b.hw;
    for (int side = 0; side < 2; side++) {
      int sTop = side == 0 ? b.s0 - 1 : b.s1 + 1, sgn = side == 0 ? -1 : 1;
      // Runs at least once, so an unramped bridge still gets one landing row on each side.
      for (int j = 0; j <= Math.max(0, b.approach - 1) || j == 0; j++) {
        int s = sTop + sgn * j;
        for (int t = -hw; t <= hw; t++) {
          int x = b.wx(s, t), z = b.wz(s, t);
          if (!p.in(x, z)) continue;
          int i = p.idx(x, z); p.flags[i] |= (MapPlan.F_ROAD | MapPlan.F_BRIDGE); p.surface[i] = (byte) Surface.ROAD.ordinal();
          // The ramp drops one block per two cells away from the deck.
          if (b.approach > 0) { int h = b.deckY - ((j + 1) / 2); if (h > p.height[i]) p.height[i] = (short) h; }
        }
        if (b.approach == 0) break;
      }
    }
    // Keep other bridges and their approaches out of this bridge's surroundings.
    for (int s = b.s0 - b.approach - 2; s <= b.s1 + b.approach + 2; s++)
      for (int t = -8; t <= 8; t++) {
        int x = b.wx(s, t), z = b.wz(s, t);
        if (p.in(x, z)) p.flags[p.idx(x, z)] |= MapPlan.F_RESERVED;
      }
    // No piers where the whole deck width lies over channel cells (0x80000).
    for (int s = b.s0; s <= b.s1; s++) {
      boolean lane = true;
      for (int t = -hw; t <= hw && lane; t++) {
        int x = b.wx(s, t), z = b.wz(s, t);
        lane = p.in(x, z) && (p.flags[p.idx(x, z)] & MapPlan.F_NAVIGABLE) != 0;
      }
      if (lane) b.noPier.set(s - b.s0);
    }
    // Deck and pier flags, and the headroom left under the deck.
    VehicleProfiles prof = p.options.vehicles;
    int min = 255;
    for (int s = b.s0; s <= b.s1; s++) {
      boolean pier = b.isPier(s);
      for (int t = -hw; t <= hw; t++) {
        int x = b.wx(s, t), z = b.wz(s, t);
        if (!p.in(x, z)) continue;
        int i = p.idx(x, z); p.flags[i] |= MapPlan.F_BRIDGE;
        // Pier cells keep their headroom untouched.
        if (pier && Math.abs(t) < hw) p.flags[i] |= MapPlan.F_OBSTACLE; // pier legs, not at the deck edges
        else {
          // Clearance is measured from the water surface where there is water, else from the
          // ground.
          int floor = p.water[i] != MapPlan.NONE ? p.water[i] : p.height[i];
          if (floor == MapPlan.NONE) continue;
          int free = b.bottomY(s) - floor - 1;
          // Steel bridges: at the deck edges clearance is measured from two below the deck.
          if (Math.abs(t) == hw && b.style == Bridge.Style.STEEL)
            free = Math.min(free, b.deckY - 2 - floor);
          free = Math.max(0, Math.min(255, free));
          p.headroom[i] = (byte) Math.min(p.headroomAt(i), free);
          // Only channel cells and dry canyon floor limit the bridge's under-clearance.
          if ((p.flags[i] & MapPlan.F_NAVIGABLE) != 0
              || (p.water[i] == MapPlan.NONE && b.over == Bridge.Over.CANYON)) min = Math.min(min, free);
        }
      }
    }
    // Stays 255 when no channel or dry canyon cell lies under the deck.
    b.underClearance = min;
    b.allowedMask = prof.fitMask(b.clearWidth(), b.headroom);
  }
}
