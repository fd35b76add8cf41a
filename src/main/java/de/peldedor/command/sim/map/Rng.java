package de.peldedor.command.sim.map;

/**
 * Deterministischer, portabler Zufallsgenerator (SplitMix64).
 *
 * <p>Zusaetzlich gibt es zustandslose Hashes ({@link #hash(long, long, long)}),
 * mit denen sich Kartenzellen unabhaengig von der Generationsreihenfolge
 * fuellen lassen.
 */
public final class Rng {

    /** Avalanche-Hash (SplitMix64-Finalizer). */
    public static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /**
     * Mischt zwei Koordinaten unter einem Seed auf einen einzelnen Wert.
     */
    public static long hash(long seed, long a, long b) {
        return mix(seed ^ mix(a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL));
    }

    /** Hash als Wert in {@code [0, 1)}. */
    public static double hash01(long seed, long a, long b) {
        // The upper 53 bits fill a double mantissa exactly, so the result is always below 1.0.
        return (hash(seed, a, b) >>> 11) * (1.0 / (1L << 53));
    }

    private long state;

    public Rng(long seed) {
        this.state = seed;
    }

    public long nextLong() {
        // Advances by a fixed odd constant, so the output depends only on the seed and the call
        // count.
        state += 0x9E3779B97F4A7C15L;
        return mix(state);
    }

    /** Ganze Zahl in {@code [0, bound)}. */
    public int nextInt(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("bound " + bound);
        return (int) Long.remainderUnsigned(nextLong(), bound);
    }

    /** Ganze Zahl in {@code [lo, hi]} (beide einschliesslich). */
    public int range(int lo, int hiInclusive) {
        // Requires hiInclusive >= lo; otherwise the bound is not positive and nextInt throws.
        return lo + nextInt(hiInclusive - lo + 1);
    }

    /** Reelle Zahl in {@code [0, 1)}. */
    public double nextDouble() {
        return (nextLong() >>> 11) * (1.0 / (1L << 53));
    }

    /** Reelle Zahl in {@code [lo, hi)}. */
    public double range(double lo, double hi) {
        return lo + (hi - lo) * nextDouble();
    }

    /** {@code true} mit Wahrscheinlichkeit {@code p}. */
    public boolean chance(double p) {
        return nextDouble() < p;
    }

    /** Abgeleiteter, unabhaengiger Strom. */
    public Rng fork(long salt) {
        // Reads the state without advancing it: the same salt at the same point yields the same
        // stream.
        return new Rng(mix(state ^ mix(salt)));
    }
}
