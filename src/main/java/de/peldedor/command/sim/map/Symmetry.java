package de.peldedor.command.sim.map;

/**
 * Spatial symmetry of a generated map around its centre.
 *
 * <ul>
 *   <li>{@link Kind#ROTATION} — N-fold rotational symmetry about the centre, where N is the number
 *       of teams. Generation is done in one <em>canonical sector</em> — a slice of angular width
 *       {@code 2π/N} — and rotated into the others. 2 teams is rotation by π — a <em>point</em>
 *       reflection.</li>
 *   <li>{@link Kind#MIRROR2} — mirror left↔right about x=cx (2 teams).</li>
 *   <li>{@link Kind#MIRROR4} — mirror about both x=cx and z=cz (4 teams).</li>
 * </ul>
 *
 * <p>{@link #field} turns a raw per-column field into one that satisfies the symmetries, smoothly:
 * the value near a mirror line (x=cx / z=cz) or at an angular sector seam is blended toward the
 * other side's value over a narrow band.
 */
public final class Symmetry {

    public enum Kind {
        ROTATION, MIRROR2, MIRROR4
    }

    /** A scalar field the smoothing folds. */
    public interface Field {
        double at(double x, double z);
    }

    public final Kind kind;
    /** Order of symmetry for {@link Kind#ROTATION}: one canonical sector per team. */
    public final int n;
    public final double cx, cz;      // centre of symmetry
    public final double theta0;      // angle (from +x) of the canonical sector's centre line
    public final double alpha;       // angular width of the (rotational) canonical sector = 2π/n
    public final double band;        // blend band width in world units around mirror / sector lines

    public Symmetry(Kind kind, int n, int size, double theta0, double band) {
        this.kind = kind;
        this.n = n;
        // The centre sits halfway between cells, e.g. size 64 gives cx = 31.5, so column 31
        // mirrors onto 32 and every integer column has an integer partner.
        this.cx = (size - 1) / 2.0;
        this.cz = (size - 1) / 2.0;
        this.theta0 = theta0;
        // Example: n = 3 gives alpha ≈ 2.094 rad (120°).
        this.alpha = 2.0 * Math.PI / n;
        this.band = band;
    }

    /** Pick the symmetry for a map configuration. */
    public static Symmetry forOptions(MapOptions o) {
        MapOptions.Layout lay = o.effectiveLayout();
        // The blend band grows with the map, e.g. size 140 gives a band of 10 world units.
        double band = o.size / 14.0;
        if (lay == MapOptions.Layout.MIRROR) {
            // Any team count other than 2 gets the four-way mirror with n fixed at 4.
            return (o.teams == 2)
                    ? new Symmetry(Kind.MIRROR2, 2, o.size, Math.PI, band)
                    : new Symmetry(Kind.MIRROR4, 4, o.size, 5.0 * Math.PI / 4.0, band);
        }
        if (lay == MapOptions.Layout.RING) {
            // canonical sector centred on 3π/2
            return new Symmetry(Kind.ROTATION, o.teams, o.size, 3.0 * Math.PI / 2.0, band);
        }
        // Layouts other than MIRROR and RING fall back to rotation with the canonical sector
        // centred on 5π/4.
        return new Symmetry(Kind.ROTATION, o.teams, o.size, 5.0 * Math.PI / 4.0, band);
    }

    /**
     * The image of world point {@code (x,z)} under symmetry {@code k}: a rotation for
     * {@link Kind#ROTATION}, a reflection (or identity) for the mirror kinds.
     */
    public double[] image(int k, double x, double z) {
        double dx = x - cx, dz = z - cz;
        switch (kind) {
            case MIRROR2:                              // k==0 is the identity, otherwise mirror in x
                return (k == 0) ? new double[]{x, z} : new double[]{cx - dx, z};
            case MIRROR4:
                switch (k & 3) {
                    case 0: return new double[]{x, z};
                    case 1: return new double[]{cx - dx, z};
                    case 2: return new double[]{cx - dx, cz - dz};
                    default: return new double[]{x, cz - dz};
                }
            default: {
                double[] r = rotate(k, dx, dz);
                return new double[]{cx + r[0], cz + r[1]};
            }
        }
    }

    /**
     * This team's direction from the centre, as an angle: the image of the {@link #theta0} ray under
     * symmetry {@code k}.
     */
    public double teamAngle(int k) {
        // The 100-unit length is arbitrary: any positive distance along the ray gives the same
        // angle.
        double[] p = image(k, cx + StrictMath.cos(theta0) * 100.0, cz + StrictMath.sin(theta0) * 100.0);
        return StrictMath.atan2(p[1] - cz, p[0] - cx);
    }

    /** Apply the rotation part of symmetry {@code k} (exact for n=2/4, generic otherwise). */
    private double[] rotate(int k, double dx, double dz) {
        // Java's % keeps the sign of the dividend, so the extra +n is needed, e.g. k = -1, n = 4
        // gives 3.
        k = ((k % n) + n) % n;                         // normalise into 0..n-1
        if (k == 0) return new double[]{dx, dz};
        // Exact sign swaps keep mirrored cells bit-identical, which cos/sin of π would not.
        if (n == 2) return new double[]{-dx, -dz};     // rot by π == point reflection
        if (n == 4) switch (k) {                       // exact quarter turns
            case 1: return new double[]{-dz, dx};      // rot by +π/2
            case 2: return new double[]{-dx, -dz};     // rot by π
            default: return new double[]{dz, -dx};     // rot by -π/2
        }
        // StrictMath returns the same bits on every JVM, so a given seed builds the same map
        // everywhere.
        double a = k * alpha, c = StrictMath.cos(a), s = StrictMath.sin(a);
        return new double[]{dx * c - dz * s, dx * s + dz * c};
    }

