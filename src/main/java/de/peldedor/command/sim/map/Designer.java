/*
 * Turns one MapOptions and seed into a MapPlan through a fixed sequence run by build(). Starts,
 * naturals, thirds and contested expansions are placed in one canonical sector and copied to the
 * other sectors by the Symmetry. The per-cell code array (tier, or a negative mask) is shaped by
 * noise, rivers, pads and smoothing, then turned into heights, ramps, relief and derived cliff and
 * drop data in the MapPlan. Settlements, Populate, RoadPlanner and Validator then work on the same
 * Designer state. The code, lock and plan arrays are shared by every stage, so the stage order in
 * build() matters: islandsMask reads the expansions that layoutStarts has already placed.
 */
package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.IntPredicate;

/** Builds a MapPlan: layout, terrain field, ramps, then population. */
final class Designer {

  // Internal masks.
  static final int SEA = -1, VOID = -2, MOUNT = -3, WATER = -5;
  /**
   * Used by layoutStarts as half the square diagonal, the farthest radius a start may sit at on
   * non-ring, non-MIRROR2 maps.
   */
  static final double SQRT2 = StrictMath.sqrt(2.0);

  final MapOptions o;
  final MapPlan p;
  final Symmetry sym;
  final Rng rng;
  final long seed;

  /**
   * W is the side length in cells and N = W*W is the cell count. T is the number of tiers, Tm is
   * the tier of the main pads, and step is the number of blocks between tiers.
   */
  final int W, N, T, Tm, step, baseY;
  /**
   * Scale relative to a 512-cell map: W=768 gives s=1.5. Many radii and noise wavelengths are
   * multiplied by s or sqrt(s).
   */
  final double s;
  final boolean circular;
  /**
   * Map center and the usable radius of a ring arena. For W=512: cx=cz=255.5 and Rc=248.
   */
  final double cx, cz, Rc;
  final Terrain terrain;
  final Theme theme;

  /**
   * A value of 0 or more is a land tier; a negative value is one of the masks above. cleanup()
   * replaces this array with clones, so callers must not keep a reference to it across stages.
   */
  int[] code; // per cell, tier or mask
  /**
   * Locked cells are skipped by smoothing, river carving and most levelling. Ramp placement
   * refuses pad (1) and ramp (2) cells, but not corridor (3) cells.
   */
  byte[] lock; // 0 free, 1 pad, 2 ramp, 3 corridor

  // Layout results.
  int rb, rn;
  /**
   * Start cells of the canonical team, as x,z. The main and natural pad radii rb and rn declared
   * above are chosen together with these in layoutStarts.
   */
  final List<int[]> canonStarts = new ArrayList<>();
  /**
   * Natural cells, one per canonical start and in the same order, so index i pairs natural i with
   * start i.
   */
  final List<int[]> canonNaturals = new ArrayList<>();
  /**
   * Set to true whenever riversAndCanyons carves a river.
   */
  boolean riverThroughCenter;
  /**
   * Each entry holds x1,z1,x2,z2: the two points at angle delta on either side of the canonical
   * sector edge, at the contested radius.
   */
  final List<int[]> crossings = new ArrayList<>();
  /**
   * Canonical links between expansions as aX,aZ,bX,bZ, before they are mirrored into the other
   * sectors.
   */
  final List<double[]> islandLinks = new ArrayList<>();
  final List<double[]> steppingStones = new ArrayList<>(); // x,z,radius
  /**
   * Straight route segments x1,z1,x2,z2 in every sector. layLegBridges walks these later to place
   * bridges over gaps.
   */
  final List<int[]> legs = new ArrayList<>();
  int bridgeId = 1;
  int structId = 1;
  int nodeId = 1;
  int eventId = 1;
  int tunnelId = 1;

  /**
   * Only sets up the derived constants and empty grids. No generation happens until build() runs
   * its stages.
   */
  Designer(MapOptions o, long seed, int attempt) {
    this.o = o;
    this.seed = seed;
    this.rng = new Rng(seed);
    this.terrain = o.terrain;
    this.theme = o.effectiveTheme();
    this.W = o.size;
    this.N = W * W;
    this.s = W / 512.0;
    // Canyon maps get at least five tiers, so the gorge floor, the rim and the descents have room.
    this.T = terrain == Terrain.CANYON ? Math.max(5, o.effectiveTiers()) : o.effectiveTiers();
    // Main-pad tier. Canyon uses T-1. Islands, and any map with T of 2 or less, use 1. Otherwise
    // it is min(T-1, 2), or min(T-1, 3) when T is at least 5. Examples: T=3 gives 2, T=5 gives 3,
    // T=2 gives 1.
    this.Tm = terrain == Terrain.CANYON ? T - 1 : (T > 2 && terrain != Terrain.ISLANDS ? Math.min(T - 1, T >= 5 ? 3 : 2) : 1);
    this.step = 5;
    this.baseY = terrain == Terrain.SKYWORLD ? 76 : MapPlan.BASE_Y;
    this.sym = Symmetry.forOptions(o);
    this.circular = o.effectiveLayout() == MapOptions.Layout.RING;
    this.cx = (W - 1) / 2.0;
    this.cz = (W - 1) / 2.0;
    this.Rc = W / 2.0 - 8.0;
    this.p = new MapPlan(o, step, 63);
    p.usedSeed = seed;
    p.attempt = attempt;
    // Both arrays start at zero, which means every cell starts as tier 0 and unlocked.
    this.code = new int[N];
    this.lock = new byte[N];
  }

  // ------------------------------------------------------------------ coords

  int idx(int x, int z) { return z * W + x; }
  boolean in(int x, int z) { return x >= 0 && z >= 0 && x < W && z < W; }
  /**
   * Any non-negative code counts as land. The SEA, VOID, MOUNT and WATER masks are all negative.
   */
  boolean land(int i) { return code[i] >= 0; }

  /**
   * Height of a tier's surface. With baseY 76 and step 5, tier 2 sits at 86.
   */
  int hTier(int t) { return baseY + t * step; }

  /** Symmetry image k of a point, rounded to a cell. */
  int[] img(int k, double x, double z) {
    // The image coordinates are rounded to the nearest cell, so images under non-exact rotations
    // can land up to half a cell off.
    double[] q = sym.image(k, x, z);
    return new int[] {(int) StrictMath.round(q[0]), (int) StrictMath.round(q[1])};
  }

  /** All symmetry images of a canonical point, deduplicated. */
  List<int[]> images(double x, double z) {
    // Images closer than Manhattan distance 3 to one already kept are dropped, so a point on a
    // mirror axis yields one entry. The third element of each entry is the symmetry index k of the
    // image that was kept.
    List<int[]> out = new ArrayList<>();
    for (int k = 0; k < sym.n; k++) {
      int[] q = img(k, x, z);
      boolean dup = false;
      for (int[] e : out) if (Math.abs(e[0] - q[0]) + Math.abs(e[1] - q[1]) < 3) dup = true;
      if (!dup) out.add(new int[] {q[0], q[1], k});
    }
    return out;
  }

  /**
   * Callback for disc(): cell index, its coordinates, and its Euclidean distance from the disc
   * center.
   */
  interface DiscFn { void at(int i, int x, int z, double d); }

  /**
   * Visits every grid cell within distance r of the center, row by row, with the bounding box
   * clipped to the grid. A disc that runs off the map is silently cut, which many stages rely on
   * near the edges.
   */
  void disc(double x0, double z0, double r, DiscFn fn) {
    int a = (int) StrictMath.floor(x0 - r), b = (int) StrictMath.ceil(x0 + r);
    int c = (int) StrictMath.floor(z0 - r), e = (int) StrictMath.ceil(z0 + r);
    for (int z = Math.max(0, c); z <= Math.min(W - 1, e); z++)
      for (int x = Math.max(0, a); x <= Math.min(W - 1, b); x++) {
        double d = StrictMath.sqrt((x - x0) * (x - x0) + (z - z0) * (z - z0));
        if (d <= r) fn.at(idx(x, z), x, z, d);
      }
  }

  /**
   * True for mirror kinds and for 2- or 4-fold rotations, where rotated integer cells land on
   * integer cells. Other rotations need rounding.
   */
  boolean exactSym() {
    return sym.kind != Symmetry.Kind.ROTATION || sym.n == 2 || sym.n == 4;
  }

  /** Field-based noise: values are sampled in canonical space, so mirror symmetry stays exact. */
  double[] field(Symmetry.Field g) {
    double[] out = new double[N];
    boolean exact =
        sym.kind != Symmetry.Kind.ROTATION || sym.n == 2 || sym.n == 4;
    if (exact) {
      Arrays.fill(out, Double.NaN);
      for (int z = 0; z < W; z++)
        for (int x = 0; x < W; x++) {
          int i = z * W + x;
          if (!Double.isNaN(out[i])) continue;
          int sct = sym.sector(x, z);
          double[] q = sym.inverse(sct, x, z);
          int qx = (int) StrictMath.round(q[0]), qz = (int) StrictMath.round(q[1]);
          double v = sym.field(qx, qz, g);
          // Paint every image of the source.
          for (int k = 0; k < sym.n; k++) {
            int[] im = img(k, qx, qz);
            if (in(im[0], im[1])) out[im[1] * W + im[0]] = v;
          }
          // Fallback for when rounding made none of the images hit this cell itself.
          if (Double.isNaN(out[i])) out[i] = v;
        }
      return out;
    }
    // Other rotations: coarse field plus bilinear interpolation to keep time sane.
    int stride = W >= 512 ? 2 : 1;
    int cw = W / stride + 2;
    double[] coarse = new double[cw * cw];
    for (int z = 0; z < cw; z++)
      for (int x = 0; x < cw; x++) {
        // Coarse samples beyond the map are clamped to the last row or column. The interpolation
        // weights fx and fz are therefore always 0 or 0.5 at stride 2.
        double px = Math.min(W - 1, x * stride), pz = Math.min(W - 1, z * stride);
        coarse[z * cw + x] = sym.field(px, pz, g);
      }
    for (int z = 0; z < W; z++)
      for (int x = 0; x < W; x++) {
        int gx = x / stride, gz = z / stride;
        double fx = (double) (x - gx * stride) / stride, fz = (double) (z - gz * stride) / stride;
        double a = coarse[gz * cw + gx], b = coarse[gz * cw + gx + 1];
        double c = coarse[(gz + 1) * cw + gx], d = coarse[(gz + 1) * cw + gx + 1];
        out[z * W + x] = (a + (b - a) * fx) * (1 - fz) + (c + (d - c) * fx) * fz;
      }
    return out;
  }

  double fbmField(Noise n, double x, double z, double scale, int oct) {
    return n.fbm(x, z, scale, oct);
  }

  /**
   * Approximate quantile that samples every fourth array index and keeps those the predicate
   * accepts. It sorts them and takes the element at floor(q*(n-1)). With 100 samples, q=0.14 picks
   * sorted index 13. It returns 0 when nothing is sampled.
   */
  static double quantile(double[] v, double q, IntPredicate use) {
    int n = 0;
    double[] tmp = new double[v.length / 4 + 1];
    for (int i = 0; i < v.length; i += 4)
      if (use.test(i)) tmp[n++] = v[i];
    if (n == 0) return 0;
    double[] arr = Arrays.copyOf(tmp, n);
    Arrays.sort(arr);
    return arr[Math.max(0, Math.min(n - 1, (int) (q * (n - 1))))];
  }

  double distCenter(double x, double z) {
    return StrictMath.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
  }

  /**
   * Ring maps test the distance from the center against Rc minus the margin. Square maps require
   * the margin from all four borders.
   */
  boolean insideArena(double x, double z, double margin) {
    if (circular) return distCenter(x, z) <= Rc - margin;
    return x >= margin && z >= margin && x <= W - 1 - margin && z <= W - 1 - margin;
  }

  // ------------------------------------------------------------------ layout

  /** Chance of a major river per terrain. */
  double riverChance() {
    // Probability that layoutStarts enables the river. ISLANDS, SKYWORLD, SWAMP and any other
    // terrain not listed get 0.
    return switch (terrain) {
      case CONTINENTAL -> 0.80;
      case JUNGLE, CITY, CANYON -> 1.00;
      case MIXED, VILLAGES, SNOW -> 0.60;
      case HIGHLANDS -> 0.70;
      case DESERT -> 0.25;
      default -> 0.0;
    };
  }

  boolean hasRiver;
  double riverBaseW;

