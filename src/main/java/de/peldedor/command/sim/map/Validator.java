package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Validates a {@link MapPlan} against the vehicle-class profiles and the
 * team/player invariants. Pure function of plan + options.
 *
 * Checks:
 *  - per-class ground reachability across all starts (waived when terrain is
 *    water-separated without land bridges),
 *  - ship connectivity between all starts on island terrain,
 *  - distance / resource spread within player slots (tighter tolerances when
 *    the symmetry is exact),
 *  - bridges are wide enough for wheeled vehicles, leave ship clearance and
 *    have an unobstructed deck,
 *  - tunnels fit the tracked profile,
 *  - no road cells on cliffs,
 *  - resources inside the map and not on water or bridge cells,
 *  - main-base reachable-area threshold.
 */
public final class Validator {
  private Validator() {}

  /**
   * Runs every check and collects all failures rather than stopping at the first one. The plan is
   * valid only if the failure list ends up empty.
   */
  public static MapPlan.Metrics validate(MapPlan p, int rampBand) {
    MapPlan.Metrics m = new MapPlan.Metrics();
    List<String> fail = m.failures;
    MapOptions o = p.options;
    boolean waterSep = o.terrain.waterSeparated() && !o.landBridges;
    // Rotation symmetry counts as exact only for 2 or 4 teams. Every other symmetry kind is always
    // exact, and exact layouts get the tighter tolerances below.
    boolean exact = Symmetry.forOptions(o).kind != Symmetry.Kind.ROTATION || o.teams == 2 || o.teams == 4;

    // ---- reachability per ground vehicle class ----
    int n = p.starts.size();
    Nav fairNav = null;
    for (VehicleClass c : VehicleClass.values()) {
      if (!c.ground) continue;
      Nav nav = new Nav(p, c);
      // every start must have a standable start cell
      int[] src = new int[n];
      boolean conn = true;
      for (int k = 0; k < n; k++) {
        MapPlan.Start s = p.starts.get(k);
        // The snap radius never drops below 4. For example, rampBand 12 gives 6, and rampBand 6
        // gives 4.
        src[k] = nav.nearestOk(s.x(), s.z(), Math.max(4, rampBand / 2));
        if (src[k] < 0) conn = false;
      }
      if (conn) {
        // Reachability is tested from the first start only. Every other start must be reachable
        // from it.
        int[] dist = nav.distances(src[0]);
        for (int k = 1; k < n; k++) if (dist[src[k]] == Integer.MAX_VALUE) conn = false;
      }
      m.connected.put(c, conn);
      // Connectivity is still recorded for water-separated terrain, but a disconnect is not
      // reported as a failure there.
      if (!conn && !waterSep) fail.add(c.id() + ": not all starts reachable");
      // The wheeled nav is reused for the fairness distances and the base-area check.
      if (c == VehicleClass.WHEELED) fairNav = nav;
    }
    if (o.terrain == Terrain.ISLANDS) {
      Nav ship = new Nav(p, VehicleClass.SHIP);
      int[] src = new int[n];
      boolean okAll = true;
      for (int k = 0; k < n; k++) {
        MapPlan.Start s = p.starts.get(k);
        // Ships snap with a much wider radius, rampBand * 4, because a start may lie well inland
        // from the coast.
        src[k] = ship.nearestOk(s.x(), s.z(), rampBand * 4);
        if (src[k] < 0) okAll = false;
      }
      if (okAll) {
        int[] dist = ship.distances(src[0]);
        for (int k = 1; k < n; k++) if (dist[src[k]] == Integer.MAX_VALUE) okAll = false;
      }
      m.connected.put(VehicleClass.SHIP, okAll);
      if (!okAll) fail.add("ship: not all coasts connected");
    }

    // ---- fairness ----
    // Path distances are measured on the wheeled nav from a small disc around each
    // start; without a usable nav they fall back to straight-line distance.
    // Resources are summed per team.
    int[] enemy = new int[n];
    int[] nat = new int[n];
    int[] cont = new int[n];
    int[] res = new int[n];
    for (int k = 0; k < n; k++) {
      MapPlan.Start s = p.starts.get(k);
      Nav nav = fairNav;
      int[] dist = null;
      if (!waterSep && nav != null) {
        int[] src = disc(p, nav, s.x(), s.z(), 6);
        if (src.length > 0) dist = nav.distances(src);
      }
      // MAX_VALUE stays when there is no enemy or matching expansion. spread() then treats such a
      // slot as maximally unfair.
      enemy[k] = Integer.MAX_VALUE;
      for (MapPlan.Start t : p.starts)
        if (t.team() != s.team())
          enemy[k] = Math.min(enemy[k], measure(p, dist, nav, s, t.x(), t.z()));
      nat[k] = Integer.MAX_VALUE;
      cont[k] = Integer.MAX_VALUE;
      for (MapPlan.Expansion e : p.expansions) {
        if (e.kind() == MapPlan.ExpansionKind.NATURAL && e.team() == s.team())
          nat[k] = Math.min(nat[k], measure(p, dist, nav, s, e.x(), e.z()));
        if (e.kind() == MapPlan.ExpansionKind.CONTESTED)
          cont[k] = Math.min(cont[k], measure(p, dist, nav, s, e.x(), e.z()));
      }
      for (MapPlan.ResourceNode r : p.resources)
        if (r.team() == s.team()) res[k] += r.amount();
    }
    // Exact symmetry allows 5% distance and 3% resource spread. Inexact symmetry allows 10% and
    // 12%.
    double tolD = exact ? 0.05 : 0.1;
    double tolR = exact ? 0.03 : 0.12;
    m.startDistanceSpread = spread(p, enemy);
    // Contested distances get 1.5x the distance tolerance.
    m.naturalDistanceSpread = spread(p, nat);
    m.chokeDistanceSpread = spread(p, cont);
    m.resourceValueSpread = spread(p, teamSums(p, res));
    m.nearestEnemyPath = enemy;
    m.naturalPath = nat;
    m.contestedPath = cont;
    m.resourceValue = res;
    if (m.startDistanceSpread > tolD) fail.add(String.format(Locale.ROOT, "enemy distance spread %.3f", m.startDistanceSpread));
    if (m.naturalDistanceSpread > tolD) fail.add(String.format(Locale.ROOT, "natural distance spread %.3f", m.naturalDistanceSpread));
    // The contested limit is 0.075 when exact and 0.15 otherwise.
    if (m.chokeDistanceSpread  > tolD * 1.5) fail.add(String.format(Locale.ROOT, "contested distance spread %.3f", m.chokeDistanceSpread));
    if (m.resourceValueSpread > tolR) fail.add(String.format(Locale.ROOT, "resource spread %.3f", m.resourceValueSpread));

    // ---- bridge legality ----
    VehicleProfiles vp = o.vehicles;
    VehicleProfiles.Profile ship = vp.get(VehicleClass.SHIP);
    for (Bridge b : p.bridges) {
      // With the default wheeled width of 3, a bridge needs a clear width of at least 4.
      if (b.clearWidth() < vp.get(VehicleClass.WHEELED).width() + 1)
        fail.add("bridge " + b.id + " too narrow");
      if (b.navigableBelow && !channel(p, b, ship))
        fail.add("bridge " + b.id + " blocks ships (clearance " + b.underClearance + ")");
      // no obstruction flags on the deck cells or the cells just past its ends
      for (int s = b.s0 - 1; s <= b.s1 + 1; s++)
        for (int t = -b.hw; t <= b.hw; t++) {
          int x = b.wx(s, t), z = b.wz(s, t);
          if (!p.in(x, z)) continue;
          // One failure is added per obstructed cell, so the same bridge can appear several times.
          if ((p.flags[p.idx(x, z)] & (MapPlan.F_BUILDING | MapPlan.F_TREE)) != 0)
            fail.add("bridge " + b.id + " deck obstructed");
        }
    }

    // ---- road/tunnel/resource legality ----
    for (Tunnel t : p.tunnels) {
      VehicleProfiles.Profile w = vp.get(VehicleClass.TRACKED);
      // With the default tracked profile (4x3), a tunnel needs a width of at least 5 and a height
      // of at least 4.
      if (t.clearWidth() < w.width() + 1 || t.clearHeight < w.height() + 1)
        fail.add("tunnel " + t.id + " too small");
    }
    int cliffRoad = 0;
    for (int i = 0; i < p.flags.length; i++) {
      int f = p.flags[i];
      if ((f & MapPlan.F_ROAD) != 0 && (f & MapPlan.F_CLIFF) != 0 && (f & MapPlan.F_BRIDGE) == 0) cliffRoad++;
    }
    // All offending cells are counted and reported as a single failure.
    if (cliffRoad > 0) fail.add("road cells on cliffs: " + cliffRoad);
    for (MapPlan.ResourceNode r : p.resources) {
      // The continue keeps an out-of-map resource from indexing flags.
      if (!p.in(r.x(), r.z())) { fail.add("resource " + r.id() + " outside"); continue; }
      int f = p.flags[p.idx(r.x(), r.z())];
      if ((f & (MapPlan.F_WATER | MapPlan.F_VOID | MapPlan.F_BRIDGE)) != 0)
        fail.add("resource " + r.id() + " on water/bridge");
    }

    // ---- base reachable area ----
    Nav wheeled = fairNav;
    if (wheeled != null) for (MapPlan.Start s : p.starts) {
      int free = 0, total = 0;
      for (int dz = -rampBand; dz <= rampBand; dz++)
        for (int dx = -rampBand; dx <= rampBand; dx++) {
          // Cells of the disc that fall outside the map count toward total but never toward free.
          // For example, rampBand 2 gives 13 cells, so at least 7 must be passable.
          if (dx * dx + dz * dz > rampBand * rampBand) continue;
          total++;
          int x = s.x() + dx, z = s.z() + dz;
          if (p.in(x, z) && wheeled.ok[p.idx(x, z)]) free++;
        }
      if (free < total * 0.5) fail.add("base " + s.team() + "/" + s.player() + " cramped (" + free + "/" + total + ")");
    }

    m.valid = fail.isEmpty();
    return m;
  }

