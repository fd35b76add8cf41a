/*
 * Tests Economy, which keeps one ore balance per team, collects income from buildings, and prices
 * repairs in proportion to the hp restored.
 */
package de.peldedor.command.sim.battle;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class EconomyTest {

    @Test
    void spendingNeedsEnoughOreAndNeverGoesNegative() {
        Economy e = new Economy(2, 100);
        // A spend that is too large fails and leaves the balance untouched; an exact spend brings
        // the balance to 0.
        assertFalse(e.spend(0, 101));
        assertEquals(100, e.ore(0));
        assertTrue(e.spend(0, 100));
        assertEquals(0, e.ore(0));
        // A negative add stops at 0, and team 7 does not exist in a two-team economy, so adding to
        // it or spending from it does nothing.
        e.add(1, -500);
        assertEquals(0, e.ore(1));
        e.add(7, 50);
        assertEquals(0, e.ore(7));
        assertFalse(e.spend(7, 1), "unknown teams have no ore");
    }

    @Test
    void incomeTickPaysLivingBuildingsPerTeam() {
        Economy e = new Economy(2, 0);
        BuildingState ruin = new BuildingState(BuildingType.MINE, 1);
        ruin.setHp(0);
        BuildingState breached = new BuildingState(BuildingType.MINE, 1);
        breached.setHp(100);
        List<BuildingState> all = List.of(
            new BuildingState(BuildingType.HQ, 0), new BuildingState(BuildingType.MINE, 0),
            new BuildingState(BuildingType.BARRACKS, 0), ruin, breached,
            new BuildingState(BuildingType.MINE, 3), new BuildingState(BuildingType.MINE, -1));
        // Team 0's three living buildings pay 15 together. For team 1 the ruin pays nothing and
        // the breached mine pays half of 10, which is 5. Buildings of team 3 and team -1 are
        // skipped.
        assertArrayEquals(new int[] {15, 5}, e.incomeTick(all));
        assertEquals(15, e.ore(0));
        assertEquals(5, e.ore(1));
    }

    @Test
    void repairCostIsProportionalAndNeverFree() {
        // Repairing 150 hp on a mine costs 38 after rounding, and a full HQ costs 100; even 1 hp
        // or 0 hp costs at least 1.
        assertEquals(38, Economy.repairCost(BuildingType.MINE, 150));
        assertEquals(100, Economy.repairCost(BuildingType.HQ, BuildingType.HQ.maxHp));
        assertEquals(1, Economy.repairCost(BuildingType.HQ, 1));
        assertEquals(1, Economy.repairCost(BuildingType.HQ, 0));
    }
}
