/*
 * Defines the four trainable unit kinds and their fixed stats; a BuildingState queue accepts a
 * kind only when its producer matches that building's type, then trains it over trainSeconds.
 */
package de.peldedor.command.sim.battle;

import java.util.Locale;

/** The RTS unit classes and their default stats. */
public enum UnitKind {
    //          name     hp  dmg   speed  range  sight  cost  train producer factor
    SOLDIER (28, 5, 0.32,  0,  16, 30, 8, BuildingType.BARRACKS, 2),
    ARCHER  (20, 4, 0.30, 15, 20, 40, 10, BuildingType.BARRACKS, 1),
    SCOUT   (16, 3, 0.44,  0,  26, 25, 6, BuildingType.BARRACKS, 1),
    GOLEM   (100, 12, 0.24, 0, 14, 120, 20, BuildingType.WORKSHOP, 4);

    public final int hp;
    public final int damage;
    public final double speed;
    public final int range;      // 0 = melee
    public final int sight;
    public final int cost;       // ore
    /**
     * BuildingState needs trainSeconds * 20000 progress at 1000 per normal-speed tick, so
     * SOLDIER's 8 seconds take 160 ticks.
     */
    public final int trainSeconds;
    public final int buildingFactor; // damage multiplier vs buildings
    public final BuildingType producer;

    UnitKind(int hp, int damage, double speed, int range, int sight,
             int cost, int trainSeconds, BuildingType producer, int buildingFactor) {
        this.hp = hp;
        this.damage = damage;
        this.speed = speed;
        this.range = range;
        this.sight = sight;
        this.cost = cost;
        this.trainSeconds = trainSeconds;
        this.producer = producer;
        this.buildingFactor = buildingFactor;
    }

    /**
     * Only ARCHER has a nonzero range, so the other three kinds count as melee.
     */
    public boolean ranged() { return range > 0; }

    public String id() { return name().toLowerCase(Locale.ROOT); }

    /**
     * Out-of-range ordinals are clamped, so of(-1) gives SOLDIER and of(9) gives GOLEM.
     */
    public static UnitKind of(int ordinal) {
        UnitKind[] v = values();
        return v[Math.max(0, Math.min(v.length - 1, ordinal))];
    }

    /**
     * Matching ignores case; an unknown name makes valueOf throw IllegalArgumentException.
     */
    public static UnitKind parse(String s) {
        return UnitKind.valueOf(s.toUpperCase(Locale.ROOT));
    }
}
