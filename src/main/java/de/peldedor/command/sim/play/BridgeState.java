/*
 * Tracks the hit points, collapse flag and rebuild progress of each segment of one bridge, held in
 * three parallel arrays indexed by segment. damage wears a segment down until it collapses at 0
 * hp. nextRepair picks which segment to work on next, and rebuildStep advances that repair.
 * restore writes a segment's three values directly.
 */
package de.peldedor.command.sim.play;

import java.util.Arrays;

public final class BridgeState {
    public enum SegmentState { INTACT, DAMAGED, COLLAPSED, REBUILDING }

    public final int id;
    public final int maxHp;
    /**
     * Hit points per segment; a collapsed segment adds nothing to totalHp, whatever value it holds
     * here.
     */
    private final int[] hp;
    private final boolean[] collapsed;
    /** Blöcke je Segment, die nach dem Einsturz neu gesetzt wurden. */
    private final int[] rebuilt;

    public BridgeState(int id, int segments, int maxHp) {
        this.id = id;
        this.maxHp = maxHp;
        this.hp = new int[segments];
        java.util.Arrays.fill(hp, maxHp);
        this.collapsed = new boolean[segments];
        this.rebuilt = new int[segments];
    }

    public int segments() { return hp.length; }
    public int hp(int seg) { return hp[seg]; }
    public boolean collapsed(int seg) { return collapsed[seg]; }
    public int rebuilt(int seg) { return rebuilt[seg]; }

    public SegmentState state(int seg) {
        // A collapsed segment with at least one block put back reports REBUILDING instead of
        // COLLAPSED.
        if (collapsed[seg]) return rebuilt[seg] > 0 ? SegmentState.REBUILDING : SegmentState.COLLAPSED;
        return hp[seg] < maxHp ? SegmentState.DAMAGED : SegmentState.INTACT;
    }

    public boolean passable() {
        // A single collapsed segment blocks the whole bridge; a bridge with zero segments counts
        // as passable.
        for (boolean c : collapsed) if (c) return false;
        return true;
    }

    public int totalHp() {
        int s = 0;
        for (int i = 0; i < hp.length; i++) s += collapsed[i] ? 0 : hp[i];
        return s;
    }

    /** @return true, wenn dieser Schaden das Segment zum Einsturz brachte */
    public boolean damage(int seg, int amount) {
        // An out-of-range index, an already collapsed segment or a non-positive amount changes
        // nothing, so each collapse is reported only once.
        if (seg < 0 || seg >= hp.length || collapsed[seg] || amount <= 0) return false;
        // Clamped at 0: with hp 30, damage 50 gives 0 and the segment collapses.
        hp[seg] = Math.max(0, hp[seg] - amount);
        if (hp[seg] == 0) {
            collapsed[seg] = true;
            rebuilt[seg] = 0;
            return true;
        }
        return false;
    }

    /** Als Nächstes zu reparierendes Segment, eingestürzte zuerst (-1 = keins). */
    public int nextRepair() {
        for (int i = 0; i < hp.length; i++) if (collapsed[i]) return i;
        for (int i = 0; i < hp.length; i++) if (hp[i] < maxHp) return i;
        return -1;
    }

    /** Repariert ein Segment einen Schritt. @return true, wenn das Segment damit vollständig ist. */
    public boolean rebuildStep(int seg, int blocks, int perStep) {
        // An uncollapsed segment ignores blocks and perStep and heals maxHp/8, at least 1: with
        // maxHp 100, hp 95 plus 12 is capped at 100 and the step returns true.
        if (!collapsed[seg]) { hp[seg] = Math.min(maxHp, hp[seg] + Math.max(1, maxHp / 8)); return hp[seg] == maxHp; }
        // With blocks 20 and perStep 6, progress runs 6, 12, 18, 20, so the fourth call completes
        // the segment.
        rebuilt[seg] = Math.min(blocks, rebuilt[seg] + perStep);
        if (rebuilt[seg] >= blocks) {
            collapsed[seg] = false;
            rebuilt[seg] = 0;
            hp[seg] = maxHp;
            return true;
        }
        return false;
    }

    public void restore(int seg, int hpValue, boolean isCollapsed, int rebuiltBlocks) {
        hp[seg] = hpValue;
        collapsed[seg] = isCollapsed;
        rebuilt[seg] = rebuiltBlocks;
    }
}