  void layoutStarts() {
    // The river decision is made here, before layout, because third and contested placement must
    // keep off the river band that riversAndCanyons carves later.
    hasRiver = rng.fork(5).chance(riverChance());
    // Nominal river width: canyon 20+8s, city 14+4s, otherwise 10+4s. At s=1 this gives 28, 18 and
    // 14.
    riverBaseW = terrain == Terrain.CANYON
        ? 20.0 + 8.0 * s
        : terrain == Terrain.CITY ? 14.0 + 4.0 * s : 10.0 + 4.0 * s;
    int P = o.playersPerTeam;
    // Angular band available to the canonical team.
    double sector =
        sym.kind == Symmetry.Kind.MIRROR2 ? Math.PI
            : sym.kind == Symmetry.Kind.MIRROR4 ? Math.PI / 2
                : (2 * Math.PI) / sym.n;
    // Largest base radius first, then the farthest ring that fits.
    int rbMax = (int) StrictMath.round(Math.max(15,
        Math.min(30, 15 + 9 * s)));
    // Shrinks rb by 2 down to 11, deriving rn as round(0.72*rb): rb=24 gives rn=17. The first rb
    // that admits a valid ring of starts wins.
    for (rb = rbMax; rb >= 11; rb -= 2) {
      rn = (int) StrictMath.round(rb * 0.72);
      double gap = 2 * rn + 18;
      // Outermost radius tried for starts: inside the ring wall on ring maps, half the width for
      // MIRROR2, and half the diagonal otherwise. It then steps inward by 2 down to 0.18W.
      double maxR = circular
          ? Rc - rb - 16
          : sym.kind == Symmetry.Kind.MIRROR2 ? W / 2.0 : W / 2.0 * SQRT2;
      double minR = W * 0.18;
      for (double r = maxR; r > minR; r -= 2) {
        // dTheta spaces neighbouring starts 2rb+gap apart along the arc. The team's total span
        // grows as r shrinks, so once it exceeds 92% of the sector, no smaller r can fit and the
        // loop breaks.
        double dTheta = (2 * rb + gap) / r;
        double span = dTheta * (P - 1) + 2 * (rb + 16) / r;
        if (span > sector * 0.92) break;
        List<int[]> pts = new ArrayList<>();
        boolean okAll = true;
        for (int i = 0; i < P; i++) {
          // Players are centered on theta0. For P=3 the offsets are -1, 0 and +1 times dTheta.
          double th = sym.theta0 + (i - (P - 1) / 2.0) * dTheta;
          double x = cx + r * StrictMath.cos(th), z = cz + r * StrictMath.sin(th);
          if (!insideArena(x, z, rb + 16)) { okAll = false; break; }
          // Mirror layouts keep starts clear of the mirror axes.
          if (sym.kind == Symmetry.Kind.MIRROR2 && x > cx - rb - 26) { okAll = false; break; }
          if (sym.kind == Symmetry.Kind.MIRROR4
              && (x > cx - rb - 26 || z > cz - rb - 26)) { okAll = false; break; }
          pts.add(new int[] {(int) StrictMath.round(x), (int) StrictMath.round(z)});
        }
        if (!okAll) continue;
        // Self-overlap check against own mirrors.
        double minD = Double.MAX_VALUE;
        // Smallest distance between any canonical start and any non-identity image of a canonical
        // start. It must be at least 2rb+2rn+60 (142 for rb=24, rn=17), or the next smaller radius
        // is tried.
        for (int[] a : pts)
          for (int k = 1; k < sym.n; k++)
            for (int[] b : pts) {
              int[] q = img(k, b[0], b[1]);
              minD = Math.min(minD, StrictMath.hypot(a[0] - q[0], a[1] - q[1]));
            }
        if (minD < 2 * rb + 2 * rn + 60) continue;
        canonStarts.clear();
        canonStarts.addAll(pts);
        break;
      }
      if (!canonStarts.isEmpty()) break;
    }
    // Reached only when even rb=11 found no radius that fits every player.
    if (canonStarts.isEmpty()) throw new IllegalStateException("map too small for "
        + o.totalPlayers() + " players");

    // Canonical naturals: toward center, nudged against adjacent starts.
    for (int[] st : canonStarts) {
      double dx = cx - st[0], dz = cz - st[1];
      double l = StrictMath.hypot(dx, dz);
      dx /= l;
      dz /= l;
      int[] best = null;
      for (int a = 0; a < 9 && best == null; a++) {
        double ang = a == 0 ? 0 : ((a + 1) / 2) * 0.20 * (a % 2 == 0 ? -1 : 1);
        double ex = dx * StrictMath.cos(ang) - dz * StrictMath.sin(ang);
        double ez = dx * StrictMath.sin(ang) + dz * StrictMath.cos(ang);
        double nx = st[0] + ex * (rb + rn + 14), nz = st[1] + ez * (rb + rn + 14);
        if (!insideArena(nx, nz, rn + 10)) continue;
        boolean clash = false;
        // A clash is any other canonical start closer than rb+rn+14, any earlier natural closer
        // than 2rn+10, or an image of any start in another sector closer than rb+rn+40.
        for (int[] o2 : canonStarts)
          if (o2 != st && StrictMath.hypot(o2[0] - nx, o2[1] - nz) < rb + rn + 14) clash = true;
        for (int[] o2 : canonNaturals)
          if (StrictMath.hypot(o2[0] - nx, o2[1] - nz) < 2 * rn + 10) clash = true;
        for (int k = 1; k < sym.n && !clash; k++)
          for (int[] o2 : canonStarts) {
            int[] q = img(k, o2[0], o2[1]);
            if (StrictMath.hypot(q[0] - nx, q[1] - nz) < rb + rn + 40) { clash = true; break; }
          }
        if (!clash) best = new int[] {(int) StrictMath.round(nx), (int) StrictMath.round(nz)};
      }
      // When all nine directions clash, the natural is placed straight toward the center without
      // any checks.
      if (best == null)
        best = new int[] {(int) StrictMath.round(st[0] + dx * (rb + rn + 14)),
            (int) StrictMath.round(st[1] + dz * (rb + rn + 14))};
      canonNaturals.add(best);
    }

    // Emit teams.
    for (int k = 0; k < sym.n; k++)
      for (int i = 0; i < canonStarts.size(); i++) {
        int[] st = canonStarts.get(i), na = canonNaturals.get(i);
        int[] a = img(k, st[0], st[1]);
        int[] b = img(k, na[0], na[1]);
        double facing = StrictMath.atan2(cz - a[1], cx - a[0]);
        p.starts.add(new MapPlan.Start(k, i, a[0], a[1], facing));
        p.expansions.add(new MapPlan.Expansion(MapPlan.ExpansionKind.MAIN, k, a[0], a[1], rb));
        p.expansions.add(new MapPlan.Expansion(MapPlan.ExpansionKind.NATURAL, k, b[0], b[1], rn));
      }

    // Thirds: best free point per canonical team, with clearance. Symmetric
    // like everything else: only compete against expansions placed so far.
    List<int[]> taken = new ArrayList<>(); // x,z,r
    for (MapPlan.Expansion e : p.expansions) taken.add(new int[] {e.x(), e.z(), e.radius()});
    double r0 = StrictMath.hypot(canonStarts.get(0)[0] - cx, canonStarts.get(0)[1] - cz);
    // Up to P thirds per team. Each is the best-scoring point on a polar grid of radius fractions
    // 0.35 to 0.90 of the start radius r0 and angular fractions -0.5 to 0.5 of the sector.
    for (int thirds = 0; thirds < P; thirds++) {
      double bestScore = -1;
      int[] best = null;
      List<double[]> cands = new ArrayList<>();
      for (double fr = 0.35; fr <= 0.90; fr += 0.05)
        for (double fa = -0.50; fa <= 0.50; fa += 0.04)
          cands.add(new double[] {fr, fa});
      for (double[] c : cands) {
        double r = r0 * c[0];
        double th = sym.theta0 + c[1] * sector;
        double x = cx + r * StrictMath.cos(th), z = cz + r * StrictMath.sin(th);
        if (!insideArena(x, z, rn + 12)) continue;
        // Keep clear of the river band along the sector edges.
        if (hasRiver && (0.5 - Math.abs(c[1])) * sector * r < riverBaseW * 0.6 + rn + 10) continue;
        int ix = (int) StrictMath.round(x), iz = (int) StrictMath.round(z);
        // md is the smallest edge-to-edge clearance from every image of the candidate to every
        // taken expansion, and between the candidate and its own images in other sectors.
        double md = Double.MAX_VALUE;
        for (int[] img : images(ix, iz)) {
          for (int[] t : taken)
            md = Math.min(md, StrictMath.hypot(t[0] - img[0], t[1] - img[1]) - t[2] - rn);
          if (img[2] != 0) md = Math.min(md, StrictMath.hypot(ix - img[0], iz - img[1]) - 2 * rn);
        }
        if (md < 26) continue;
        // Clearance counts up to 70, minus 40 per unit of distance from radius fraction 0.62.
        // Example: md=50 at fr=0.50 scores 50-4.8=45.2. Candidates need md of at least 26.
        double score = Math.min(md, 70) - Math.abs(c[0] - 0.62) * 40;
        if (score > bestScore) { bestScore = score; best = new int[] {ix, iz}; }
      }
      if (best == null) break;
      // The chosen third is added in every sector, with its symmetry index as the team, and it
      // blocks later candidates.
      for (int[] q : images(best[0], best[1])) {
        p.expansions.add(new MapPlan.Expansion(MapPlan.ExpansionKind.THIRD, q[2], q[0], q[1],
            rn));
        taken.add(new int[] {q[0], q[1], rn});
      }
    }

    // Contested expansions on both sector edges, shifted off the river band.
    double rb2 = r0 * 0.48;
    List<int[]> between = new ArrayList<>();
    double delta = hasRiver ? (rn + riverBaseW * 0.6 + 10) / rb2 : 0;
    for (int sgn = -1; sgn <= 1; sgn += 2) {
      double th = sym.theta0 + sgn * (sector / 2 - delta);
      double x = cx + rb2 * StrictMath.cos(th), z = cz + rb2 * StrictMath.sin(th);
      // The +edge of one sector and the -edge of the next map to the same points, so images within
      // Manhattan distance 6 of one already collected are dropped.
      for (int[] q : images(StrictMath.round(x), StrictMath.round(z))) {
        boolean dup = false;
        for (int[] e : between) if (Math.abs(e[0] - q[0]) + Math.abs(e[1] - q[1]) < 6) dup = true;
        if (!dup) between.add(q);
      }
    }

    // River crossing points on either side of the sector edge.
    if (hasRiver) {
      double th1 = sym.theta0 + (sector / 2 - delta), th2 = sym.theta0 + (sector / 2 + delta);
      crossings.add(new int[] {
          (int) StrictMath.round(cx + rb2 * StrictMath.cos(th1)),
          (int) StrictMath.round(cz + rb2 * StrictMath.sin(th1)),
          (int) StrictMath.round(cx + rb2 * StrictMath.cos(th2)),
          (int) StrictMath.round(cz + rb2 * StrictMath.sin(th2))});
    }
    // Contested expansions have no team (-1) and radius rn+2. One is skipped if it is outside the
    // arena or closer than the other radius plus rn+22 to anything taken.
    for (int[] q : between) {
      boolean clash = false;
      for (int[] t : taken) if (StrictMath.hypot(t[0] - q[0], t[1] - q[1]) < t[2] + rn + 22) clash = true;
      if (clash || !insideArena(q[0], q[1], rn + 10)) continue;
      p.expansions.add(new MapPlan.Expansion(MapPlan.ExpansionKind.CONTESTED, -1, q[0], q[1],
          rn + 2));
      taken.add(new int[] {q[0], q[1], rn + 2});
    }

    // Central strongpoint, if it fits (not with a river).
    boolean centerFree = !hasRiver;
    for (int[] t : taken)
      if (StrictMath.hypot(t[0] - cx, t[1] - cz) < t[2] + rn + 20) centerFree = false;
    if (centerFree) {
      int c = (int) StrictMath.round(cx);
      p.expansions.add(new MapPlan.Expansion(MapPlan.ExpansionKind.CONTESTED, -1, c, c, rn + 4));
    }
  }

  // ------------------------------------------------------------- base field

