// Stand-in for Minecraft 1.20.1's net.minecraft.util.RandomSource (backed by java.util.Random).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Unlike Minecraft, there is no seeded create, setSeed or fork, so results cannot be replayed.
     */
    static RandomSource m_216327_() { return new Impl(new Random()); }            // create

    int m_188503_(int bound);             // nextInt(bound)
    long m_188505_();                     // nextLong
    float m_188501_();                    // nextFloat
    double m_188500_();                   // nextDouble
    double m_188583_();                   // nextGaussian

    final class Impl implements RandomSource {
        private final Random random;
        Impl(Random random) { this.random = random; }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