    /** Sector index of a world point (0..n-1 for rotation; 0..1 / 0..3 for the mirror kinds). */
    public int sector(double x, double z) {
        double dx = x - cx, dz = z - cz;
        switch (kind) {
            // Points on the line itself (dx == 0) belong to sector 0, the canonical side.
            case MIRROR2: return dx <= 0 ? 0 : 1;
            case MIRROR4:
                if (dx <= 0 && dz <= 0) return 0;
                if (dx > 0 && dz <= 0) return 1;
                if (dx > 0) return 2;
                return 3;
            default: {
                // Shifting by alpha/2 makes sector 0 span theta0 ± alpha/2, starting at local
                // angle 0.
                double local = wrap(StrictMath.atan2(dz, dx) - theta0 + alpha / 2.0);
                // Rounding can give local/alpha == n just below 2π, so the index is clamped to
                // n-1.
                return Math.min((int) (local / alpha), n - 1);
            }
        }
    }

    /** The canonical-sector image of {@code (x,z)}. */
    public double[] toCanonical(double x, double z) {
        int s = sector(x, z);
        return inverse(s, x, z);
    }

    /** Undo symmetry {@code k} on {@code (x,z)}. */
    public double[] inverse(int k, double x, double z) {
        if (kind == Kind.ROTATION) {
            double[] r = rotate(-k, x - cx, z - cz);
            return new double[]{cx + r[0], cz + r[1]};
        }
        // All four MIRROR4 images, including the point reflection for k = 2, undo themselves.
        return image(k, x, z);                        // reflections are involutions: inverse == image
    }

    /**
     * A symmetric view of {@code raw}: values are read from the canonical side and blended with the
     * other side near mirror lines or sector seams.
     */
    public double field(double x, double z, Field raw) {
        switch (kind) {
            case MIRROR2: return foldX(x, z, raw);
            // The z-fold wraps both x reads, so the result is symmetric about both lines at once.
            case MIRROR4: return foldX(x, z, (px, pz) -> foldZ(px, pz, raw));
            default: return rotational(x, z, raw);
        }
    }

    /**
     * Read {@code raw} at the mirror point {@code (cx-|dx|, z)}; within {@link #band} of the mirror
     * line blend it with {@code raw(cx+|dx|, z)}, equally weighted at the line itself.
     */
    private double foldX(double x, double z, Field raw) {
        double dx = StrictMath.abs(x - cx);
        double folded = raw.at(cx - dx, z);           // value on the canonical (mirror) side
        // At or beyond the band the far side has zero weight, which matches the smooth() endpoint,
        // so there is no step.
        if (dx >= band) return folded;                // far from the line: keep the canonical value
        // Equal weights at dx = 0 give the same value from either side, so the field is continuous
        // across the line.
        double w = 0.5 + 0.5 * smooth(dx / band);     // 0.5 at the line -> 1 at the band edge
        return w * folded + (1.0 - w) * raw.at(cx + dx, z);
    }

    /** Same as {@link #foldX} but about the z mirror line. */
    private double foldZ(double x, double z, Field raw) {
        double dz = StrictMath.abs(z - cz);
        double folded = raw.at(x, cz - dz);
        if (dz >= band) return folded;
        double w = 0.5 + 0.5 * smooth(dz / band);
        return w * folded + (1.0 - w) * raw.at(x, cz + dz);
    }

    /**
     * Rotational symmetry: the point is rotated into the canonical sector and, near a sector seam,
     * blended with the value rotated from the neighbouring sector.
     */
    private double rotational(double x, double z, Field raw) {
        double dx = x - cx, dz = z - cz;
        double rho = StrictMath.sqrt(dx * dx + dz * dz);
        double local = wrap(StrictMath.atan2(dz, dx) - theta0 + alpha / 2.0);
        int s = Math.min((int) (local / alpha), n - 1);
        double w = local - s * alpha;                 // angle inside its own sector, 0..alpha

        double[] cq = rotate(-s, dx, dz);
        double v0 = raw.at(cx + cq[0], cz + cq[1]);

        // band/rho turns the world-unit band into an angle, so the seam blend keeps a constant
        // width. Example: band 10 at rho 40 gives 0.25 rad. The alpha/2 cap keeps the low and high
        // bands from overlapping. Near the centre the division is skipped.
        double span = rho < 1e-6 ? alpha : Math.min(alpha / 2.0, band / rho);
        if (w < span) {                               // near the seam at the sector's LOW edge
            double t = 0.5 + 0.5 * smooth(w / span);
            // For s = 0 this is rotate(1), which rotate() normalises to the last sector.
            double[] cn = rotate(-(s - 1), dx, dz);
            return t * v0 + (1.0 - t) * raw.at(cx + cn[0], cz + cn[1]);
        }
        if (alpha - w < span) {                       // ... or at the seam on the high edge
            double t = 0.5 + 0.5 * smooth((alpha - w) / span);
            double[] cn = rotate(-(s + 1), dx, dz);
            return t * v0 + (1.0 - t) * raw.at(cx + cn[0], cz + cn[1]);
        }
        return v0;
    }

    //  ---- helpers ----

    private static double smooth(double t) {
        // Clamped so callers may pass ratios outside 0..1.
        t = Math.max(0, Math.min(1, t));
        // Smoothstep 3t² − 2t³ has zero slope at both ends, so blends join without a crease.
        return t * t * (3.0 - 2.0 * t);
    }

    private static double wrap(double a) {
        final double TWO_PI = Math.PI * 2.0;
        // % leaves negative angles negative, so they are shifted into 0..2π.
        a %= TWO_PI;
        return a < 0 ? a + TWO_PI : a;
    }
}