  void baseField() {
    // Three independent noise generators seeded from the map seed. n1 shapes elevation, n2 the
    // secondary masks, and n3 peaks and the edge wobble.
    Noise n1 = new Noise(seed * 31 + 1), n2 = new Noise(seed * 31 + 2), n3 = new Noise(seed * 31 + 3);
    // Noise wavelengths grow with sqrt(s), so larger maps get broader features rather than
    // proportionally larger ones.
    double sc = Math.sqrt(s);

    double[] e = field((x, z) -> n1.fbm(x, z, 105 * sc, 4));
    IntPredicate all = i -> true;

    switch (terrain) {
      case CITY -> Arrays.fill(code, 1);
      // Canyon: the lowest 14% of elevation becomes tier 2 and everything else tier 3. The river
      // carving later cuts the gorge floor down to tier 0.
      case CANYON -> {
        double q = quantile(e, 0.14, all);
        for (int i = 0; i < N; i++) code[i] = e[i] < q ? 2 : 3;
      }
      // Highlands quantize a separate field into five tiers of 16/22/24/22/16%. The top 13% of a
      // ridged field then becomes mountain.
      case HIGHLANDS -> {
        double[] f = field((x, z) -> n1.fbm(x, z, 80 * sc, 4));
        quantize(f, new double[] {0.16, 0.22, 0.24, 0.22, 0.16});
        double[] m = field((x, z) -> n2.ridged(x, z, 120 * sc, 4));
        double qm = quantile(m, 0.87, all);
        for (int i = 0; i < N; i++) if (m[i] > qm) code[i] = MOUNT;
      }
      // Both build the land from blobs around the already-placed expansions, so layoutStarts must
      // have run first.
      case ISLANDS, SKYWORLD -> islandsMask(e, n2);
      // Swamp: 72% tier 0 and 28% tier 1. Tier-0 cells in the top 26% of a fine pool field become
      // water.
      case SWAMP -> {
        quantize(e, new double[] {0.72, 0.28});
        double[] pools = field((x, z) -> n2.fbm(x, z, 26 * sc, 3));
        double qp = quantile(pools, 0.74, all);
        for (int i = 0; i < N; i++) if (code[i] == 0 && pools[i] > qp) code[i] = WATER;
      }
      default -> {
        double[] fr = switch (terrain) {
          case JUNGLE -> new double[] {0.50, 0.35, 0.15};
          case VILLAGES -> new double[] {0.55, 0.35, 0.10};
          case DESERT -> new double[] {0.55, 0.33, 0.12};
          case SNOW -> new double[] {0.46, 0.38, 0.16};
          default -> new double[] {0.46, 0.38, 0.16};
        };
        // The per-terrain three-way splits hold only for T=3. Any other tier count uses equal
        // shares.
        if (T != 3) fr = evenFractions(T);
        quantize(e, fr);
        // Lakes in valleys.
        double lakeQ = switch (terrain) {
          case CONTINENTAL, MIXED -> 0.065;
          case JUNGLE -> 0.05;
          case SNOW -> 0.08;
          case VILLAGES -> 0.05;
          case DESERT -> 0.025;
          default -> 0.065;
        };
        // The lowest lakeQ fraction of elevation (6.5% by default) becomes standing water.
        double ql = quantile(e, lakeQ, all);
        for (int i = 0; i < N; i++) if (e[i] < ql) code[i] = WATER;
        // Desert peaks.
        if (terrain == Terrain.DESERT) {
          double[] m = field((x, z) -> n3.fbm(x, z, 34 * sc, 3));
          double qm = quantile(m, 0.93, all), qa = quantile(m, 0.88, all);
          for (int i = 0; i < N; i++)
            if (m[i] > qm) code[i] = MOUNT;
            else if (m[i] > qa && code[i] >= 0) code[i] = Math.min(T - 1, code[i] + 1);
        }
      }
    }

    // Edge band: sea / void / mountain wall, thickness wobbled by noise.
    for (int z = 0; z < W; z++)
      for (int x = 0; x < W; x++) {
        int i = idx(x, z);
        // Distance to the arena boundary: from the ring radius on ring maps, from the nearest
        // border otherwise. Cells nearer than about 5 cells, wobbled by three times a noise
        // sample, become the terrain's boundary mask and overwrite any earlier code.
        double edge =
            circular ? Rc - distCenter(x, z) : Math.min(Math.min(x, z), Math.min(W - 1 - x, W - 1 - z));
        double wob = 3.0 * n3.sample(x / 23.0, z / 23.0);
        if (edge < 5 + wob) code[i] = terrain == Terrain.ISLANDS ? SEA : terrain == Terrain.SKYWORLD ? VOID : MOUNT;
      }
  }

  /**
   * Equal shares for t tiers. For t=4 each share is 0.25.
   */
  static double[] evenFractions(int t) {
    double[] f = new double[t];
    Arrays.fill(f, 1.0 / t);
    return f;
  }

  /**
   * Thresholds are the quantiles at the running sums of all shares except the last. A cell's tier
   * is the count of thresholds its value exceeds. Example: shares {0.46, 0.38, 0.16} put
   * thresholds at q0.46 and q0.84, so a value between them becomes tier 1. Every cell of code is
   * overwritten.
   */
  void quantize(double[] f, double[] fractions) {
    double[] th = new double[fractions.length - 1];
    double acc = 0;
    for (int k = 0; k < th.length; k++) {
      acc += fractions[k];
      th[k] = quantile(f, acc, i -> true);
    }
    for (int i = 0; i < N; i++) {
      int t = 0;
      while (t < th.length && f[i] > th[t]) t++;
      code[i] = t;
    }
  }

  /** Island mask: blobs around every expansion, extra islands on skyworld, then the links. */
  void islandsMask(double[] e, Noise n2) {
    // The whole grid starts as sea, or void on skyworld. Only blobs, links and causeways turn
    // cells into land.
    Arrays.fill(code, terrain == Terrain.ISLANDS ? SEA : VOID);
    List<double[]> isl = new ArrayList<>(); // x,z,r
    boolean sky = terrain == Terrain.SKYWORLD;
    for (MapPlan.Expansion ex : p.expansions) {
      // Blob radius per expansion kind. Sky islands are tighter around mains and naturals than sea
      // islands.
      double r = switch (ex.kind()) {
        case MAIN -> rb + (sky ? 12 : 22);
        case NATURAL -> rn + (sky ? 8 : 18);
        case THIRD -> rn + 14;
        case CONTESTED -> rn + 16;
      };
      isl.add(new double[] {ex.x(), ex.z(), r});
    }
    if (!sky) {
      // Chain of blobs from each main to its own natural.
      for (MapPlan.Start st : p.starts) {
        for (MapPlan.Expansion ex : p.expansions) {
          if (ex.kind() != MapPlan.ExpansionKind.NATURAL || ex.team() != st.team()) continue;
          double d = StrictMath.hypot(ex.x() - st.x(), ex.z() - st.z());
          if (d < 3 * (rb + rn))
            for (double t = 0.2; t < 1.0; t += 0.2)
              isl.add(new double[] {st.x() + (ex.x() - st.x()) * t,
                  st.z() + (ex.z() - st.z()) * t, rb + 8});
        }
      }
    } else {
      Rng r = rng.fork(77);
      // Extra skyworld islands: floor(4s^2)+2, so 6 at s=1. The loop bound is six times the
      // remaining count, and it shrinks each time an island is accepted.
      int extra = (int) (4.0 * s * s) + 2;
      for (int k = 0; k < extra * 6 && extra > 0; k++) {
        // Random polar position within the canonical sector, with radius 12 to 20 scaled by s
        // clamped to 0.8..1.3. A candidate is rejected when it comes within 10 cells of an
        // existing blob's edge or lies outside the arena.
        double rr = r.range(0.15, 0.80) * W / 2.0, th = sym.theta0 + r.range(-0.5, 0.5) * sym.alpha;
        double x = cx + rr * StrictMath.cos(th), z = cz + rr * StrictMath.sin(th);
        double rad = r.range(12, 20) * Math.min(1.3, Math.max(0.8, s));
        boolean clash = false;
        for (double[] q : isl)
          if (StrictMath.hypot(q[0] - x, q[1] - z) < q[2] + rad + 10) clash = true;
        if (clash || !insideArena(x, z, rad + 8)) continue;
        for (int[] q : images(x, z)) isl.add(new double[] {q[0], q[1], rad});
        extra--;
      }
    }
    // Links between islands: stepping stones on skyworld, causeways otherwise.
    List<double[]> causeway = new ArrayList<>(); // bbox + chasm span
    // Links are only drawn on skyworld or when land bridges are enabled. linkIslands appends
    // stepping-stone blobs to isl before the blobs are rasterized below.
    if (sky || o.landBridges) linkIslands(isl, causeway, sky);

    double[] wob = field((x, z) -> n2.fbm(x, z, 30, 3));
    // A cell is land when its strongest blob value 1-d/r, plus a noise wobble (0.12 on sky, 0.22
    // otherwise), is positive. Example: d=0.9r gives 0.1, which a wobble of -1 at weight 0.22
    // pushes to -0.12, so the cell stays sea.
    for (int z = 0; z < W; z++)
      for (int x = 0; x < W; x++) {
        int i = idx(x, z);
        double best = -1;
        for (double[] q : isl) {
          double d = StrictMath.hypot(q[0] - x, q[1] - z);
          best = Math.max(best, 1 - d / q[2]);
        }
        if (best + (sky ? 0.12 : 0.22) * wob[i] > 0) code[i] = sky ? 1 : 0;
      }
    // Lock the stepping stones, then carve the causeways with their mid chasm.
    for (double[] st : steppingStones) {
      disc(st[0], st[1], st[2] + 3, (i, x, z, d) -> {
        if (lock[i] == 0) lock[i] = 3;
      });
    }
    // Each causeway is an axis-aligned box x0,z0,x1,z1 plus a chasm range along its long axis. The
    // chasm range is MAX..MIN when there is no channel, so no cell falls inside it. The int s
    // below is the coordinate along the leg and hides the scale field.
    for (double[] c : causeway) {
      for (int z = (int) c[1]; z <= (int) c[3]; z++)
        for (int x = (int) c[0]; x <= (int) c[2]; x++) {
          if (!in(x, z)) continue;
          boolean alongX = (c[2] - c[0]) > (c[3] - c[1]);
          int s = alongX ? x : z;
          if (s >= c[4] && s <= c[5]) continue; // chasm stays water
          code[idx(x, z)] = 0;
          if (lock[idx(x, z)] == 0) lock[idx(x, z)] = 3;
        }
    }
    // A couple of raised islands for verticality.
    if (!sky) {
      // Off skyworld, land in the top 14% of elevation rises to tier 1.
      double qh = quantile(e, 0.86, i -> true);
      for (int i = 0; i < N; i++) if (code[i] == 0 && e[i] > qh) code[i] = 1;
    }
  }

  /** Links naturals, contested and center expansions by stepping stones (sky) or causeways. */
  void linkIslands(List<double[]> isl, List<double[]> causeway, boolean sky) {
    List<double[]> links = new ArrayList<>(); // aX,aZ,bX,bZ canonical
    List<MapPlan.Expansion> between = new ArrayList<>();
    List<MapPlan.Expansion> thirds = new ArrayList<>();
    MapPlan.Expansion center = null;
    // A contested expansion within 4 cells of the center is treated as the center. All others
    // count as between expansions. Only team 0 thirds are kept, since links are canonical.
    for (MapPlan.Expansion e : p.expansions) {
      if (e.kind() == MapPlan.ExpansionKind.CONTESTED) {
        if (StrictMath.hypot(e.x() - cx, e.z() - cz) < 4) center = e;
        else between.add(e);
      }
      if (e.kind() == MapPlan.ExpansionKind.THIRD && e.team() == 0) thirds.add(e);
    }
    // Each natural links to its two nearest contested expansions.
    for (int i = 0; i < canonNaturals.size(); i++) {
      int[] n = canonNaturals.get(i);
      List<MapPlan.Expansion> near = new ArrayList<>(between);
      near.sort((a, b) -> Double.compare(StrictMath.hypot(a.x() - n[0], a.z() - n[1]),
          StrictMath.hypot(b.x() - n[0], b.z() - n[1])));
      for (int k = 0; k < Math.min(2, near.size()); k++)
        links.add(new double[] {n[0], n[1], near.get(k).x(), near.get(k).z()});
      // The extra skyworld links are to team 0 thirds within 0.45W, to the next canonical natural,
      // and from the start to its own natural.
      if (sky) {
        // Skyworld also links naturals to nearby thirds, to the next
        // natural and to their own main.
        for (MapPlan.Expansion t : thirds)
          if (StrictMath.hypot(t.x() - n[0], t.z() - n[1]) < W * 0.45)
            links.add(new double[] {n[0], n[1], t.x(), t.z()});
        if (i + 1 < canonNaturals.size()) {
          int[] m = canonNaturals.get(i + 1);
          links.add(new double[] {n[0], n[1], m[0], m[1]});
        }
        int[] st = canonStarts.get(i);
        links.add(new double[] {st[0], st[1], n[0], n[1]});
      }
    }
    // Without contested expansions, link the closest pair of own and
    // next-team naturals or thirds.
    List<int[]> own = new ArrayList<>();
    List<int[]> next = new ArrayList<>();
    for (MapPlan.Expansion e : p.expansions) {
      if (e.kind() != MapPlan.ExpansionKind.NATURAL
          && e.kind() != MapPlan.ExpansionKind.THIRD) continue;
      if (e.team() == 0) own.add(new int[] {e.x(), e.z()});
      if (e.team() == 1 % sym.n) next.add(new int[] {e.x(), e.z()});
    }
    // Without contested expansions, the closest own-to-next pair is linked so neighbouring teams
    // still share ground.
    if (between.isEmpty() && sym.n > 1) {
      int[] ba = null, bb = null;
      double bd = Double.MAX_VALUE;
      for (int[] a : own)
        for (int[] b : next) {
          double d = StrictMath.hypot(a[0] - b[0], a[1] - b[1]);
          if (d < bd) { bd = d; ba = a; bb = b; }
        }
      if (ba != null && (sky || terrain == Terrain.ISLANDS))
        links.add(new double[] {ba[0], ba[1], bb[0], bb[1]});
    }
    // Link the center expansion to the closest own expansion.
    if (center != null) {
      int[] best = null;
      double bd = Double.MAX_VALUE;
      for (int[] a : own) {
        double d = StrictMath.hypot(a[0] - center.x(), a[1] - center.z());
        if (d < bd) { bd = d; best = a; }
      }
      if (best != null) links.add(new double[] {best[0], best[1], center.x(), center.z()});
    }

    // Each link becomes an L-shaped route, mirrored into every sector.
    islandLinks.addAll(links);
    // Stone radius 11 times s clamped to 1..1.3. Example: s=1.2 gives 13.2. gapMax is the open gap
    // allowed between stones on skyworld.
    double rs = 11.0 * Math.max(1, Math.min(1.3, s));
    double gapMax = sky ? 16 : 0;
    for (double[] l : links) {
      List<double[]> route = new ArrayList<>();
      // Routes are L-shaped. The corner is (bX, aZ), or (aX, bZ) if the first corner lies outside
      // the arena. The corner is only used when both axes differ by more than one cell, so a
      // nearly straight link stays one leg.
      double[] corner = new double[] {l[2], l[1]};
      if (!insideArena(corner[0], corner[1], rs + 6)) corner = new double[] {l[0], l[3]};
      route.add(new double[] {l[0], l[1]});
      if ((Math.abs(corner[0] - l[0]) > 1 && Math.abs(corner[1] - l[3]) > 1)
          || (Math.abs(corner[1] - l[1]) > 1 && Math.abs(corner[0] - l[2]) > 1))
        route.add(corner);
      route.add(new double[] {l[2], l[3]});
      for (int k = 0; k < sym.n; k++) {
        List<int[]> pts = new ArrayList<>();
        // For exact symmetries, the route's images stay axis-aligned. For other rotations, a new
        // corner is built from the rounded images of the endpoints, because a rotated corner would
        // give diagonal legs.
        if (exactSym())
          for (double[] q : route) pts.add(img(k, q[0], q[1]));
        else {
          int[] a = img(k, l[0], l[1]), b = img(k, l[2], l[3]);
          pts.add(a);
          int[] c = {b[0], a[1]};
          if (!insideArena(c[0], c[1], rs + 6)) c = new int[] {a[0], b[1]};
          if (Math.abs(c[0] - a[0]) + Math.abs(c[1] - a[1]) > 2
              && Math.abs(c[0] - b[0]) + Math.abs(c[1] - b[1]) > 2)
            pts.add(c);
          pts.add(b);
        }
        // Each consecutive point pair becomes one leg. On skyworld, b counts as a corner whenever
        // it is not the route's last point, so it gets its own stone.
        for (int q = 0; q + 1 < pts.size(); q++) {
          int[] a = pts.get(q), b = pts.get(q + 1);
          if (sky) stepping(isl, a, b, rs, gapMax, q + 1 < pts.size() - 1);
          else causewayLeg(causeway, a, b);
          legs.add(new int[] {a[0], a[1], b[0], b[1]});
        }
      }
    }
  }

