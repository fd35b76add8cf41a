// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource (backed by java.util.Random).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return new Impl(new Random()); }            // create
    static RandomSource m_216335_(long seed) { return new Impl(new Random(seed)); } // create(seed)
    static RandomSource m_216343_() { return new Impl(new Random()); }            // createThreadSafe
    static RandomSource m_216337_() { return new Impl(new Random()); }            // createNewThreadLocalInstance

    RandomSource m_213769_();             // fork
    void m_188584_(long seed);            // setSeed
    int m_188502_();                      // nextInt
    int m_188503_(int bound);             // nextInt(bound)
    long m_188505_();                     // nextLong
    boolean m_188499_();                  // nextBoolean
    float m_188501_();                    // nextFloat
    double m_188500_();                   // nextDouble
    double m_188583_();                   // nextGaussian

    default int m_216339_(int lo, int hi) { return m_188503_(hi - lo + 1) + lo; }  // nextIntBetweenInclusive
    default int m_216332_(int lo, int hi) {                                        // nextInt(lo, hi)
        if (lo >= hi) throw new IllegalArgumentException("bound - origin is non positive");
        return lo + m_188503_(hi - lo);
    }
    default double m_216328_(double mid, double spread) { return mid + spread * (m_188500_() - m_188500_()); }  // triangle
    default void m_190110_(int n) { for (int i = 0; i < n; i++) m_188502_(); }  // consumeCount

    final class Impl implements RandomSource {
        private final Random random;
        Impl(Random random) { this.random = random; }
        @Override public RandomSource m_213769_() { return new Impl(new Random(random.nextLong())); }
        @Override public void m_188584_(long seed) { random.setSeed(seed); }
        @Override public int m_188502_() { return random.nextInt(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
