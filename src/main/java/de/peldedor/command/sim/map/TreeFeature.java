/*
 * Stamps one small tree of the chosen type into a voxel sink. The constructor clamps the height,
 * puts the tree on the plant layer and reserves a 7×7 footprint around the base. stamp picks a
 * shape per type and builds it from trunk (log columns) and ring (leaf layers). Trunk logs are
 * written with set, while every leaf, branch and tip uses setIfAir and never replaces existing
 * blocks. Bits of salt choose the bush extras, the side of a dead tree's branch and the gaps in
 * wide leaf rims, so the same salt always gives the same tree.
 */
package de.peldedor.command.sim.map;

/** A small tree: log column plus a hand-grown leaf canopy. */
public final class TreeFeature extends Feature {

    public enum Type { OAK, BIRCH, SPRUCE, ACACIA, JUNGLE, MANGROVE, DARK_OAK, CHERRY, PALM, DEAD, WARPED, CRIMSON, BUSH }

    public final int x, y, z, height;
    public final Type type;
    private final long salt;

    public TreeFeature(int x, int y, int z, int height, Type type, long salt) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Clamped to 1..6, so a height of 9 builds as 6 and 0 builds as 1.
        this.height = Math.max(1, Math.min(6, height));
        this.type = type;
        this.salt = salt;
        this.layer = L_PLANT;
        // No canopy reaches more than 2 cells from the trunk (palm fronds and r=2 rings), so a
        // 3-cell margin covers every type.
        bounds(x - 3, z - 3, x + 3, z + 3);
    }

    @Override
    public void stamp(MapPlan plan, VoxelSink sink) {
        // y is the ground cell; every part starts at y+1 or above.
        int h = height;
        switch (type) {
            case BUSH: {
                sink.setIfAir(x, y + 1, z, BlockKind.OAK_LEAVES);
                if (h > 1) sink.setIfAir(x, y + 2, z, BlockKind.OAK_LEAVES);
                if ((salt & 1) == 0) sink.setIfAir(x + 1, y + 1, z, BlockKind.OAK_LEAVES);
                if ((salt & 2) == 0) sink.setIfAir(x, y + 1, z + 1, BlockKind.OAK_LEAVES);
                break;
            }
            case SPRUCE: {
                // For h=6 this builds logs at y+1..y+5, a single leaf at y+6, then alternating
                // narrow and wide layers down to y+2. Leaves at y+5 skip the centre because the
                // log is already there.
                trunk(sink, BlockKind.SPRUCE_LOG, h - 1);
                sink.setIfAir(x, y + h, z, BlockKind.SPRUCE_LEAVES);
                ring(sink, y + h - 1, 1, false, BlockKind.SPRUCE_LEAVES);
                if (h >= 4) ring(sink, y + h - 2, 2, false, BlockKind.SPRUCE_LEAVES);
                if (h >= 5) ring(sink, y + h - 3, 1, true, BlockKind.SPRUCE_LEAVES);
                if (h >= 6) ring(sink, y + h - 4, 2, false, BlockKind.SPRUCE_LEAVES);
                break;
            }
            case ACACIA: {
                trunk(sink, BlockKind.ACACIA_LOG, h - 1);
                ring(sink, y + h - 1, 2, false, BlockKind.ACACIA_LEAVES);
                ring(sink, y + h, 1, true, BlockKind.ACACIA_LEAVES);
                break;
            }
            case PALM: {
                trunk(sink, BlockKind.JUNGLE_LOG, h - 1);
                sink.setIfAir(x, y + h, z, BlockKind.JUNGLE_LEAVES);
                for (int d = 1; d <= 2; d++) {
                    // The d=1 leaves sit at the top level, and the d=2 leaves drop one block to
                    // form drooping fronds.
                    int yy = y + h - (d == 2 ? 1 : 0);
                    sink.setIfAir(x + d, yy, z, BlockKind.JUNGLE_LEAVES);
                    sink.setIfAir(x - d, yy, z, BlockKind.JUNGLE_LEAVES);
                    sink.setIfAir(x, yy, z + d, BlockKind.JUNGLE_LEAVES);
                    sink.setIfAir(x, yy, z - d, BlockKind.JUNGLE_LEAVES);
                }
                break;
            }
            case DEAD: {
                // Unlike the other types, the trunk uses the full height with no leaves. Salt bit
                // 0 puts the side branch at +x or −x.
                trunk(sink, BlockKind.DARK_OAK_LOG, h);
                int dx = ((salt & 1) == 0) ? 1 : -1;
                sink.setIfAir(x + dx, y + h - 1, z, BlockKind.DARK_OAK_LOG);
                if (plan.theme == Theme.VOLCANIC && (salt & 4) == 0) {          // basalt tip on volcanic maps
                    sink.setIfAir(x, y + h + 1, z, BlockKind.BASALT_PILLAR);
                }
                break;
            }
            case WARPED: case CRIMSON: {
                BlockKind stem = type == Type.WARPED ? BlockKind.WARPED_STEM : BlockKind.CRIMSON_STEM;
                BlockKind wart = type == Type.WARPED ? BlockKind.WARPED_WART : BlockKind.CRIMSON_WART;
                trunk(sink, stem, h - 1);
                ring(sink, y + h - 1, 2, false, wart);
                ring(sink, y + h, 1, false, wart);
                break;
            }
            default: {
                BlockKind log, leaves;
                switch (type) {
                    case BIRCH -> { log = BlockKind.BIRCH_LOG; leaves = BlockKind.BIRCH_LEAVES; }
                    case JUNGLE -> { log = BlockKind.JUNGLE_LOG; leaves = BlockKind.JUNGLE_LEAVES; }
                    case MANGROVE -> { log = BlockKind.MANGROVE_LOG; leaves = BlockKind.MANGROVE_LEAVES; }
                    case DARK_OAK -> { log = BlockKind.DARK_OAK_LOG; leaves = BlockKind.DARK_OAK_LEAVES; }
                    case CHERRY -> { log = BlockKind.CHERRY_LOG; leaves = BlockKind.CHERRY_LEAVES; }
                    default -> { log = BlockKind.OAK_LOG; leaves = BlockKind.OAK_LEAVES; }
                }
                trunk(sink, log, h - 1);
                // With h=4 the layers are a wide ring at y+2, a full 3×3 at y+3 and a cross at
                // y+4. Taller trees get an extra wide ring below.
                if (h >= 5) ring(sink, y + h - 3, 2, false, leaves);
                ring(sink, y + h - 2, 2, false, leaves);
                ring(sink, y + h - 1, 1, true, leaves);
                ring(sink, y + h, 1, false, leaves);
                break;
            }
        }
    }

    private void trunk(VoxelSink sink, BlockKind log, int len) {
        for (int i = 1; i <= len; i++) sink.set(x, y + i, z, log);
    }

    private void ring(VoxelSink sink, int yy, int r, boolean full, BlockKind leaves) {
        for (int dz = -r; dz <= r; dz++) {
            for (int dx = -r; dx <= r; dx++) {
                if (r == 2 && Math.abs(dx) == 2 && Math.abs(dz) == 2) continue;   // trim the 5x5 corners
                if (!full && r == 1 && dx != 0 && dz != 0) continue;              // cross-shaped top layer
                // The bit index (dx+2)*5+(dz+2) runs 0..24. For dx=2, dz=−1 it is 21, so bits 21
                // and 22 decide. A rim cell is dropped when both bits are zero, about one in four.
                if (r == 2 && (Math.abs(dx) == 2 || Math.abs(dz) == 2)
                        && Math.abs(dx) + Math.abs(dz) == 3
                        && ((salt >> ((dx + 2) * 5 + (dz + 2))) & 3) == 0) continue;   // ragged rim
                sink.setIfAir(x + dx, yy, z + dz, leaves);
            }
        }
    }
}