  /** Largest radius of a blob centered within 2 cells of the point. */
  double islandRadiusAt(List<double[]> isl, double x, double z) {
    double r = 0;
    for (double[] q : isl) if (StrictMath.hypot(q[0] - x, q[1] - z) < 2) r = Math.max(r, q[2]);
    return r;
  }

  /** Stepping stones between two drawn island edges (skylands only). */
  void stepping(List<double[]> isl, int[] a, int[] b, double rs, double gapMax, boolean bIsCorner) {
    // An end without a blob within 2 cells counts as radius rs.
    double ra = Math.max(rs, islandRadiusAt(isl, a[0], a[1]));
    // A corner gets a stone of its own.
    double rb = bIsCorner ? rs : Math.max(rs, islandRadiusAt(isl, b[0], b[1]));
    if (bIsCorner) {
      isl.add(new double[] {b[0], b[1], rs});
      steppingStones.add(new double[] {b[0], b[1], rs});
    }
    double D1 = StrictMath.hypot(b[0] - a[0], b[1] - a[1]);
    // free is the open distance between the two edges. Stones are added only if it exceeds gapMax.
    // Example: D1=120, ra=30, rb=28, rs=11, gapMax=16 gives free=62, m=ceil(46/38)=2 and
    // gap=(62-44)/3=6, so the stones center at 47 and 75 along the leg.
    double free = D1 - ra - rb;
    if (free <= gapMax) return;
    int m = (int) StrictMath.ceil((free - gapMax) / (2 * rs + gapMax));
    double gap = (free - m * 2 * rs) / (m + 1);
    double ux = (b[0] - a[0]) / D1, uz = (b[1] - a[1]) / D1, t = ra + gap + rs;
    for (int k = 0; k < m; k++) {
      isl.add(new double[] {a[0] + ux * t, a[1] + uz * t, rs});
      steppingStones.add(new double[] {a[0] + ux * t, a[1] + uz * t, rs});
      t += 2 * rs + gap;
    }
  }

  /** One axis-aligned causeway leg; legs longer than 60 keep a channel at their middle. */
  void causewayLeg(List<double[]> causeway, int[] a, int[] b) {
    // The leg runs along the larger delta. Its fixed coordinate comes from a, and the causeway
    // band spans 6 cells on each side of it.
    boolean alongX = Math.abs(b[0] - a[0]) >= Math.abs(b[1] - a[1]);
    int s0 = alongX ? Math.min(a[0], b[0]) : Math.min(a[1], b[1]);
    int s1 = alongX ? Math.max(a[0], b[0]) : Math.max(a[1], b[1]);
    int c = alongX ? a[1] : a[0]; // fixed coordinate of the leg
    // Legs longer than 60 keep a channel 6 cells each side of their midpoint. Example: s0=100,
    // s1=180 gives a channel from 134 to 146. Shorter legs get an empty range.
    int mid = (s0 + s1) / 2, ch0 = s1 - s0 > 60 ? mid - 6 : Integer.MAX_VALUE, ch1 = s1 - s0 > 60 ? mid + 6 : Integer.MIN_VALUE;
    if (alongX) causeway.add(new double[] {s0, c - 6, s1, c + 6, ch0, ch1});
    else causeway.add(new double[] {c - 6, s0, c + 6, s1, ch0, ch1});
  }

  // --------------------------------------------------------- river & canyons

  /** A major river carved into the base field before pads are laid. */
  void riversAndCanyons() {
    if (!hasRiver) return;
    boolean canyon = terrain == Terrain.CANYON;
    Noise nm = new Noise(seed * 13 + 7);
    double sector = sym.kind == Symmetry.Kind.MIRROR2 ? Math.PI
        : sym.kind == Symmetry.Kind.MIRROR4 ? Math.PI / 2 : sym.alpha;
    double baseW = riverBaseW;
    // Meander amplitude only for strict rotations (mirrors keep exactness).
    double amp = sym.kind == Symmetry.Kind.ROTATION ? 26.0 * s : 0;
    // Canonical arm from the center outward along the sector edge.
    List<double[]> arm = new ArrayList<>(); // x, z, width, distance from center
    // The arm follows the sector edge from the center out to 0.75W in 2-cell steps. The offset
    // fades in over the first 60 cells, so every arm starts exactly at the center and the arms
    // meet there.
    double th = sym.theta0 + sector / 2;
    double rmax = W * 0.75;
    for (double rr = 0; rr <= rmax; rr += 2) {
      double off = amp * nm.fbm(rr, 3.3, 90, 2) * Math.min(1, rr / 60);
      double ax = cx + rr * StrictMath.cos(th) - off * StrictMath.sin(th);
      double az = cz + rr * StrictMath.sin(th) + off * StrictMath.cos(th);
      // Width wanders around riverBaseW. An fbm value of 0 gives exactly baseW.
      double w = baseW * (0.85 + 0.3 * (nm.fbm(rr, 9.1, 60, 2) + 0.5));
      arm.add(new double[] {ax, az, w, rr});
    }
    // Paint every mirror of the arm (mirror2: reflect straight off the axis).
    List<List<double[]>> arms = new ArrayList<>();
    // MIRROR2 reflects the arm across z=cz directly instead of through sym.image.
    if (sym.kind == Symmetry.Kind.MIRROR2) {
      arms.add(arm);
      List<double[]> other = new ArrayList<>();
      for (double[] a : arm) other.add(new double[] {a[0], 2 * cz - a[1], a[2], a[3]});
      arms.add(other);
    } else if (sym.kind == Symmetry.Kind.MIRROR4) {
      for (int k = 0; k < 4; k++) {
        List<double[]> l = new ArrayList<>();
        for (double[] a : arm) {
          double[] q = sym.image(k, a[0], a[1]);
          l.add(new double[] {q[0], q[1], a[2], a[3]});
        }
        arms.add(l);
      }
    } else
      for (int k = 0; k < sym.n; k++) {
        List<double[]> l = new ArrayList<>();
        for (double[] a : arm) {
          double[] q = sym.image(k, a[0], a[1]);
          l.add(new double[] {q[0], q[1], a[2], a[3]});
        }
        arms.add(l);
      }

    // Fords are marked where the distance along the arm is within 6 cells of 0.27W, except on city
    // or lava maps.
    double fordR = W * 0.27;
    riverThroughCenter = true;
    // Drop a contested expansion at the center the river passes through.
    p.expansions.removeIf(e -> e.kind() == MapPlan.ExpansionKind.CONTESTED
        && StrictMath.hypot(e.x() - cx, e.z() - cz) < baseW + rn + 6);

    // Nearest-arm carve in one pass, so overlapped arms cut once.
    double[] nearD = new double[N], nearW = new double[N], nearR = new double[N];
    Arrays.fill(nearD, Double.MAX_VALUE);
    for (List<double[]> a : arms)
      for (double[] pt : a) {
        double reach = pt[2] / 2 + (canyon ? 2 : terrain == Terrain.CITY ? 4 : 14 + 6 * s);
        disc(pt[0], pt[1], reach, (i, x, z, dd) -> {
          if (dd < nearD[i]) { nearD[i] = dd; nearW[i] = pt[2]; nearR[i] = pt[3]; }
        });
      }
    // Locked cells and cells within 5 of the arena edge are left alone. Mountains are only cut
    // inside the channel itself, except on canyon.
    for (int i = 0; i < N; i++) {
      if (nearD[i] == Double.MAX_VALUE || lock[i] != 0
          || !insideArena(i % W, i / W, 5)) continue;
      double d1 = nearD[i], half = nearW[i] / 2, rr = nearR[i];
      if (code[i] == MOUNT && !canyon && d1 > half) continue;
      if (d1 <= half) {
        // Canyon channels become a tier-0 gorge floor flagged as canyon. Only the centerline
        // within 1.6 cells turns into a fordable river.
        if (canyon) {
          code[i] = 0;
          p.flags[i] |= MapPlan.F_CANYON;
          if (d1 < 1.6) {
            code[i] = WATER;
            p.flags[i] |= (MapPlan.F_FORD | MapPlan.F_RIVER);
          }
        } else {
          code[i] = WATER;
          p.flags[i] |= MapPlan.F_RIVER;
          if (Math.abs(rr - fordR) < 6 && terrain != Terrain.CITY && !theme.lava())
            p.flags[i] |= MapPlan.F_FORD;
        }
      } else if (!canyon && terrain != Terrain.CITY && code[i] >= 0) {
        code[i] = 0; // bank strip
      }
    }

    // Canyon descents into the gorge.
    if (canyon) canyonDescents(arms);
    // Store each arm flat as x, z, width.
    for (List<double[]> a : arms) {
      double[] flat = new double[a.size() * 3];
      for (int k = 0; k < a.size(); k++) {
        flat[k * 3] = a.get(k)[0];
        flat[k * 3 + 1] = a.get(k)[1];
        flat[k * 3 + 2] = a.get(k)[2];
      }
      riverArms.add(flat);
    }
  }

  final List<double[]> riverArms = new ArrayList<>(); // flattened x,z,w per arm
  final List<double[]> canyonRamps = new ArrayList<>(); // x,z on the rim, direction into the gorge
  /**
   * Distance grids filled by heights(). waterDist uses non-water cells as its sources and
   * shoreDist uses water cells.
   */
  int[] waterDist, shoreDist;

