package de.peldedor.command.sim.battle;

import java.util.Locale;

/**
 * The four base structure types. Sizes are in blocks; stats are
 * balance constants of the RTS layer.
 */
public enum BuildingType {
    //        name       size  h   hp   cost  income
    HQ        (9, 8, 1500,   0,  5),
    /**
     * A cost of 0 for HQ goes with buildable() being false. Income 0 means the building yields no
     * ore.
     */
    BARRACKS  (7, 6,  600, 150,  0),
    WORKSHOP  (9, 6,  800, 250,  0),
    MINE      (5, 5,  400, 100, 10);

    /**
     * Odd sizes keep a centre block. half() is 4 for size 9, so centre ±4 covers all 9 blocks.
     */
    public final int size;       // footprint edge
    public final int height;
    public final int maxHp;
    public final int cost;
    public final int income;

    BuildingType(int size, int height, int maxHp, int cost, int income) {
        this.size = size;
        this.height = height;
        this.maxHp = maxHp;
        this.cost = cost;
        this.income = income;
    }

    /** Half footprint in blocks. */
    public int half() { return size / 2; }

    public boolean buildable() { return this != HQ; }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    /**
     * Out-of-range ordinals clamp to the first or last constant instead of throwing.
     */
    public static BuildingType of(int ordinal) {
        BuildingType[] v = BuildingType.values();
        return v[Math.max(0, Math.min(v.length - 1, ordinal))];
    }
}