  /**
   * Returns the path distance to the target, falling back in order. First it uses the best
   * reachable passable cell within 6 of the target. Next it uses the nearest passable cell within
   * 12. Last it uses ten times the straight-line distance, so an offset of (3, 4) gives 50.
   */
  private static int measure(MapPlan p, int[] dist, Nav nav, MapPlan.Start s, int x, int z) {
    if (dist != null) {
      int best = Integer.MAX_VALUE;
      for (int c : disc(p, nav, x, z, 6)) best = Math.min(best, dist[c]);
      if (best == Integer.MAX_VALUE) {
        int t = nav.nearestOk(x, z, 12);
        if (t >= 0) best = dist[t];
      }
      if (best != Integer.MAX_VALUE) return best;
    }
    // StrictMath keeps the fallback value identical on every platform.
    return (int) (10 * StrictMath.hypot(x - s.x(), z - s.z()));
  }

  /**
   * Returns the indices of passable cells within radius r that lie inside the map, in row order.
   * The array is empty if there are none.
   */
  static int[] disc(MapPlan p, Nav nav, int x, int z, int r) {
    List<Integer> l = new ArrayList<>();
    for (int dz = -r; dz <= r; dz++)
      for (int dx = -r; dx <= r; dx++) {
        if (dx * dx + dz * dz > r * r || !p.in(x + dx, z + dz)) continue;
        int i = p.idx(x + dx, z + dz);
        if (nav.ok[i]) l.add(i);
      }
    return l.stream().mapToInt(Integer::intValue).toArray();
  }