  /** Descent points on the gorge rim at two fixed distances from the center. */
  void canyonDescents(List<List<double[]>> arms) {
    // Two descents per canonical arm, at the arm points nearest 0.20W and 0.36W from the center. A
    // point at either end of the arm is skipped, since its tangent needs both neighbours.
    double[] radii = {W * 0.20, W * 0.36};
    List<double[]> arm0 = arms.get(0);
    for (int k = 0; k < radii.length; k++) {
      int bi = -1;
      for (int q = 0; q < arm0.size(); q++)
        if (bi < 0 || Math.abs(arm0.get(q)[3] - radii[k]) < Math.abs(arm0.get(bi)[3] - radii[k]))
          bi = q;
      if (bi <= 0 || bi >= arm0.size() - 1) continue;
      double[] a = arm0.get(bi - 1), b = arm0.get(bi + 1), c = arm0.get(bi);
      double tx = b[0] - a[0], tz = b[1] - a[1];
      double l = StrictMath.hypot(tx, tz);
      tx /= l;
      tz /= l; // river tangent
      // The two descents use opposite banks. Each point sits half the local river width out along
      // the bank normal, and its direction points back into the gorge.
      int sgn = (k % 2 == 0) ? 1 : -1;
      double px = -tz * sgn, pz = tx * sgn; // rim bank normal
      double half = c[2] / 2;
      canyonRamps.add(new double[] {c[0] + px * half, c[1] + pz * half, -px, -pz});
    }
  }

  /** Places each canyon descent in every sector where the corridor to the rim is free. */
  void placeCanyonRamps() {
    for (double[] cr : canyonRamps) {
      for (int k = 0; k < sym.n; k++) {
        double[] q = sym.image(k, cr[0], cr[1]);
        double[] q2 = sym.image(k, cr[0] + cr[2], cr[1] + cr[3]);
        double nx = q2[0] - q[0], nz = q2[1] - q[1];
        // The rim tier is read 20 cells back from the descent.
        int hiX = (int) StrictMath.round(q[0] - nx * 20), hiZ = (int) StrictMath.round(q[1] - nz * 20);
        if (!in(hiX, hiZ) || !land(idx(hiX, hiZ))) continue;
        int th = code[idx(hiX, hiZ)];
        if (th < 1) continue;
        boolean blocked = false;
        // A descent spans 2*step*th cells: 30 for tier 3 at step 5. That length plus 2 at each
        // end, and 6 cells on either side, must be in-grid and free of pads and mountains.
        int L = 2 * step * th;
        for (double t = -L / 2.0 - 2; t <= L / 2.0 + 2 && !blocked; t++) {
          for (double w = -6; w <= 6; w++) {
            int x = (int) StrictMath.round(q[0] + nx * t - nz * w);
            int z = (int) StrictMath.round(q[1] + nz * t + nx * w);
            if (!in(x, z) || lock[idx(x, z)] == 1 || code[idx(x, z)] == MOUNT) { blocked = true; break; }
          }
        }
        // Forced descent of width 10 from the rim tier down to tier 0.
        if (!blocked) placeRamp(q[0], q[1], nx, nz, 10, th, 0, false, true);
      }
    }
  }

  // --------------------------------------------------------------- pads etc.

  void sculptPads() {
    // Every terrain except city builds raised plateaus. City pads use flat tier 1 instead.
    boolean plateau = terrain != Terrain.CITY;
    Noise nw = new Noise(seed * 7 + 3);
    // Fine noise that roughens the outline of each main pad.
    double[] wob = field((x, z) -> nw.sample(x / 6.0, z / 6.0));
    // Starting pads merged into one plateau: clear whatever was in the way.
    for (MapPlan.Start st : p.starts) {
      MapPlan.Expansion nat = naturalOf(st);
      double dx = nat.x() - st.x(), dz = nat.z() - st.z();
      double l = StrictMath.hypot(dx, dz);
      dx /= l;
      dz /= l;
      double ux = dx, uz = dz;
      // Around the main pad, unlocked cells at or above the pad tier drop to Tm-1, and water, sea
      // and void are raised to Tm-1. This leaves the pad as the only high ground, with mountains
      // kept.
      if (plateau) {
        disc(st.x(), st.z(), rb + 11, (i, x, z, d) -> {
          if (lock[i] == 0 && code[i] >= Tm) code[i] = Tm - 1; // lower back-court cliffs
          if (lock[i] == 0 && code[i] < 0 && code[i] != MOUNT) code[i] = Tm - 1; // raise dips
        });
      }
      int ntier = plateau ? Tm - 1 : 1;
      // A 7-radius corridor from just inside the main pad to the natural is levelled to the
      // natural's tier and locked, so the main ramp lands on connected ground.
      for (double t = rb - 3; t <= l; t += 1) {
        double px = st.x() + ux * t, pz = st.z() + uz * t;
        disc(px, pz, 7, (i, x, z, d) -> {
          if (lock[i] == 0) {
            code[i] = ntier;
            lock[i] = 3;
            // Clears the flag bits the mask excludes.
            p.flags[i] &= 0xe7fffffb;
          }
        });
      }
      // Natural plateau.
      disc(nat.x(), nat.z(), nat.radius() + 10, (i, x, z, d) -> {
        if (d <= nat.radius() + 2) {
          code[i] = ntier;
          lock[i] = 1;
          p.flags[i] = p.flags[i] & 0xe7fffffb | MapPlan.F_EXPANSION;
        } else if (lock[i] == 0 && code[i] != MOUNT && (code[i] < Tm || !plateau)) {
          code[i] = ntier;
          p.flags[i] &= 0xe7fffffb;
        }
      });
      // Main pad.
      disc(st.x(), st.z(), rb + 3, (i, x, z, d) -> {
        double rr = rb + 2.5 * wob[i];
        if (d <= rr) {
          code[i] = plateau ? Tm : 1;
          lock[i] = 1;
          p.flags[i] = p.flags[i] & 0xe7fffffb | MapPlan.F_BASE;
        }
      });
      // Records the main ramp site at the pad edge, facing the natural. ramps() places it later
      // from the high pad tier down one tier.
      if (plateau) mainRamps.add(new double[] {st.x() + ux * rb, st.z() + uz * rb, ux, uz});
    }
    // Other expansions: level to their majority tier.
    for (MapPlan.Expansion e : p.expansions) {
      if (e.kind() == MapPlan.ExpansionKind.MAIN || e.kind() == MapPlan.ExpansionKind.NATURAL) continue;
      int[] cnt = new int[8];
      disc(e.x(), e.z(), e.radius(), (i, x, z, d) -> {
        if (code[i] >= 0 && code[i] < 8) cnt[code[i]]++;
      });
      int best = terrain == Terrain.CITY ? 1 : 0;
      for (int t = 0; t < 8; t++) if (cnt[t] > cnt[best]) best = t;
      if (terrain == Terrain.CANYON && cnt[best] == 0) best = 3;
      if (best >= Tm && terrain != Terrain.CITY) best = Tm - 1;
      int bt = best;
      // Levelling reaches radius+10, but only the core out to radius+2 is locked and flagged as
      // expansion.
      disc(e.x(), e.z(), e.radius() + 10, (i, x, z, d) -> {
        if (lock[i] != 0) return;
        code[i] = bt;
        p.flags[i] &= 0xe7fffffb;
        if (d <= e.radius() + 2) {
          lock[i] = 1;
          p.flags[i] |= MapPlan.F_EXPANSION;
        }
      });
    }
  }

  final List<double[]> mainRamps = new ArrayList<>();

  /**
   * Nearest natural of the start's team, or null if the team has none.
   */
  MapPlan.Expansion naturalOf(MapPlan.Start st) {
    MapPlan.Expansion best = null;
    double bd = Double.MAX_VALUE;
    for (MapPlan.Expansion e : p.expansions)
      if (e.kind() == MapPlan.ExpansionKind.NATURAL && e.team() == st.team()) {
        double d = StrictMath.hypot(e.x() - st.x(), e.z() - st.z());
        if (d < bd) { bd = d; best = e; }
      }
    return best;
  }

