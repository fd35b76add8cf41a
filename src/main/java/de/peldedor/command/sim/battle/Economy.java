package de.peldedor.command.sim.battle;

import java.util.Arrays;
import java.util.List;

/**
 * Per-team ore wallets and the periodic income tick. Players must
 * actively set up ore mines to increase their profit - the HQ alone
 * pays a trickle.
 */
public final class Economy {
    public static final int INCOME_INTERVAL = 100; // ticks = 5 s

    private final int[] ore;

    public Economy(int teams, int start) {
        this.ore = new int[teams];
        Arrays.fill(ore, start);
    }

    /**
     * Unknown teams read as 0 ore.
     */
    public int ore(int team) { return team >= 0 && team < ore.length ? ore[team] : 0; }

    public boolean canAfford(int team, int cost) { return ore(team) >= cost; }

    public boolean spend(int team, int cost) {
        if (!canAfford(team, cost)) return false;
        ore[team] -= cost;
        return true;
    }

    public void add(int team, int amount) {
        if (team < 0 || team >= ore.length) return;
        // Negative amounts can drain a wallet but never push it below 0. Unknown teams are
        // ignored.
        ore[team] = Math.max(0, ore[team] + amount);
    }

    /** Pays out one income period for the given buildings. */
    public int[] incomeTick(List<BuildingState> buildings) {
        // Totals are summed first, then credited. Buildings of unknown teams are skipped.
        int[] got = new int[ore.length];
        for (BuildingState b : buildings) {
            if (b.team < 0 || b.team >= ore.length) continue;
            got[b.team] += b.income();
        }
        for (int t = 0; t < ore.length; t++) ore[t] += got[t];
        return got;
    }

    /**
     * Repair cost: proportional to the given HP relative to the
     * building's max HP, at least 1 - so repairing is never free.
     */
    public static int repairCost(BuildingType t, int hp) {
        // Example: 150 HP on a 400 HP MINE costs ceil(37.5) = 38. Repairing a building's full max
        // HP always costs 100.
        return Math.max(1, (int) Math.ceil(hp * 100.0 / t.maxHp));
    }
}
