package de.peldedor.command.sim.battle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * One base building's runtime state: HP, production queue and income.
 * Pure logic, driven by the arena tick counter.
 */
public final class BuildingState {
    public static final int MAX_QUEUE = 5;

    public final BuildingType type;
    public final int team;
    private int hp;
    private final Deque<UnitKind> queue = new ArrayDeque<>();
    /**
     * Finishing needs trainSeconds * 20 * 1000. At 20 ticks per second, an 8 s soldier takes 160
     * ticks.
     */
    private long progressMilli;   // production progress, 1000 per tick at normal speed
    private double bonus = 1.0;   // minigame production bonus
    private int bonusTicks;       // remaining bonus duration
    /**
     * Starting far in the past means a new building is not under fire at tick 0 and can be
     * repaired at once.
     */
    private int lastDamageTick = -1000; // repair only happens out of combat

    public BuildingState(BuildingType type, int team) {
        this.type = type;
        this.team = team;
        this.hp = type.maxHp;
    }

    public int hp() { return hp; }
    public boolean destroyed() { return hp <= 0; }

    /** Wear stage 0..3 (undamaged / cracked / breached / ruin). */
    public int stage() { return stageOf(hp, type.maxHp); }

    public static int stageOf(int hp, int max) {
        if (hp <= 0) return 3;
        // Integer cross-multiplication avoids division rounding. For the 1500 HP HQ: above 1000 is
        // stage 0, above 500 is stage 1, otherwise stage 2.
        if (hp * 3 > max * 2) return 0;   // > 2/3
        if (hp * 3 > max) return 1;       // > 1/3
        return 2;
    }

    /** Applies damage; returns the new stage if it changed, else -1. */
    public int damage(int amount, int nowTick) {
        if (hp <= 0 || amount <= 0) return -1;
        int before = stage();
        // Dropping to 0 reports stage 3. Damage to a ruin, or non-positive damage, is ignored and
        // does not reset the combat timer.
        hp = Math.max(0, hp - amount);
        lastDamageTick = nowTick;
        int after = stage();
        return after != before ? after : -1;
    }

    /**
     * Repairs up to {@code amount} HP - only when out of combat for
     * 100 ticks and only if not destroyed. Returns the new stage if it
     * changed, else -1.
     */
    public int repair(int amount, int nowTick) {
        if (hp <= 0 || hp >= type.maxHp) return -1;
        // Repair needs 100 ticks without damage, which is the same window underFire() reports.
        if (nowTick - lastDamageTick < 100) return -1;
        int before = stage();
        hp = Math.min(type.maxHp, hp + amount);
        int after = stage();
        return after != before ? after : -1;
    }

    /** Whether the building still needs repair (alive and damaged). */
    public boolean needsRepair() { return hp > 0 && hp < type.maxHp; }

    /** Whether repairs are currently blocked by recent combat. */
    public boolean underFire(int nowTick) { return nowTick - lastDamageTick < 100; }

    /** Sets HP directly, clamped to 0..maxHp. */
    public void setHp(int v) { hp = Math.max(0, Math.min(type.maxHp, v)); }

    public boolean canProduce(UnitKind k) { return k.producer == type; }

    public boolean enqueue(UnitKind k) {
        if (!canProduce(k) || queue.size() >= MAX_QUEUE || destroyed()) return false;
        queue.addLast(k);
        return true;
    }

    public List<UnitKind> queue() { return new ArrayList<>(queue); }

    /** Progress 0..1 of the item currently being produced. */
    public double progress() {
        UnitKind k = queue.peekFirst();
        if (k == null) return 0;
        return Math.min(1.0, progressMilli / (k.trainSeconds * 20_000.0));
    }

    /**
     * Advances production by one tick. Returns the finished unit kind
     * when the head of the queue completes AND {@code canSpawn} allows
     * a spot - otherwise progress stalls at the finished mark.
     */
    public UnitKind tickProduction(boolean canSpawn) {
        // The bonus timer runs even with an empty queue or a destroyed building. tickIdle() skips
        // production buildings so this timer does not count down twice.
        tickBonus();
        UnitKind k = queue.peekFirst();
        if (k == null || destroyed()) return null;
        // Breached buildings (stage 2 or more) produce at half speed. With a 2.0 bonus and a
        // breach, speed is 1.0.
        double speed = bonus * (stage() >= 2 ? 0.5 : 1.0);
        long need = k.trainSeconds * 20_000L;
        // Progress stops growing once the target is reached, so a blocked spawn holds at exactly
        // the finished mark.
        if (progressMilli < need) progressMilli += Math.round(1000 * speed); // per tick
        if (progressMilli >= need && canSpawn) {
            queue.pollFirst();
            progressMilli = 0;
            return k;
        }
        return null;
    }

    /** Removes the last queued item. */
    public UnitKind cancelLast() {
        UnitKind k = queue.pollLast();
        // Cancelling a tail item keeps the head's progress. Progress resets only when the
        // cancelled item was the last one left.
        if (queue.isEmpty()) progressMilli = 0;
        return k;
    }

    /** Grants the minigame bonus for {@code ticks} ticks. */
    public void grantBonus(double multiplier, int ticks) {
        // While a bonus is active, a weaker multiplier cannot replace it, but its longer duration
        // still extends the active one.
        if (multiplier > bonus || bonusTicks <= 0) bonus = multiplier;
        bonusTicks = Math.max(bonusTicks, ticks);
    }

    public double bonus() { return bonusTicks > 0 ? bonus : 1.0; }

    public int bonusTicks() { return Math.max(0, bonusTicks); }

    private void tickBonus() {
        if (bonusTicks > 0 && --bonusTicks == 0) bonus = 1.0;
    }

    /** Ore income per income period. */
    public int income() {
        if (destroyed() || type.income == 0) return 0;
        // Example: a MINE with a 1.5 bonus at stage 2 gives 10 * 1.5 * 0.5 = 7.5, which rounds to
        // 8.
        double v = type.income * bonus() * (stage() >= 2 ? 0.5 : 1.0);
        return (int) Math.round(v);
    }

    /** Per-tick maintenance: runs the bonus timer of buildings that don't produce units. */
    public void tickIdle() {
        if (type != BuildingType.BARRACKS && type != BuildingType.WORKSHOP) tickBonus();
    }
}
