package de.peldedor.command.sim.map;

/**
 * Deterministic seeded Perlin-style gradient noise with fBm and ridged variants. The permutation
 * is built from the seed with {@link Rng}; {@link StrictMath} keeps results reproducible.
 */
public final class Noise {
    private final long seed;
    private final int[] perm = new int[512];

    /** 16 unit gradient vectors evenly spaced on the circle. */
    private static final double[] GX = new double[16], GZ = new double[16];
    static {
        for (int i = 0; i < 16; i++) {
            double a = i * (2 * StrictMath.PI / 16);
            GX[i] = StrictMath.cos(a);
            GZ[i] = StrictMath.sin(a);
        }
    }

    public Noise(long seed) {
        this.seed = seed;
        Rng r = new Rng(seed);
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) p[i] = i;
        for (int i = 255; i > 0; i--) {             // Fisher–Yates shuffle with the seeded Rng
            int j = r.nextInt(i + 1);
            int t = p[i]; p[i] = p[j]; p[j] = t;
        }
        for (int i = 0; i < 512; i++) perm[i] = p[i & 255];
    }

    public long seed() { return seed; }

    private static double fade(double t) { return t * t * t * (t * (t * 6 - 15) + 10); }

    private double grad(int ix, int iz, double dx, double dz) {
        int h = perm[perm[ix & 255] + (iz & 255)] & 15;
        return GX[h] * dx + GZ[h] * dz;
    }

    /** Single-octave Perlin, roughly {@code [-1, 1]}. */
    public double sample(double x, double z) {
        int ix = (int) StrictMath.floor(x), iz = (int) StrictMath.floor(z);
        double fx = x - ix, fz = z - iz;
        double u = fade(fx), v = fade(fz);
        double a = grad(ix, iz, fx, fz);
        double b = grad(ix + 1, iz, fx - 1, fz);
        double c = grad(ix, iz + 1, fx, fz - 1);
        double d = grad(ix + 1, iz + 1, fx - 1, fz - 1);
        double ab = a + u * (b - a), cd = c + u * (d - c);
        return (ab + v * (cd - ab)) * 1.41;         // scaling to ~[-1,1]
    }

    /** fBm: {@code scale} — wavelength of the first octave; output normalized by total amplitude. */
    public double fbm(double x, double z, double scale, int octaves) {
        double sum = 0, amp = 1, norm = 0, f = 1 / scale;
        for (int o = 0; o < octaves; o++) {
            sum += amp * sample(x * f + o * 31.7, z * f - o * 17.3);   // offset, so that octaves do not align at (0,0)
            norm += amp; amp *= 0.5; f *= 2;
        }
        return sum / norm;
    }

    /** Ridged fBm, roughly [0,1]. */
    public double ridged(double x, double z, double scale, int octaves) {
        double sum = 0, amp = 1, norm = 0, f = 1 / scale;
        for (int o = 0; o < octaves; o++) {
            double n = 1 - StrictMath.abs(sample(x * f + o * 11.1, z * f + o * 7.7));
            sum += amp * n * n;
            norm += amp; amp *= 0.5; f *= 2;
        }
        return sum / norm;
    }
}
