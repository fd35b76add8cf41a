/*
 * Covers BridgeState, a bridge made of indexed segments that each have hp; the second and third
 * constructor arguments set the segment count and the hp per segment. damage reports true only for
 * the hit that collapses a segment. A collapsed or rebuilding segment makes the whole bridge
 * impassable. rebuildStep heals a standing segment or rebuilds a fallen one, and reports true when
 * the segment is whole.
 */
package de.peldedor.command.sim.play;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.sim.play.BridgeState.SegmentState;
import org.junit.jupiter.api.Test;

class BridgeStateTest {

    @Test
    void onlyTheHitThatReachesZeroCollapsesAndBlocksTheBridge() {
        BridgeState b = new BridgeState(1, 3, 100);
        assertFalse(b.damage(1, 60));
        assertEquals(SegmentState.DAMAGED, b.state(1));
        // 60 and then 39 damage leave 1 hp and a passable bridge; the 80 overkill collapses the
        // segment, and its hp stops at 0.
        assertFalse(b.damage(1, 39));
        assertEquals(1, b.hp(1));
        assertTrue(b.passable());
        assertTrue(b.damage(1, 80));
        assertEquals(0, b.hp(1));
        assertEquals(SegmentState.COLLAPSED, b.state(1));
        assertFalse(b.passable());
        // The two intact segments give 200, and the collapsed one adds nothing.
        assertEquals(200, b.totalHp());
        // a fallen segment, bad indices and non-positive amounts change nothing
        assertFalse(b.damage(1, 10));
        assertFalse(b.damage(3, 500));
        assertFalse(b.damage(-1, 500));
        assertFalse(b.damage(0, 0));
        assertFalse(b.damage(0, -5));
        assertEquals(SegmentState.INTACT, b.state(0));
        assertEquals(SegmentState.INTACT, b.state(2));
    }

    @Test
    void collapsedSegmentsAreRepairedFirstAndRebuiltBlockByBlock() {
        BridgeState b = new BridgeState(1, 4, 100);
        b.damage(0, 30);
        b.damage(3, 100);
        b.damage(2, 100);
        // Collapsed segments come first, and among them the lower index even though segment 3 fell
        // first; the damaged segment 0 is last.
        assertEquals(2, b.nextRepair());
        // With 10 blocks at 4 per step the rebuild takes three steps (4, 8, 10), and the finished
        // segment comes back at full hp.
        assertFalse(b.rebuildStep(2, 10, 4));
        assertEquals(SegmentState.REBUILDING, b.state(2));
        assertFalse(b.passable(), "a segment being rebuilt still blocks");
        assertFalse(b.rebuildStep(2, 10, 4));
        assertTrue(b.rebuildStep(2, 10, 4));
        assertEquals(SegmentState.INTACT, b.state(2));
        assertEquals(100, b.hp(2));
        assertEquals(3, b.nextRepair());
        // 20 blocks per step finish segment 3 in a single step.
        assertTrue(b.rebuildStep(3, 10, 20));
        assertTrue(b.passable());
        assertEquals(0, b.nextRepair());
    }

    @Test
    void standingSegmentHealsAnEighthOfMaxHpPerStep() {
        BridgeState b = new BridgeState(1, 1, 100);
        b.damage(0, 30);
        assertFalse(b.rebuildStep(0, 99, 99));
        // A standing segment heals an eighth of 100, rounded down to 12, so 70 becomes 82, then
        // 94, then 100 (capped), which reports done; -1 then means nothing is left to repair.
        assertEquals(82, b.hp(0));
        assertFalse(b.rebuildStep(0, 99, 99));
        assertTrue(b.rebuildStep(0, 99, 99));
        assertEquals(100, b.hp(0));
        assertEquals(-1, b.nextRepair());

        BridgeState small = new BridgeState(2, 1, 5);
        small.damage(0, 2);
        small.rebuildStep(0, 1, 1);
        // An eighth of 5 is under 1, so the heal is raised to 1 and 3 hp becomes 4.
        assertEquals(4, small.hp(0), "heals at least 1");
    }

    @Test
    void restoredCollapsedSegmentCountsNoHpAndKeepsItsProgress() {
        BridgeState b = new BridgeState(1, 2, 100);
        // restore takes segment, hp, whether it is collapsed and the blocks already rebuilt. The
        // collapsed segment's 70 hp is not counted, and a 4-block step adds to its 3 blocks,
        // giving 7.
        b.restore(0, 70, true, 3);
        assertEquals(100, b.totalHp());
        assertEquals(SegmentState.REBUILDING, b.state(0));
        assertFalse(b.rebuildStep(0, 10, 4));
        assertEquals(7, b.rebuilt(0));
        // damage on a collapsed segment is ignored even if hp was restored nonzero
        assertFalse(b.damage(0, 100));
    }
}
