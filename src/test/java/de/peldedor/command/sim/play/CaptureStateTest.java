/*
 * Checks CaptureState for a single capture point. The point has an owner, a holder (the team whose
 * progress the control value tracks), a control value from 0 to 1 and a contested flag. step takes
 * head counts per team and a rate. It moves control only when exactly one team is present, scaled
 * by head count up to four, and returns the owner before and after.
 */
package de.peldedor.command.sim.play;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CaptureStateTest {

    @Test
    void loneTeamTakesOwnershipOnlyAtFullControl() {
        CaptureState c = new CaptureState();
        for (int i = 0; i < 3; i++) {
            // At 0.25 per step, three steps reach 0.75 with no owner yet.
            assertFalse(c.step(new int[] {0, 1}, 0.25).changed());
            assertEquals(CaptureState.NEUTRAL, c.owner());
            assertEquals(1, c.holder());
        }
        // The fourth step reaches 1.0 and hands the point from neutral to team 1.
        CaptureState.Change ch = c.step(new int[] {0, 1}, 0.25);
        assertEquals(new CaptureState.Change(CaptureState.NEUTRAL, 1), ch);
        assertEquals(1.0, c.control(), 1e-9);
        assertFalse(c.step(new int[] {0, 1}, 0.25).changed(), "holding an owned point changes nothing");
    }

    @Test
    void headCountSpeedsCaptureUpToFour() {
        CaptureState c = new CaptureState();
        // Six heads count as four, giving 4 × 0.05 = 0.2; two heads then add 0.1, reaching 0.3.
        c.step(new int[] {6}, 0.05);
        assertEquals(0.2, c.control(), 1e-9);
        c.step(new int[] {2}, 0.05);
        assertEquals(0.3, c.control(), 1e-9);
    }

    @Test
    void contestedOrEmptyPointDoesNotMove() {
        CaptureState c = new CaptureState();
        c.step(new int[] {1, 0}, 0.3);
        // With both teams present the point is contested: control stays at 0.3 and team 0 stays
        // the holder.
        CaptureState.Change ch = c.step(new int[] {2, 1}, 0.3);
        assertTrue(c.contested());
        assertFalse(ch.changed());
        assertEquals(0.3, c.control(), 1e-9);
        assertEquals(0, c.holder());
        c.step(new int[] {0, 0}, 0.3);
        assertFalse(c.contested(), "flag clears when nobody is present");
        assertEquals(0.3, c.control(), 1e-9);
    }

    @Test
    void enemyMustDrainControlBeforeTakingOver() {
        CaptureState c = new CaptureState();
        // set(0) gives team 0 full ownership; one enemy step at 0.6 drains control to 0.4 while
        // team 0 still owns and holds.
        c.set(0);
        c.step(new int[] {0, 1}, 0.6);
        assertEquals(0, c.owner());
        assertEquals(0, c.holder());
        assertEquals(0.4, c.control(), 1e-9);
        // The next 0.6 would leave −0.2. Control stops at 0, the owner turns neutral and team 1
        // becomes the holder.
        CaptureState.Change lost = c.step(new int[] {0, 1}, 0.6);
        assertEquals(new CaptureState.Change(0, CaptureState.NEUTRAL), lost);
        assertEquals(1, c.holder());
        assertEquals(0.0, c.control(), 1e-9, "overflow past zero is lost");
        c.step(new int[] {0, 1}, 0.6);
        assertEquals(CaptureState.NEUTRAL, c.owner());
        // Team 1 then builds control from 0: 0.6, then full, when it takes ownership.
        assertEquals(1, c.step(new int[] {0, 1}, 0.6).after());
    }
}
