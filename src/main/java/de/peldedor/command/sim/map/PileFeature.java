/*
 * Records single block placements with their kinds, widens the inherited x/z bounds on each add,
 * and writes every stored block into a VoxelSink when stamped, optionally skipping positions the
 * sink reports as air.
 */
package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.List;

/** Sparse block pile; with {@code replaceOnlySolid}, positions that are air are skipped. */
public final class PileFeature extends Feature {
    private final List<int[]> blocks = new ArrayList<>();
    private final boolean replaceOnlySolid;

    public PileFeature(int layer, boolean replaceOnlySolid) {
        this.layer = layer; this.replaceOnlySolid = replaceOnlySolid;
        // Bounds start inverted so the first add sets them exactly; with no blocks, min stays
        // above max.
        this.minZ = Integer.MAX_VALUE;
        this.minX = Integer.MAX_VALUE;
        this.maxZ = Integer.MIN_VALUE;
        this.maxX = Integer.MIN_VALUE;
    }

    public PileFeature add(int x, int y, int z, BlockKind k) {
        // Stored as {x, y, z, kind ordinal}; stamp turns the ordinal back into a BlockKind.
        blocks.add(new int[]{x, y, z, k.ordinal()});
        minX = Math.min(minX, x); maxX = Math.max(maxX, x);
        minZ = Math.min(minZ, z); maxZ = Math.max(maxZ, z);
        return this;
    }

    public int count() { return blocks.size(); }

    @Override public void stamp(MapPlan plan, VoxelSink s) {
        for (int[] b : blocks) {
            if (replaceOnlySolid && s.isAir(b[0], b[1], b[2])) continue;
            s.set(b[0], b[1], b[2], BlockKind.of(b[3]));
        }
    }
}
