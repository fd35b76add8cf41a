/*
 * Exercises BuildingState, which tracks one building's hp and damage stage, its production queue
 * and train progress, and a timed bonus. damage and repair take the current tick, so the state can
 * tell whether the building is still under fire. tickProduction and tickIdle each advance the
 * building by one tick.
 */
package de.peldedor.command.sim.battle;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BuildingStateTest {

    @Test
    void damageReportsStageChangesUntilTheRuin() {
        BuildingState hq = new BuildingState(BuildingType.HQ, 0);
        // damage returns the new stage, or -1 when the stage is unchanged; 499 damage leaves the
        // HQ at 1001 of 1500, still above two thirds.
        assertEquals(-1, hq.damage(499, 10));
        assertEquals(0, hq.stage());
        assertEquals(1, hq.damage(1, 10), "1000 of 1500 is no longer above two thirds");
        // A further 500 damage leaves 500 hp, which is stage 2; 5000 more clamps hp at 0, which is
        // stage 3, the ruin.
        assertEquals(2, hq.damage(500, 10));
        assertEquals(3, hq.damage(5000, 10));
        assertEquals(0, hq.hp());
        assertTrue(hq.destroyed());
        assertFalse(hq.needsRepair());
        // A ruin ignores further damage, and a zero-damage hit reports no stage change.
        assertEquals(-1, hq.damage(10, 20));
        assertEquals(-1, new BuildingState(BuildingType.MINE, 0).damage(0, 1));
    }

    @Test
    void repairWaitsOutCombatAndStopsAtMaxHp() {
        BuildingState b = new BuildingState(BuildingType.BARRACKS, 0);
        b.damage(300, 1000);
        // A hit at tick 1000 keeps the building under fire at tick 1099, so repair there is
        // refused and hp stays at 300; by tick 1100 repair is allowed.
        assertTrue(b.underFire(1099));
        assertEquals(-1, b.repair(50, 1099));
        assertEquals(300, b.hp());
        assertEquals(0, b.repair(200, 1100), "500 of 600 is stage 0 again");
        // Repair stops at the 600 max hp and, with no stage change, returns -1.
        assertEquals(-1, b.repair(1000, 1100));
        assertEquals(600, b.hp());
        assertFalse(b.needsRepair());
        // ignored damage does not restart the combat timer
        b.damage(0, 5000);
        assertFalse(b.underFire(5000));

        BuildingState ruin = new BuildingState(BuildingType.MINE, 0);
        ruin.damage(400, 0);
        // A ruin cannot be repaired, however long after the hit.
        assertEquals(-1, ruin.repair(100, 10_000));
        assertEquals(0, ruin.hp());
    }

    @Test
    void productionAcceptsOwnUnitsUpToTheQueueLimit() {
        BuildingState b = new BuildingState(BuildingType.BARRACKS, 0);
        // A barracks rejects GOLEM; the queue then takes exactly MAX_QUEUE scouts before refusing
        // more.
        assertFalse(b.enqueue(UnitKind.GOLEM));
        for (int i = 0; i < BuildingState.MAX_QUEUE; i++) assertTrue(b.enqueue(UnitKind.SCOUT));
        assertFalse(b.enqueue(UnitKind.SCOUT));
        BuildingState ruin = new BuildingState(BuildingType.WORKSHOP, 0);
        ruin.setHp(0);
        assertFalse(ruin.enqueue(UnitKind.GOLEM));
    }

    @Test
    void unitFinishesAfterItsTrainTimeAndWaitsForASpot() {
        BuildingState b = new BuildingState(BuildingType.BARRACKS, 0);
        b.enqueue(UnitKind.SOLDIER);
        // Ticks 1 to 159 return nothing and tick 160 finishes the soldier, but with no spawn spot
        // the unit is held at progress 1.0 until a tick that has a spot.
        for (int t = 1; t < 160; t++) assertNull(b.tickProduction(true));
        assertNull(b.tickProduction(false), "finished but no spawn spot");
        assertNull(b.tickProduction(false));
        assertEquals(1.0, b.progress());
        assertEquals(UnitKind.SOLDIER, b.tickProduction(true));
        assertTrue(b.queue().isEmpty());
    }

    @Test
    void breachHalvesAndBonusMultipliesProductionSpeed() {
        BuildingState b = new BuildingState(BuildingType.BARRACKS, 0);
        // With 200 of 600 hp the barracks runs at half speed, so 120 ticks bring a scout only
        // halfway.
        b.setHp(200);
        b.enqueue(UnitKind.SCOUT);
        for (int t = 0; t < 120; t++) b.tickProduction(true);
        assertEquals(0.5, b.progress(), 1e-9);
        // A 2.0 bonus cancels the halving, back to full speed, so the remaining half takes 60
        // ticks and the scout appears on the 60th.
        b.grantBonus(2.0, 1000);
        for (int t = 0; t < 59; t++) assertNull(b.tickProduction(true));
        assertEquals(UnitKind.SCOUT, b.tickProduction(true));
    }

    @Test
    void bonusIsNotWeakenedButExtendedAndExpires() {
        BuildingState b = new BuildingState(BuildingType.MINE, 0);
        // A weaker grant does not lower the 1.5 multiplier but does extend the duration to 20
        // ticks.
        b.grantBonus(1.5, 10);
        b.grantBonus(1.2, 20);
        assertEquals(1.5, b.bonus());
        assertEquals(20, b.bonusTicks());
        b.grantBonus(1.5, 5);
        assertEquals(20, b.bonusTicks(), "a shorter grant does not cut the bonus");
        // Income is 10 × 1.5 = 15 at full hp.
        assertEquals(15, b.income());
        b.setHp(100);
        assertEquals(8, b.income(), "10 * 1.5 * 0.5 rounds to 8");
        for (int t = 0; t < 20; t++) b.tickIdle();
        assertEquals(1.0, b.bonus());
        // After 20 idle ticks the bonus has expired to 1.0, and at half hp the income is 10 × 0.5
        // = 5.
        assertEquals(5, b.income());
        b.grantBonus(1.1, 5);
        assertEquals(1.1, b.bonus(), "an expired bonus is replaced by a weaker one");
    }

    @Test
    void cancellingKeepsHeadProgressUntilTheQueueEmpties() {
        BuildingState b = new BuildingState(BuildingType.BARRACKS, 0);
        b.enqueue(UnitKind.SCOUT);
        b.enqueue(UnitKind.ARCHER);
        for (int t = 0; t < 60; t++) b.tickProduction(true);
        // cancelLast removes the newest entry first, so the scout at the head keeps its half
        // progress from 60 of its 120 ticks.
        assertEquals(UnitKind.ARCHER, b.cancelLast());
        assertEquals(0.5, b.progress(), 1e-9);
        assertEquals(UnitKind.SCOUT, b.cancelLast());
        b.enqueue(UnitKind.SCOUT);
        // Once the queue has been emptied, progress resets, so a new enqueue starts from 0.
        assertEquals(0.0, b.progress());
    }
}
