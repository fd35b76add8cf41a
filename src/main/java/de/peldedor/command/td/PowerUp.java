/*
 * Upgrades that can be bought, each with an effect per level, a level cap, a base price and a
 * price growth factor. The price grows geometrically with the level, and id and byId convert
 * between a constant and its lower-case name.
 */
package de.peldedor.command.td;

import java.util.Locale;

/**
 * Kaufbare Upgrades, jedes mit fester Stufenobergrenze.
 */
public enum PowerUp {
    SHARPNESS(0.04, 25, 60, 1.18),
    TEMPO(0.03, 20, 70, 1.20),
    GOLDFINGER(0.03, 20, 100, 1.22),
    BUILDER(0.03, 10, 120, 1.30),
    RANGE(0.02, 10, 80, 1.30),
    CRIT(0.015, 20, 90, 1.20),
    FROST(0.03, 10, 80, 1.25),
    CHAIN(1.0, 5, 200, 1.60),
    SPLASH(0.06, 10, 120, 1.30),
    SHRED(0.10, 10, 150, 1.35),
    COMPOUND(0.005, 10, 150, 1.35),
    LIFESPRING(1.0, 5, 250, 1.80);

    public final double perLevel;
    public final int max;
    public final int base;
    public final double growth;

    PowerUp(double perLevel, int max, int base, double growth) {
        this.perLevel = perLevel;
        this.max = max;
        this.base = base;
        this.growth = growth;
    }

    /** Preis der Stufe {@code level} (Stufe 1 kostet den Basispreis) — in 5er-Schritten. */
    public int price(int level) {
        double p = base * Math.pow(growth, level - 1);
        // Rounds to the nearest multiple of 5: for SHARPNESS level 2, 60 × 1.18 = 70.8, and 70.8 /
        // 5 = 14.16, which rounds to 14 and gives a price of 70.
        return (int) (Math.round(p / 5.0) * 5L);
    }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    public static PowerUp byId(String s) { return valueOf(s.toUpperCase(Locale.ROOT)); }
}