  /** (max-min)/max per player-slot, maximized over slots. */
  static double spread(MapPlan p, int[] v) {
    double worst = 0;
    int ppt = p.options.playersPerTeam;
    for (int slot = 0; slot < ppt; slot++) {
      double lo = Double.MAX_VALUE, hi = 0;
      for (int k = 0; k < p.starts.size(); k++)
        if (p.starts.get(k).player() == slot) { lo = Math.min(lo, v[k]); hi = Math.max(hi, v[k]); }
      if (hi > 0 && hi < Integer.MAX_VALUE) worst = Math.max(worst, (hi - lo) / hi);
      else if (hi == Integer.MAX_VALUE && lo < Integer.MAX_VALUE) worst = 1;
    }
    return worst;
  }

  /**
   * res already holds the whole team's total for each start, so this returns an unchanged copy.
   */
  private static int[] teamSums(MapPlan p, int[] res) {
    int[] out = new int[res.length];
    for (int k = 0; k < res.length; k++) out[k] = res[k];
    return out;
  }

  /** Every navigable water lane at least as wide as the ship (plus margin) must
   *  contain a run of that many pier-free columns with enough headroom. */
  static boolean channel(MapPlan p, Bridge b, VehicleProfiles.Profile ship) {
    int need = ship.height() + 1;
    int width = ship.width() + 1;
    boolean fine = true;
    int lane = 0;          // consecutive navigable columns
    int okRun = 0, bestOkInLane = 0;
    // The extra index s1 + 1 is never navigable, so a lane that reaches the far end is still
    // evaluated.
    for (int s = b.s0; s <= b.s1 + 1; s++) {
      boolean navCol = s <= b.s1;
      boolean okCol = navCol && !b.isPier(s);
      for (int t = -b.hw; t <= b.hw && navCol; t++) {
        int x = b.wx(s, t), z = b.wz(s, t);
        if (!p.in(x, z)) { navCol = false; break; }
        int i = p.idx(x, z);
        if ((p.flags[i] & MapPlan.F_NAVIGABLE) != 0 && p.water[i] != MapPlan.NONE) {
          if (b.bottomY(s) - p.water[i] - 1 < need) okCol = false;
        } else {
          navCol = false;
        }
      }
      if (navCol) {
        lane++;
        okRun = okCol ? okRun + 1 : 0;
        bestOkInLane = Math.max(bestOkInLane, okRun);
      } else {
        // Only lanes at least as wide as the ship must contain a run that wide of clear, pier-free
        // columns. Narrower lanes never fail.
        if (lane >= width && bestOkInLane < width) fine = false;
        lane = 0; okRun = 0; bestOkInLane = 0;
      }
    }
    return fine;
  }

  static List<String> list() { return new ArrayList<>(); }
}