  /** Majority smoothing, then small regions merged into their neighbors. */
  void cleanup() {
    // Two passes of 5x5 majority.
    for (int pass = 0; pass < 2; pass++) {
      int[] nc = code.clone();
      // A 5x5 majority filter with a 2-cell border left untouched. Locked cells and masks keep
      // their codes. A tier changes only if another tier holds at least 14 of the 25 cells and
      // more than the cell's own. Writes go to a copy, so each pass reads the previous state.
      for (int z = 2; z < W - 2; z++)
        for (int x = 2; x < W - 2; x++) {
          int i = idx(x, z);
          if (lock[i] != 0 || code[i] < 0) continue;
          int[] cnt = new int[8];
          for (int dz = -2; dz <= 2; dz++)
            for (int dx = -2; dx <= 2; dx++) {
              int c = code[idx(x + dx, z + dz)];
              if (c >= 0 && c < 8) cnt[c]++;
            }
          int best = code[i];
          for (int t = 0; t < 8; t++) if (cnt[t] > cnt[best]) best = t;
          if (cnt[best] >= 14) nc[i] = best;
        }
      code = nc;
    }
    // Minimum size of a land region: floor(150s^2)+40, so 190 at s=1. Water regions below 30 cells
    // and mountain regions below 50 are merged too. Sea and void are never merged.
    int minArea = (int) (150 * s * s) + 40;
    for (int pass = 0; pass < 3; pass++) {
      int[] old = code.clone();
      int[] count = new int[1];
      int[] lab = Grid.label(W, W, i -> true, (a, b) -> old[a] == old[b], count);
      int[] size = Grid.sizes(lab, count[0]);
      boolean changed = false;
      for (int z = 0; z < W; z++)
        for (int x = 0; x < W; x++) {
          int i = idx(x, z), c = old[i];
          int lim = c == WATER ? 30 : c == MOUNT ? 50 : c >= 0 ? minArea : 0;
          if (lim == 0 || size[lab[i]] >= lim || lock[i] != 0) continue;
          // Take the most common differing neighbor code.
          int[] best = {Integer.MIN_VALUE};
          int bc = 0;
          int[][] nb = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {2, 0}, {-2, 0}, {0, 2}, {0, -2}};
          Map<Integer, Integer> cnt = new TreeMap<>();
          for (int[] d : nb) {
            int xx = x + d[0], zz = z + d[1];
            if (!in(xx, zz)) continue;
            int cc = old[idx(xx, zz)];
            if (cc != c) cnt.merge(cc, 1, Integer::sum);
          }
          for (var e : cnt.entrySet()) if (e.getValue() > bc) { bc = e.getValue(); best[0] = e.getKey(); }
          if (best[0] != Integer.MIN_VALUE) {
            code[i] = best[0];
            if (best[0] != WATER) p.flags[i] &= 0xf7fffffb;
            changed = true;
          }
        }
      // Up to three passes, stopping early once a pass changes nothing.
      if (!changed) break;
    }
  }

  // ------------------------------------------------------------ heights, ramps

  void heights() {
    Noise nm = new Noise(seed * 3 + 11);
    double sc = Math.sqrt(s);
    double[] ridge = field((x, z) -> nm.ridged(x, z, 50 * sc, 3));
    // Grid distance fields; the depth code below divides waterDist by 3 before use.
    waterDist = Grid.distance(W, W, i -> code[i] != WATER && code[i] != SEA);
    shoreDist = Grid.distance(W, W, i -> code[i] == WATER || code[i] == SEA);
    for (int z = 0; z < W; z++)
      for (int x = 0; x < W; x++) {
        int i = idx(x, z), c = code[i];
        p.tier[i] = (byte) (c >= 0 ? c : -1);
        if (c >= 0) p.height[i] = (short) hTier(c);
        else if (c == WATER || c == SEA) {
          int dist = waterDist[i] / 3;
          // Sea deepens 1 block per 2 units of dist, up to 8. Lakes and rivers stay between 1 and
          // 3. Example: sea with dist 9 gets depth 1+4=5. Ford cells are always depth 1.
          int depth = c == SEA ? Math.min(8, 1 + dist / 2) : Math.min(3, Math.max(1, dist));
          if (terrain == Terrain.SWAMP && c == WATER) depth = Math.min(depth, dist >= 4 ? 3 : 1);
          if ((p.flags[i] & MapPlan.F_FORD) != 0) depth = 1;
          int top = p.waterTop;
          if (terrain == Terrain.CITY) top = p.waterTop;
          p.water[i] = (short) top;
          p.height[i] = (short) (top - depth);
          // Depth 2 or more is flagged deep and depth 1 fordable, before the lava and ice
          // adjustments.
          p.flags[i] |= MapPlan.F_WATER;
          if (depth >= 2) p.flags[i] |= MapPlan.F_DEEP;
          else p.flags[i] |= MapPlan.F_FORD;
          if (theme.lava()) {
            p.flags[i] |= MapPlan.F_LAVA;
            // Shallow lava is filled up to the surface. The water level is cleared and the flag
            // bits outside the mask are cleared.
            if (depth == 1) {
              // Shallow lava is filled up to the surface.
              p.flags[i] &= 0xfefffffa;
              p.water[i] = Short.MIN_VALUE;
              p.height[i] = (short) top;
            } else p.flags[i] |= MapPlan.F_DEEP;
          } else if (theme == Theme.FROZEN && (p.flags[i] & MapPlan.F_RIVER) == 0
              && (c == WATER)) {
            p.flags[i] |= MapPlan.F_ICE;
            p.flags[i] &= ~(MapPlan.F_DEEP | MapPlan.F_FORD);
          }
        } else if (c == MOUNT) {
          double rd = ridge[i];
          // Mountains start 3 blocks above the top tier plus up to 22 from the ridged noise.
          // Desert peaks use a flat height instead.
          p.height[i] = (short) (hTier(T) + 3 + (int) (rd * 22.0));
          if (terrain == Terrain.DESERT) p.height[i] = (short) (hTier(T) + 7);
          p.flags[i] |= MapPlan.F_MOUNTAIN;
        } else if (c == VOID) {
          p.height[i] = Short.MIN_VALUE;
          p.flags[i] |= MapPlan.F_VOID;
        }
      }
    // Mountains rise toward their crest, capped below topY.
    int[] md = Grid.distance(W, W, i -> code[i] != MOUNT);
    for (int i = 0; i < N; i++)
      if (code[i] == MOUNT && terrain != Terrain.DESERT) {
        // Non-desert mountains rise by half of md/3, capped at 18 extra. All mountains are then
        // capped 8 below topY.
        int extra = Math.min(18, (md[i] / 3) / 2);
        p.height[i] = (short) Math.min(p.topY - 8, p.height[i] + extra);
      }
    for (int i = 0; i < N; i++)
      if (code[i] == MOUNT) p.height[i] = (short) Math.min(p.height[i], p.topY - 8);

    if (terrain == Terrain.SKYWORLD) {
      int[] vd = Grid.distance(W, W, i -> code[i] == VOID);
      for (int z = 0; z < W; z++)
        for (int x = 0; x < W; x++) {
          int i = idx(x, z);
          if (code[i] < 0) continue;
          double d = vd[i] / 3.0;
          // Skyworld under-depth: 4 plus the lesser of the height above floorY minus 6 (at least
          // 4) and a void-distance and noise term. It is capped at 120 and stored per land cell.
          int u = (int) (4 + Math.min(Math.max(4, p.height[i] - p.floorY - 6),
              d * 0.9 + 6 * (nm.sample(x / 9.0, z / 9.0) + 1)));
          p.under[i] = (byte) Math.min(120, u);
        }
    }
  }

  /**
   * Places the main ramps and canyon descents, then symmetric ramps between
   * regions one tier apart until they connect, then the rescue pass.
   */
  void ramps() {
    int L = 2 * step;
    // Main ramps are placed first, forced, from the main tier down one tier. City maps stop here,
    // since they have no other tier breaks to bridge.
    for (double[] mr : mainRamps) placeRamp(mr[0], mr[1], mr[2], mr[3], 9, Tm, Tm - 1, true, true);
    if (terrain == Terrain.CITY) return;
    placeCanyonRamps();

    boolean exact = sym.kind != Symmetry.Kind.ROTATION || sym.n == 2 || sym.n == 4;
    for (int round = 0; round < 6; round++) {
      int[] count = new int[1];
      // Regions are connected cells of equal tier. Ramps already placed join the regions found
      // L/2+2 beyond each end, where L is one tier's ramp length.
      int[] lab = Grid.label(W, W, this::land, (a, b) -> code[a] == code[b], count);
      int nreg = count[0];
      int[] size = Grid.sizes(lab, nreg);
      // Union regions already joined by a ramp.
      int[] uf = new int[nreg];
      for (int k = 0; k < nreg; k++) uf[k] = k;
      for (MapPlan.Ramp r : p.ramps) {
        int a = regionAt(lab, r.cx() - r.nx() * (L / 2 + 2), r.cz() - r.nz() * (L / 2 + 2));
        int b = regionAt(lab, r.cx() + r.nx() * (L / 2 + 2), r.cz() + r.nz() * (L / 2 + 2));
        if (a >= 0 && b >= 0) union(uf, a, b);
      }
      // Candidate cell pairs: adjacent tiles one tier apart.
      TreeMap<Long, List<int[]>> pairs = new TreeMap<>();
      for (int z = 1; z < W - 1; z++)
        for (int x = 1; x < W - 1; x++) {
          int i = idx(x, z);
          if (!land(i)) continue;
          for (int k = 0; k < 2; k++) {
            int j = k == 0 ? i + 1 : i + W;
            if (!land(j) || Math.abs(code[i] - code[j]) != 1) continue;
            int hi = code[i] > code[j] ? i : j;
            int lo = hi == i ? j : i;
            int ra = lab[hi], rbb = lab[lo];
            long key = ((long) Math.min(ra, rbb) << 32) | Math.max(ra, rbb);
            pairs.computeIfAbsent(key, kk -> new ArrayList<>()).add(new int[] {hi, lo});
          }
        }
      boolean added = false;
      List<Long> keys = new ArrayList<>(pairs.keySet());
      keys.sort((a, b) -> {
        int c = Integer.compare(pairs.get(b).size(), pairs.get(a).size());
        return c != 0 ? c : Long.compare(a, b);
      });
      // Border cells per extra ramp in the first round, scaled by sqrt(s) with a floor of 0.8.
      // Example: continental at s=1 puts 2 ramps on a 170-cell border.
      double extraEvery = (switch (terrain) {
        case CONTINENTAL, MIXED, VILLAGES, ISLANDS, SKYWORLD, SWAMP -> 85;
        case CANYON -> 120;
        case HIGHLANDS -> 140;
        default -> 100;
      }) * Math.max(0.8, Math.sqrt(s));
      for (long key : keys) {
        int ra = (int) (key >>> 32), rbb = (int) key;
        // Regions under 60 cells get no ramps.
        if (size[ra] < 60 || size[rbb] < 60) continue;
        List<int[]> cells = pairs.get(key);
        // One ramp is needed when the pair is not yet joined. Round 0 may add more on long
        // borders, and later rounds only join pairs.
        boolean need = find(uf, ra) != find(uf, rbb);
        int want = need ? 1 : 0;
        if (round == 0) want = Math.max(want, (int) (cells.size() / extraEvery));
        if (want == 0) continue;
        List<double[]> placed = new ArrayList<>();
        for (MapPlan.Ramp r : p.ramps) placed.add(new double[] {r.cx(), r.cz()});
        int got = 0;
        // Cells in sector 0 first; deterministic tie-break by cell hash.
        List<int[]> ord = new ArrayList<>(cells);
        // Sector-0 border cells come first, so ramps tend to be picked in canonical space and then
        // copied. The seeded cell hash breaks ties without depending on scan order.
        ord.sort((a, b) -> {
          int sa = sym.sector(a[0] % W, a[0] / W) == 0 ? 0 : 1;
          int sb = sym.sector(b[0] % W, b[0] / W) == 0 ? 0 : 1;
          if (sa != sb) return Integer.compare(sa, sb);
          return Long.compare(Rng.hash(seed, a[0], a[1]), Rng.hash(seed, b[0], b[1]));
        });
        for (int[] c : ord) {
          if (got >= want) break;
          int hi = c[0], lo = c[1];
          double mx = (hi % W + lo % W) / 2.0;
          double mz = (hi / W + lo / W) / 2.0;
          boolean far = true;
          // New ramps stay at least 45 cells from every existing ramp center, including images
          // placed earlier in this round.
          for (double[] q : placed) if (StrictMath.hypot(q[0] - mx, q[1] - mz) < 45) far = false;
          if (!far) continue;
          double[] nrm = normalAt(hi % W, hi / W);
          if (nrm == null) continue;
          // Width 8 to 11, fixed per cell by hash.
          int width = 8 + (int) (Rng.hash01(seed, hi, 3) * 4);
          int th = code[hi], tl = code[lo];
          if (!rampFits(mx, mz, nrm[0], nrm[1], width, th, tl)) continue;
          // Symmetric images of the ramp.
          List<double[]> todo = new ArrayList<>();
          for (int k = 0; k < sym.n; k++) {
            double[] q = sym.image(k, mx, mz);
            double[] q2 = sym.image(k, mx + nrm[0], mz + nrm[1]);
            todo.add(new double[] {q[0], q[1], q2[0] - q[0], q2[1] - q[1]});
          }
          boolean allFit = true;
          for (double[] t : todo) if (!rampFits(t[0], t[1], t[2], t[3], width, th, tl)) allFit = false;
          // With exact symmetry, a ramp is placed only if every image fits. Otherwise each image
          // that fits is placed on its own.
          if (!allFit && exact) continue;
          for (double[] t : todo) {
            if (!rampFits(t[0], t[1], t[2], t[3], width, th, tl)) continue;
            placeRamp(t[0], t[1], t[2], t[3], width, th, tl, false, false);
            placed.add(new double[] {t[0], t[1]});
            // Re-union for subsequent cells this round.
            int a = regionAt(lab, t[0] - t[2] * (L / 2.0 + 2), t[1] - t[3] * (L / 2.0 + 2));
            int b = regionAt(lab, t[0] + t[2] * (L / 2.0 + 2), t[1] + t[3] * (L / 2.0 + 2));
            if (a >= 0 && b >= 0) union(uf, a, b);
          }
          // got counts canonical picks, so want is measured per pair, not per image.
          got++;
          added = true;
        }
      }
      if (!added) break;
    }
    connectKeyRegions();
  }

  /**
   * Rescue pass: until every expansion is reachable on foot from the first
   * natural, place the cheapest connecting ramp or carve a valley.
   */
  void connectKeyRegions() {
    // Reachability is measured from the first natural in the expansion list.
    MapPlan.Expansion nat0 = null;
    for (MapPlan.Expansion e : p.expansions)
      if (e.kind() == MapPlan.ExpansionKind.NATURAL) { nat0 = e; break; }
    if (nat0 == null) return;

    int passes = 0;
    for (int round = 0; round < 24; round++) {
      boolean[] reach = flood(nat0.x(), nat0.z());
      boolean all = true;
      // Done when every expansion, mains included, has a reachable cell within 6 cells of its
      // center.
      for (MapPlan.Expansion e : p.expansions) if (!reachedNear(reach, e.x(), e.z(), 6)) { all = false; break; }
      if (all) return;
      // Try the best ramp from the reachable set to an adjacent unreached tier.
      double bestScore = Double.MAX_VALUE;
      double[] best = null;
      for (int z = 2; z < W - 2; z++)
        for (int x = 2; x < W - 2; x++) {
          int i = idx(x, z);
          if (!reach[i]) continue;
          // Looks for reachable cells next to unreached land one or two tiers away. The lowest
          // rampScore wins, with 3 added for a two-tier ramp.
          for (int k = 0; k < 4; k++) {
            int j = i + (k == 0 ? 1 : k == 1 ? -1 : k == 2 ? W : -W);
            if (reach[j] || !land(j)) continue;
            int dt = Math.abs(code[i] - code[j]);
            if (dt < 1 || dt > 2) continue;
            int hi = code[i] > code[j] ? i : j, lo = hi == i ? j : i;
            double[] nrm = normalAt(hi % W, hi / W);
            if (nrm == null) continue;
            double mx = (hi % W + lo % W) / 2.0, mz = (hi / W + lo / W) / 2.0;
            double sc = rampScore(mx, mz, nrm[0], nrm[1], 9, code[hi], code[lo]) + (dt == 2 ? 3 : 0);
            if (sc < bestScore) {
              bestScore = sc;
              best = new double[] {mx, mz, nrm[0], nrm[1], code[hi], code[lo]};
            }
          }
        }
      // A ramp scoring at most 60 is forced in every sector, then reachability is rechecked.
      if (best != null && bestScore <= 60) {
        for (int k = 0; k < sym.n; k++) {
          double[] q = sym.image(k, best[0], best[1]);
          double[] q2 = sym.image(k, best[0] + best[2], best[1] + best[3]);
          placeRamp(q[0], q[1], q2[0] - q[0], q2[1] - q[1], 9, (int) best[4], (int) best[5], false, true);
        }
        continue;
      }
      // Otherwise carve a valley from an unreached expansion to the nearest reached one.
      if (passes++ >= 6) return;
      MapPlan.Expansion lost = null, near = null;
      // Targets the first unreached non-main expansion, toward the nearest reached non-main one,
      // or toward the map center if none is reached.
      for (MapPlan.Expansion e : p.expansions) if (e.kind() != MapPlan.ExpansionKind.MAIN && !reachedNear(reach, e.x(), e.z(), 6)) { lost = e; break; }
      if (lost == null) return;
      double bd = Double.MAX_VALUE;
      for (MapPlan.Expansion e : p.expansions)
        if (e.kind() != MapPlan.ExpansionKind.MAIN && reachedNear(reach, e.x(), e.z(), 6)) {
          double dd = StrictMath.hypot(e.x() - lost.x(), e.z() - lost.z());
          if (dd < bd) { bd = dd; near = e; }
        }
      carveValley(lost, near == null ? cx : near.x(), near == null ? cz : near.z());
    }
  }

  boolean reachedNear(boolean[] reach, int x, int z, int r) {
    for (int dz = -r; dz <= r; dz++)
      for (int dx = -r; dx <= r; dx++)
        if (in(x + dx, z + dz) && reach[idx(x + dx, z + dz)]) return true;
    return false;
  }

  /** Cells reachable on foot from near (sx, sz): gentle land, steps of at most 1. */
  boolean[] flood(int sx, int sz) {
    // A good cell is interior land whose 8 neighbours are all land within 2 blocks of its height.
    boolean[] good = new boolean[N];
    for (int z = 1; z < W - 1; z++)
      for (int x = 1; x < W - 1; x++) {
        int i = idx(x, z);
        if (!land(i)) continue;
        boolean ok = true;
        for (int dz = -1; dz <= 1 && ok; dz++)
          for (int dx = -1; dx <= 1; dx++) {
            int j = idx(x + dx, z + dz);
            if (!land(j) || Math.abs(p.height[j] - p.height[i]) > 2) { ok = false; break; }
          }
        good[i] = ok;
      }
    boolean[] reach = new boolean[N];
    int start = -1;
    // The seed is the first good cell found in growing squares up to radius 11 around the start
    // point. Without one, nothing is reachable.
    for (int r = 0; r < 12 && start < 0; r++)
      for (int dz = -r; dz <= r && start < 0; dz++)
        for (int dx = -r; dx <= r; dx++)
          if (in(sx + dx, sz + dz) && good[idx(sx + dx, sz + dz)]) { start = idx(sx + dx, sz + dz); break; }
    if (start < 0) return reach;
    int[] q = new int[N];
    int qh = 0, qt = 0;
    q[qt++] = start;
    reach[start] = true;
    // Breadth-first search over good cells in 4 directions, with steps of at most 1 block. The x
    // checks stop moves from wrapping across rows.
    while (qh < qt) {
      int c = q[qh++], x = c % W;
      for (int k = 0; k < 4; k++) {
        if (k == 0 && x == W - 1) continue;
        if (k == 1 && x == 0) continue;
        int j = c + (k == 0 ? 1 : k == 1 ? -1 : k == 2 ? W : -W);
        if (j < 0 || j >= N || reach[j] || !good[j] || Math.abs(p.height[j] - p.height[c]) > 1)
          continue;
        reach[j] = true;
        q[qt++] = j;
      }
    }
    return reach;
  }

  /** Carves a valley at the expansion's tier toward (tx, tz), in every sector. */
  void carveValley(MapPlan.Expansion e, double tx, double tz) {
    // The tier at the expansion center is used along the whole valley. If that center is a mask,
    // nothing is carved.
    int t = code[idx(e.x(), e.z())];
    if (t < 0) return;
    for (int k = 0; k < sym.n; k++) {
      double[] a = sym.image(k, e.x(), e.z()), b = sym.image(k, tx, tz);
      double len = StrictMath.hypot(b[0] - a[0], b[1] - a[1]);
      for (double q = 0; q <= len; q++) {
        double fx = a[0] + (b[0] - a[0]) * q / len, fz = a[1] + (b[1] - a[1]) * q / len;
        // Unlocked cells that are not water, sea or void, mountains included, are set to the tier
        // and height and locked as corridor. The return only ends this cell's callback.
        disc(fx, fz, 7, (i, x, z, d) -> {
          if (lock[i] == 0 && code[i] != WATER && code[i] != SEA && code[i] != VOID) {
            code[i] = t;
            p.tier[i] = (byte) t;
            p.height[i] = (short) hTier(t);
            p.flags[i] &= ~(MapPlan.F_MOUNTAIN | MapPlan.F_LEDGE);
            lock[i] = 3;
            return;
          }
        });
      }
    }
  }

  /**
   * True when two cells differ in height by at most one block.
   */
  boolean step(int a, int b) {
    return Math.abs(p.height[a] - p.height[b]) <= 1;
  }

  /** Penalty for a ramp at this spot; lower is better. */
  double rampScore(double mx, double mz, double nx, double nz, int width, int th, int tl) {
    double l = StrictMath.hypot(nx, nz);
    nx /= l; nz /= l;
    double tx = -nz, tz = nx;
    // Samples the ramp footprint: L+2 rows along the normal (13 rows for a one-tier ramp at step
    // 5) by the width across it. The high tier is behind the midpoint (sAx<0), the low tier ahead.
    // Any sample off the grid scores MAX_VALUE.
    int L = 2 * step * (th - tl);
    double bad = 0;
    for (double sAx = -L / 2.0 - 1; sAx <= L / 2.0 + 1; sAx++)
      for (double t = -width / 2.0; t <= width / 2.0; t++) {
        int x = (int) StrictMath.round(mx + nx * sAx + tx * t);
        int z = (int) StrictMath.round(mz + nz * sAx + tz * t);
        if (!in(x, z)) return Double.MAX_VALUE;
        int i = idx(x, z);
        // Pads and ramps cost 20, water, void or mountain 8, and a wrong tier 1. The center band
        // within 0.75 of the midpoint may hold either tier.
        if (lock[i] == 1 || lock[i] == 2) {
          bad += 20;
        } else if ((p.flags[i] & (MapPlan.F_WATER | MapPlan.F_VOID | MapPlan.F_MOUNTAIN)) != 0) bad += 8;
        else if (Math.abs(sAx) <= 0.75) { /* transition band ignores tier */ }
        else if (code[i] != (sAx < 0 ? th : tl)) bad += 1;
      }
    return bad;
  }

  int regionAt(int[] lab, double x, double z) {
    int ix = (int) StrictMath.round(x), iz = (int) StrictMath.round(z);
    if (!in(ix, iz)) return -1;
    return lab[idx(ix, iz)];
  }

  /**
   * Find with path halving.
   */
  static int find(int[] uf, int a) {
    while (uf[a] != a) { uf[a] = uf[uf[a]]; a = uf[a]; }
    return a;
  }
  /**
   * The smaller index becomes the root, so merges do not depend on call order.
   */
  static void union(int[] uf, int a, int b) {
    a = find(uf, a);
    b = find(uf, b);
    if (a != b) uf[Math.max(a, b)] = Math.min(a, b);
  }

  /** Unit direction down the tier gradient (toward the lower tier). */
  double[] normalAt(int x, int z) {
    // Tier-weighted first moment over a 9x9 window, with masks counted as tier 0. Its negation
    // points toward lower tiers. Returns null when the window is flat.
    double gx = 0, gz = 0;
    for (int dz = -4; dz <= 4; dz++)
      for (int dx = -4; dx <= 4; dx++) {
        int xx = x + dx, zz = z + dz;
        if (!in(xx, zz)) continue;
        int c = code[idx(xx, zz)];
        double v = c >= 0 ? c : 0;
        gx += v * dx;
        gz += v * dz;
      }
    double l = StrictMath.hypot(gx, gz);
    if (l < 1e-6) return null;
    return new double[] {-gx / l, -gz / l};
  }

  /**
   * A stricter check than rampScore: an extra 3 cells along the ramp and 1 across, with any pad,
   * ramp, water or mountain cell, or wrong tier outside the center band, rejecting the ramp. Void
   * is not checked here.
   */
  boolean rampFits(double mx, double mz, double nx, double nz, int width, int th, int tl) {
    double l = StrictMath.hypot(nx, nz);
    nx /= l; nz /= l;
    double tx = -nz, tz = nx;
    int L = 2 * step * (th - tl);
    for (double sAx = -L / 2.0 - 3; sAx <= L / 2.0 + 3; sAx++)
      for (double t = -width / 2.0 - 1; t <= width / 2.0 + 1; t++) {
        int x = (int) StrictMath.round(mx + nx * sAx + tx * t);
        int z = (int) StrictMath.round(mz + nz * sAx + tz * t);
        if (!in(x, z)) return false;
        int i = idx(x, z);
        if (lock[i] == 1 || lock[i] == 2 || (p.flags[i] & (MapPlan.F_WATER | MapPlan.F_MOUNTAIN)) != 0)
          return false;
        int want = sAx < 0 ? th : tl;
        if (Math.abs(sAx) < 0.75) continue;
        if (code[i] != want) return false;
      }
    return true;
  }

  void placeRamp(double mx, double mz, double nx, double nz, int width, int th, int tl, boolean main,
      boolean force) {
    double l = StrictMath.hypot(nx, nz);
    nx /= l; nz /= l;
    double tx = -nz, tz = nx;
    int hHigh = hTier(th), hLow = hTier(tl);
    int dh = hHigh - hLow, L = 2 * dh;
    // Bounding radius of the rotated footprint, used to scan a square around the midpoint.
    int r = (int) StrictMath.ceil(StrictMath.hypot(L / 2.0 + 2, width / 2.0 + 1)) + 1;
    for (int z = (int) mz - r; z <= (int) mz + r; z++)
      for (int x = (int) mx - r; x <= (int) mx + r; x++) {
        if (!in(x, z)) continue;
        double sAx = (x - mx) * nx + (z - mz) * nz, t = (x - mx) * tx + (z - mz) * tz;
        if (Math.abs(t) > width / 2.0 || sAx < -L / 2.0 - 1 || sAx > L / 2.0 + 1) continue;
        int i = idx(x, z);
        // One block down every two blocks along the ramp.
        double u = sAx + L / 2.0;
        // The height falls 1 block every 2 cells. Example: th=2, tl=1, step 5 gives dh=5 and L=10;
        // u=1 drops 1 block, u=3 drops 2, and u=9 reaches the low height.
        int h = u <= 0 ? hHigh : u >= L ? hLow : hHigh - Math.min(dh, (int) StrictMath.floor((u + 1) / 2));
        p.height[i] = (short) h;
        // The tier switches at the midpoint. Cells become ramp-locked and lose any water level,
        // and the flag bits outside the mask are cleared.
        code[i] = u < L / 2.0 ? th : tl;
        p.tier[i] = (byte) code[i];
        p.flags[i] |= MapPlan.F_RAMP;
        p.flags[i] &= 0xf7ffffd8;
        p.water[i] = Short.MIN_VALUE;
        lock[i] = 2;
      }
    p.ramps.add(new MapPlan.Ramp(mx, mz, nx, nz, width, L, hHigh, hLow, main));
  }

  // --------------------------------------------------------------------- relief

  void relief() {
    Noise nm = new Noise(seed * 5 + 17);
    double sc = Math.sqrt(s);
    // Distance from tier edges, locked cells and non-land.
    int[] dist = Grid.distance(W, W, i -> {
      if (!land(i) || lock[i] != 0) return true;
      int x = i % W, z = i / W;
      if (x == 0 || z == 0 || x == W - 1 || z == W - 1) return true;
      int c = code[i];
      return code[i - 1] != c || code[i + 1] != c || code[i - W] != c || code[i + W] != c;
    });
    boolean flatTerrain = terrain == Terrain.CITY;
    double[] micro = flatTerrain ? null : field((x, z) -> nm.fbm(x, z, 38 * sc, 3));
    for (int z = 0; z < W; z++)
      for (int x = 0; x < W; x++) {
        int i = idx(x, z);
        // Only cells at distance 12 or more are considered. Cells closer than 18 end up unchanged,
        // and the rest move by at most one block.
        if (!land(i) || flatTerrain || dist[i] < 12) continue;
        double v = micro[i] * 1.6;
        int m = (int) StrictMath.round(v);
        m = Math.max(-1, Math.min(1, m));
        if (dist[i] < 21 && m != 0) m = Math.max(-1, Math.min(1, m)) * (dist[i] >= 18 ? 1 : 0);
        p.height[i] = (short) (p.height[i] + m);
      }
    // Raised ledges (+2 or +3) on high noise patches far from edges.
    boolean ledges = terrain == Terrain.HIGHLANDS || terrain == Terrain.CANYON
        || terrain == Terrain.DESERT || terrain == Terrain.MIXED;
    if (ledges) {
      double[] lf = field((x, z) -> nm.fbm(x + 500, z - 300, 18 * sc, 2));
      double q = quantile(lf, 0.95, i -> true);
      for (int i = 0; i < N; i++) {
        if (!land(i) || lock[i] != 0 || dist[i] < 27 || lf[i] <= q) continue;
        p.height[i] = (short) (p.height[i] + ((lf[i] > q + 0.05) ? 3 : 2));
        p.flags[i] |= MapPlan.F_LEDGE;
      }
    }
  }

  // ------------------------------------------------------------------ derive

  void derived() {
    for (int z = 0; z < W; z++)
      for (int x = 0; x < W; x++) {
        int i = idx(x, z);
        int f = p.flags[i];
        // Cliff flags are cleared first, so derived() can run again after every edit without stale
        // flags.
        p.flags[i] = f & ~(MapPlan.F_CLIFF | MapPlan.F_CLIFF_DAMAGE);
        int h = floorOf(i);
        if (h == Short.MIN_VALUE) { p.drop[i] = 0; continue; }
        int best = 0;
        // drop is the largest fall from this cell's floor to any of its 4 neighbours, with a void
        // neighbour counting as 127. Dry cells get a cliff flag at drops of 2 or more and the
        // damage flag at 3 or more.
        for (int k = 0; k < 4; k++) {
          int xx = x + Nav.DX[k], zz = z + Nav.DZ[k];
          if (!in(xx, zz)) continue;
          int hn = floorOf(idx(xx, zz));
          int d = hn == Short.MIN_VALUE ? 127 : h - hn;
          best = Math.max(best, d);
        }
        p.drop[i] = (byte) Math.min(127, best);
        if (best >= 2 && (f & MapPlan.F_WATER) == 0) p.flags[i] |= MapPlan.F_CLIFF;
        if (best >= 3 && (f & MapPlan.F_WATER) == 0) p.flags[i] |= MapPlan.F_CLIFF_DAMAGE;
      }
  }

  /**
   * Floor used for drops: the water surface where one is set, MIN_VALUE for void, otherwise the
   * ground height.
   */
  int floorOf(int i) {
    if ((p.flags[i] & MapPlan.F_VOID) != 0) return Short.MIN_VALUE;
    if (p.water[i] != Short.MIN_VALUE) return p.water[i];
    return p.height[i];
  }

  /** Navigable water: connected, deep enough for ships, big enough, wide enough. */
  void navigable() {
    // Ship draft is the ship vehicle's climb value. Qualifying cells are unfrozen, non-lava water
    // at least that deep, and every adjacent pair of them shares a label.
    int draft = o.vehicles.get(VehicleClass.SHIP).climb();
    int[] count = new int[1];
    int[] lab = Grid.label(W, W,
        i -> (p.flags[i] & MapPlan.F_WATER) != 0 && (p.flags[i] & (MapPlan.F_ICE | MapPlan.F_LAVA)) == 0
            && p.water[i] - p.height[i] >= draft,
        (a, b) -> true, count);
    int[] size = Grid.sizes(lab, count[0]);
    int[] core = Grid.distance(W, W, i -> lab[i] < 0);
    int[] maxCore = new int[count[0]];
    for (int i = 0; i < N; i++)
      if (lab[i] >= 0) maxCore[lab[i]] = Math.max(maxCore[lab[i]], core[i]);
    for (int i = 0; i < N; i++) {
      p.flags[i] &= ~MapPlan.F_NAVIGABLE;
      // A water body is navigable only with at least 600 cells and a core distance of 18 or more
      // from its edge, so narrow rivers do not count.
      if (lab[i] < 0 || size[lab[i]] < 600 || maxCore[lab[i]] < 18) continue;
      p.flags[i] |= MapPlan.F_NAVIGABLE;
    }
  }

  // ------------------------------------------------------------------ drivers

  Bridge.Style styleFor(Bridge.Over over) {
    // An explicit style in the options wins. Otherwise void gaps get sky bridges, canyons steel,
    // and the rest wood or stone by terrain.
    return switch (o.bridges) {
      case WOOD -> Bridge.Style.WOOD;
      case STONE -> Bridge.Style.STONE;
      case STEEL -> Bridge.Style.STEEL;
      default -> {
        if (over == Bridge.Over.VOID) yield Bridge.Style.SKY;
        if (over == Bridge.Over.CANYON) yield Bridge.Style.STEEL;
        yield switch (terrain) {
          case JUNGLE, VILLAGES, SNOW, SWAMP -> Bridge.Style.WOOD;
          default -> Bridge.Style.STONE;
        };
      }
    };
  }

  // ----------------------------------------------------------------- build

  static final boolean PROFILE = Boolean.getBoolean("rkd.mapgen.profile");
  long tick = System.nanoTime();

  void lap(String what) {
    if (!PROFILE) return;
    long now = System.nanoTime();
    System.out.printf(Locale.ROOT, "  %-14s %6.1f ms%n", what, (now - tick) / 1e6);
    tick = now;
  }

  MapPlan build() {
    // layoutStarts must come first: baseField, islandsMask and the river all read the placed
    // expansions.
    layoutStarts();
    lap("layout");
    baseField();
    // River carving runs before sculptPads, so the pads later overwrite the bank and gorge where
    // they overlap.
    riversAndCanyons();
    lap("field+rivers");
    sculptPads();
    cleanup();
    heights();
    lap("pads+heights");
    // Ramps need final tier heights, and relief must follow them so that the distance field sees
    // ramp locks.
    ramps();
    lap("ramps");
    relief();
    navigable();
    derived();
    lap("relief");

    // Settlement and population work on this Designer's shared grids. derived() is rerun after
    // each step that edits heights, so drop and cliff data stay current.
    Settlements st = new Settlements(this);
    Populate pop = new Populate(this, st);
    pop.zones();
    if (terrain == Terrain.CITY) {
      st.city();
      derived();
      st.cityBridges(new RoadPlanner(this));
      st.cityLots();
      st.quays();
    }
    // Village count depends on terrain and map size. Example: the VILLAGES terrain gets 2 from
    // W=640 up, otherwise 1.
    int villages = switch (terrain) {
      case CONTINENTAL, JUNGLE, SNOW, SWAMP -> W >= 768 ? 1 : 0;
      case MIXED -> 1;
      case VILLAGES -> W >= 640 ? 2 : 1;
      default -> 0;
    };
    if (villages > 0) st.villages(villages);
    st.neutral();
    pop.tunnels();
    lap("settle+tunnel");
    derived();
    RoadPlanner rp = new RoadPlanner(this);
    // Bridges along the island legs first, then roads.
    layLegBridges(rp);
    if (terrain != Terrain.CITY) pop.roads(rp);
    derived();
    repairConnectivity(rp);
    lap("roads");
    derived();
    navigable();
    pop.resources();
    derived();
    pop.forests();
    pop.events();
    pop.surfaces();
    lap("populate");

    derived();
    for (Structure s : p.structures) if (s.type.capturable) s.computeAccents(p);
    p.metrics = Validator.validate(p, rb);
    lap("validate");
    // If validation failed on ground connectivity, widen every bridge and
    // validate again.
    if (!p.metrics.valid && needsWideBridges()) {
      upgradeBridges(rp);
      derived();
      p.metrics = Validator.validate(p, rb);
    }
    return p;
  }

  boolean needsWideBridges() {
    if (p.bridges.isEmpty()) return false;
    for (VehicleClass c : VehicleClass.values())
      if (c.ground && Boolean.FALSE.equals(p.metrics.connected.get(c)))
        return true;
    return false;
  }

  /** Rebuilds every bridge 5 wide over the same footprint (sky bridges stay sky). */
  void upgradeBridges(RoadPlanner rp) {
    List<Bridge> old = new ArrayList<>(p.bridges);
    p.bridges.clear();
    for (Bridge b : old) {
      p.features.remove(b);
      // Void bridges keep the sky style, and all others become WIDE. Every rebuilt bridge is 5
      // wide over its old span.
      Bridge.Style style = b.over == Bridge.Over.VOID ? Bridge.Style.SKY : Bridge.Style.WIDE;
      int deck = b.deckY;
      // Thin wide decks over navigable water get one block of headroom.
      if (style == Bridge.Style.WIDE && b.navigableBelow && b.thickness < 2) deck++;
      Bridge nb = new Bridge(b.id, style, b.over, b.alongX, b.c, b.s0, b.s1,
          b.approach + (deck - b.deckY) * 2, deck, 5, b.navigableBelow);
      p.bridges.add(nb);
      p.features.add(nb);
      // The new bridge replaces the old one in both the bridge list and the feature list, and its
      // terrain is applied again.
      rp.applyBridgeTerrain(nb);
    }
  }

  /**
   * Dry corridors over the sea from each natural to its two nearest
   * contested expansions, in every sector, leaving a channel mid-way.
   */
  void causeways() {
    List<MapPlan.Expansion> neutral = new ArrayList<>();
    for (MapPlan.Expansion e : p.expansions) if (e.kind() == MapPlan.ExpansionKind.CONTESTED) neutral.add(e);
    // For each canonical natural, the two nearest contested expansions are found. The neutral list
    // is re-sorted in place each time.
    for (int[] nat : canonNaturals) {
      neutral.sort((a, b) -> Double.compare(StrictMath.hypot(a.x() - nat[0], a.z() - nat[1]),
          StrictMath.hypot(b.x() - nat[0], b.z() - nat[1])));
      for (int j = 0; j < Math.min(2, neutral.size()); j++) {
        MapPlan.Expansion e = neutral.get(j);
        for (int k = 0; k < sym.n; k++) {
          int[] a = img(k, nat[0], nat[1]);
          double[] b = k == 0 ? new double[] {e.x(), e.z()} : null;
          if (k > 0) {
            int[] q = img(k, e.x(), e.z());
            b = new double[] {q[0], q[1]};
          }
          double len = StrictMath.hypot(b[0] - a[0], b[1] - a[1]);
          // A 5-radius brush turns unlocked sea into tier-1 land along the line, except within 6
          // cells of the midpoint, where the sea stays as a channel.
          for (double t = 0; t <= len; t++) {
            double fx = a[0] + (b[0] - a[0]) * t / len, fz = a[1] + (b[1] - a[1]) * t / len;
            boolean channel = Math.abs(t - len / 2) < 6;
            disc(fx, fz, 5, (i, x, z, d) -> {
              if (lock[i] != 0) return;
              if (channel && code[i] == SEA) return;
              if (code[i] == SEA && !channel) code[i] = 1;
            });
          }
        }
      }
    }
  }

  /**
   * Connects unreachable starts by a main road from their natural to the
   * nearest reached natural; falls back to heavy walkers when wheels stall.
   */
  void repairConnectivity(RoadPlanner rp) {
    // Island maps without land bridges are expected to be cut apart, so nothing is repaired.
    if (terrain == Terrain.ISLANDS && !o.landBridges) return;
    VehicleClass cls = VehicleClass.WHEELED;
    int last = Integer.MAX_VALUE;
    for (int round = 0; round < 8; round++) {
      Nav nav = new Nav(p, cls);
      MapPlan.Start s0 = p.starts.get(0);
      // Start 0 is the source. Each start counts as reached if its nearest passable cell within
      // max(4, rb/2) has a finite distance.
      int src = nav.nearestOk(s0.x(), s0.z(), Math.max(4, rb / 2));
      if (src < 0) return;
      int[] dist = nav.distances(src);
      List<MapPlan.Start> lost = new ArrayList<>(), reached = new ArrayList<>();
      for (MapPlan.Start s : p.starts) {
        int t = nav.nearestOk(s.x(), s.z(), Math.max(4, rb / 2));
        if (t < 0 || dist[t] == Integer.MAX_VALUE) lost.add(s);
        else reached.add(s);
      }
      // When nothing is lost, or a round failed to reduce the lost count, wheeled vehicles give
      // way to heavy walkers once. A second stall ends the repair.
      if (lost.isEmpty() || lost.size() >= last) {
        if (cls == VehicleClass.WALKER_HEAVY) return;
        cls = VehicleClass.WALKER_HEAVY;
        last = Integer.MAX_VALUE;
        continue;
      }
      last = lost.size();
      // Road from the lost natural to the nearest reachable one.
      MapPlan.Expansion nb = naturalOf(lost.get(0)), na = null;
      double bd = Double.MAX_VALUE;
      for (MapPlan.Start s : reached) {
        MapPlan.Expansion n = naturalOf(s);
        double dd = StrictMath.hypot(n.x() - nb.x(), n.z() - nb.z());
        if (dd < bd) { bd = dd; na = n; }
      }
      if (na == null) return;
      rp.refresh();
      rp.road(na.x(), na.z(), nb.x(), nb.z(), MapPlan.RoadClass.MAIN, 5);
      derived();
    }
  }

  /** Walks every straight island leg and bridges each gap it crosses. */
  void layLegBridges(RoadPlanner rp) {
    for (int[] l : legs) {
      int dx = Integer.signum(l[2] - l[0]), dz = Integer.signum(l[3] - l[1]);
      // Only axis-aligned legs are walked, since the direction index covers +x, -x, +z and -z
      // alone.
      if (dx != 0 && dz != 0) continue;
      int dir = dx > 0 ? 0 : dx < 0 ? 1 : dz > 0 ? 2 : 3;
      int x = l[0], z = l[1];
      int len = Math.abs(l[2] - l[0]) + Math.abs(l[3] - l[1]);
      for (int k = 0; k < len; k++) {
        int nx = x + dx, nz = z + dz;
        if (!in(nx, nz)) break;
        int u = idx(x, z), v = idx(nx, nz);
        RoadPlanner.Jump j;
        // From a dry cell with a walk height, whose next cell is a gap the planner can jump, a
        // bridge is placed. The walk resumes at the landing cell, skipping the gap cells in the
        // count.
        if (rp.walk[u] != Short.MIN_VALUE && (p.flags[u] & MapPlan.F_WATER) == 0
            && rp.gapType(v, rp.walk[u]) != null
            && (j = rp.jump(u, dir)) != null) {
          rp.placeBridge(j);
          x = j.w() % W;
          z = j.w() / W;
          k += j.gap();
        } else {
          x = nx;
          z = nz;
        }
      }
    }
    // Refreshes the planner after all the leg bridges are in place, before the roads are planned.
    rp.refresh();
  }
}
