/*
 * Builds a MapPlan for the TdField play area in two parts. First, build() fills the per-column
 * height, surface, water and flag arrays. Later passes overwrite earlier ones: plaza first, then
 * island water, then grass back on blocked cells. Second, it queues Feature objects whose stamp
 * methods write blocks into a VoxelSink. Every feature derives its coordinates from the same
 * TdField origin, cell grid and FLOOR. The gate spans in FieldTile.nearGate must match the
 * openings computed by SpawnPortal and ExitPortal, or the wall gaps will not line up with the
 * arches.
 */
package de.peldedor.command.td;

import de.peldedor.command.sim.map.BlockKind;
import de.peldedor.command.sim.map.Feature;
import de.peldedor.command.sim.map.MapOptions;
import de.peldedor.command.sim.map.MapPlan;
import de.peldedor.command.sim.map.Rng;
import de.peldedor.command.sim.map.Surface;
import de.peldedor.command.sim.map.VoxelSink;

import java.util.Arrays;

/**
 * Turns a {@link TdField} into a {@link MapPlan}: the playable field,
 * boundary walls, spawn/exit portals, side walkways and the viewing
 * balcony. Same options, same seed, same voxels.
 *
 * <pre>
 *   Y64     field floor
 *   Y64-66  walls
 *   Y67     wall cap / walkway deck
 *   Y74     portal arch top
 *   Y76     balcony deck
 * </pre>
 */
public final class TdMapBuilder {

    /** Field floor Y. */
    public static final int FLOOR = 64;
    /** Outward width of the walkways, in blocks. */
    public static final int WALKWAY = 7;
    /** Walkway deck height above the floor. */
    public static final int WALKWAY_H = 3;
    /** Balcony distance beyond the exit side of the field. */
    public static final int BALCONY_H = 12;

    private TdMapBuilder() {
    }

    /**
     * Clamps the lane count to at least 1 before sizing. It then rebuilds the TdField from the
     * sized width, length and lanes, passing options.size as the map size. build compares the
     * result's mapSize with options.size.
     */
    public static TdField field(MapOptions options) {
        TdField.Layout layout = TdField.Layout.parse(options.tdLayout);
        TdField sized = TdField.forPlayers(layout, Math.max(1, options.tdLanes),
                options.tdWidth, options.tdLength, options.seed);
        // the field may pick a different map size than requested
        return new TdField(layout, sized.width, sized.length, sized.lanes, options.size, options.seed);
    }

    /**
     * Column arrays are filled before any feature is added. Features only record their bounds and
     * layer here and write blocks when stamped. The options handed to MapPlan already carry the
     * field's map size.
     */
    public static MapPlan build(MapOptions options) {
        long startedAt = System.nanoTime();
        TdField f = field(options);
        if (f.mapSize != options.size) {
            // The size is changed on options.copy() rather than on the object the caller passed
            // in.
            options = options.copy();
            options.size = f.mapSize;
        }
        MapPlan plan = new MapPlan(options, 5, 60);
        plan.usedSeed = options.seed;
        plan.attempt = 0;
        int size = plan.size;

        // Every column starts as grass at FLOOR; the passes below only touch the rectangles they
        // cover.
        Arrays.fill(plan.height, (short) FLOOR);
        Arrays.fill(plan.surface, (byte) Surface.GRASS.ordinal());

        // gx0 and gz0 are the first column and row outside the grid on the low side. gx1 and gz1
        // are the first past it on the high side, so grid blocks satisfy gx0 < x < gx1 and gz0 < z
        // < gz1. Example: originX 20 with gw * CELL = 20 gives gx0 19 and gx1 40.
        int gx0 = f.originX - 1;
        int gz0 = f.originZ - 1;
        int gx1 = f.originX + f.gw * TdField.CELL;
        int gz1 = f.originZ + f.gh * TdField.CELL;

        // --- surrounding land and the field area: plaza ---
        for (int z = Math.max(0, gz0 - 4); z <= Math.min(size - 1, gz1 + 18); z++) {
            // The rectangle reaches WALKWAY + 1 blocks past each side, 4 rows north of gz0 and 18
            // rows south of gz1. That covers the balcony, whose edge ends at gz1 + BALCONY_H + 4 =
            // gz1 + 16. inRing and inGrid are complementary: a block not strictly inside the grid
            // is on or beyond a boundary. So every block of the clamped rectangle becomes plaza
            // with bit 0x20000 set.
            for (int x = Math.max(0, gx0 - WALKWAY - 1); x <= Math.min(size - 1, gx1 + WALKWAY + 1); x++) {
                int i = plan.idx(x, z);
                boolean inRing = x <= gx0 || x >= gx1 || z >= gz1 || z <= gz0;
                boolean inGrid = x > gx0 && x < gx1 && z > gz0 && z < gz1;
                if (inGrid || inRing) {
                    plan.surface[i] = (byte) Surface.PLAZA.ordinal();
                    plan.flags[i] |= 0x20000;
                }
            }
        }
        // island layout: water around the play area
        if (f.layout == TdField.Layout.ISLAND) {
            // The land box is 2 blocks larger than the plaza rectangle on every side, so plaza
            // columns never turn to water. Everything outside it drops to FLOOR - 4, with sand
            // under water at level FLOOR. Its flags are overwritten to 1, not or-ed.
            for (int z = 0; z < size; z++) {
                for (int x = 0; x < size; x++) {
                    boolean land = x >= gx0 - WALKWAY - 3 && x <= gx1 + WALKWAY + 3
                            && z >= gz0 - 6 && z <= gz1 + BALCONY_H + 8;
                    if (!land) {
                        int i = plan.idx(x, z);
                        plan.height[i] = (short) (FLOOR - 4);
                        plan.water[i] = FLOOR;
                        plan.surface[i] = (byte) Surface.SAND.ordinal();
                        plan.flags[i] = 1;
                    }
                }
            }
        }

        // --- non-walkable grid cells go back to grass ---
        for (int cy = 0; cy < f.gh; cy++) {
            // Only kind 0 cells are reset. Each cell is handled as a 2x2 block square from
            // blockX/blockZ, matching the floorDiv by 2 in walkableCell and FieldTile. plan.in
            // drops blocks that fall off the map. In COOP_MERGE layout, rows 3 through gh - 4 are
            // skipped, so blocked cells there keep the plaza surface and flag.
            for (int cx = 0; cx < f.gw; cx++) {
                if (f.kind(cx, cy) != 0) {
                    continue;
                }
                if (f.layout == TdField.Layout.COOP_MERGE && cy >= 3
                        && cy < f.gh - 3) {
                    continue; // coop merge separator stays plaza
                }
                for (int dz = 0; dz < 2; dz++) {
                    for (int dx = 0; dx < 2; dx++) {
                        int x = f.blockX(cx) + dx;
                        int z = f.blockZ(cy) + dz;
                        if (plan.in(x, z)) {
                            int i = plan.idx(x, z);
                            plan.surface[i] = (byte) Surface.GRASS.ordinal();
                            plan.flags[i] &= ~0x20000;
                        }
                    }
                }
            }
        }

        // --- 16x16 tiles covering the grid and its wall ring ---
        for (int z = gz0 - 2 & ~15; z <= gz1 + 2; z += 16) {
            // gz0 - 2 & ~15 parses as (gz0 - 2) & ~15, which rounds down to a multiple of 16,
            // negative values included; gz0 19 gives 17 & ~15 = 16. Tiles sit on a 16-block
            // lattice and run until they cover gx1 + 2 and gz1 + 2. That includes the gate rows
            // gz0 - 2 and gz1 + 2 checked in FieldTile.
            for (int x = gx0 - 2 & ~15; x <= gx1 + 2; x += 16) {
                plan.features.add(new FieldTile(f, x, z));
            }
        }
        int[] lanes = f.laneCentres();
        for (int lane : lanes) {
            // One spawn arch per lane centre; FieldTile opens the north wall at the same spans.
            plan.features.add(new SpawnPortal(f, lane));
        }
        plan.features.add(new ExitPortal(f));

        // --- walkways along the side walls ---
        plan.features.add(new Walkway(f, gx0 - WALKWAY, gx0 - 1, true));
        // The west walkway ends at gx0 - 1 and the east one starts at gx1 + 1. That leaves columns
        // gx0 and gx1 for the walls FieldTile puts next to walkable cells.
        plan.features.add(new Walkway(f, gx1 + 1, gx1 + WALKWAY, false));

        // --- viewing balcony beyond the exit side ---
        Balcony balcony = new Balcony(f);
        plan.features.add(balcony);
        // The start point is the balcony centre from the Balcony constructor, the same x and z
        // that spawn() returns.
        plan.starts.add(new MapPlan.Start(0, 0, balcony.cx, balcony.cz, Math.PI));

        plan.metrics.valid = true;
        // Elapsed time since the start of build, truncated to whole milliseconds.
        plan.metrics.generateMillis = (System.nanoTime() - startedAt) / 1_000_000L;
        return plan;
    }

    /** {x,y,z} spawn on the balcony. */
    public static int[] spawn(TdField f) {
        // A Balcony is created only to reuse its centre formula. y FLOOR + 13 is one block above
        // the deck that Balcony.stamp places at FLOOR + 12.
        Balcony balcony = new Balcony(f);
        return new int[]{balcony.cx, FLOOR + 13, balcony.cz};
    }

    /** True when world block (x,z) sits on a walkable field cell. */
    static boolean walkableCell(TdField f, int bx, int bz) {
        // floorDiv rather than / so blocks west or north of the origin map to negative cells. bx =
        // originX - 1 gives cell -1, where plain division would give 0 and report cell 0's kind.
        // Any non-zero kind counts, so the water (4) and ruin (5) cells FieldTile stamps are
        // walkable here as well.
        int cx = Math.floorDiv(bx - f.originX, 2);
        int cy = Math.floorDiv(bz - f.originZ, 2);
        return f.kind(cx, cy) != 0;
    }

    // ------------------------------------------------------------------
    // features
    // ------------------------------------------------------------------

    /**
     * A 16x16 tile of the field: floor, water, ruins, paths and walls
     * around walkable cells, with gaps at the portals.
     */
    static final class FieldTile extends Feature {
        final TdField f;

        FieldTile(TdField f, int x0, int z0) {
            this.f = f;
            bounds(x0, z0, x0 + 15, z0 + 15);
            layer = L_GROUND;
        }

        @Override
        public void stamp(MapPlan plan, VoxelSink s) {
            // portalZ0 and portalZ1 bound the three rows north of the grid (originZ - 3 to originZ
            // - 1) and the three rows south of it; only there can a wall be opened for a gate.
            int portalZ0 = f.originZ - 3;
            int portalZ1 = f.originZ + f.gh * TdField.CELL + 2;
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    int cx = Math.floorDiv(x - f.originX, 2);
                    int cy = Math.floorDiv(z - f.originZ, 2);
                    byte kind = f.kind(cx, cy);
                    boolean inGrid = cx >= 0 && cy >= 0 && cx < f.gw && cy < f.gh;
                    if (kind == 2 || kind == 3) {
                        // Checkerboard by cell parity: cx + cy & 1 is (cx + cy) & 1. Cell (1, 2)
                        // gives 1 and TD_FLOOR_B, while (1, 1) gives TD_FLOOR_A; all blocks of one
                        // cell share the colour.
                        s.set(x, TdMapBuilder.FLOOR, z,
                                (cx + cy & 1) == 0 ? BlockKind.TD_FLOOR_A : BlockKind.TD_FLOOR_B);
                    } else if (kind == 4) {
                        // A water block is shore when any block in its 3x3 neighbourhood lies in a
                        // cell of another kind. Shore blocks become sand at FLOOR. Interior blocks
                        // are water two deep, because FLOOR - 1 is overwritten from sand to water.
                        boolean shore = false;
                        for (int dz = -1; dz <= 1 && !shore; dz++) {
                            for (int dx = -1; dx <= 1 && !shore; dx++) {
                                if (f.kind(Math.floorDiv(x + dx - f.originX, 2),
                                        Math.floorDiv(z + dz - f.originZ, 2)) != 4) {
                                    shore = true;
                                }
                            }
                        }
                        s.set(x, TdMapBuilder.FLOOR - 1, z, BlockKind.TOP_SAND);
                        s.set(x, TdMapBuilder.FLOOR, z, shore ? BlockKind.TOP_SAND : BlockKind.WATER);
                        if (!shore) {
                            s.set(x, TdMapBuilder.FLOOR - 1, z, BlockKind.WATER);
                        }
                    } else if (kind == 5) {
                        // ruin: broken stump 1-3 blocks tall
                        int hh = 1 + (int) (Rng.hash01(f.seed, x, z) * 3);
                        // Each layer hashes with seed + y, so the moss choice changes with height
                        // at the same x and z. A height hash of 0.7 gives hh = 1 + 2 = 3.
                        s.set(x, TdMapBuilder.FLOOR, z, BlockKind.RUBBLE);
                        for (int y = 1; y <= hh; y++) {
                            s.set(x, TdMapBuilder.FLOOR + y, z,
                                    Rng.hash01(f.seed + y, x, z) < 0.6 ? BlockKind.MOSSY : BlockKind.RUBBLE);
                        }
                    } else if (kind == 1) {
                        // path cell
                        s.set(x, TdMapBuilder.FLOOR, z, BlockKind.TD_PATH);
                    } else {
                        // wall if a walkable cell is adjacent, except at the portal gaps
                        boolean wall = false;
                        // Anything else, including kind 0 and blocks outside the grid, becomes
                        // wall when itself or any of its 8 neighbours is on a walkable cell.
                        // Diagonal contact counts, so the wall closes around corners.
                        for (int dz = -1; dz <= 1 && !wall; dz++) {
                            for (int dx = -1; dx <= 1 && !wall; dx++) {
                                if (TdMapBuilder.walkableCell(f, x + dx, z + dz)) {
                                    wall = true;
                                }
                            }
                        }
                        // Gaps are only cut in the rows outside the grid within
                        // portalZ0..portalZ1; walls beside blocked cells inside the grid are never
                        // opened.
                        if (wall && (z < f.originZ || z >= f.originZ + f.gh * TdField.CELL)
                                && z >= portalZ0 && z <= portalZ1) {
                            wall = !nearGate(x, z);
                        }
                        if (wall) {
                            s.set(x, TdMapBuilder.FLOOR, z, BlockKind.TD_WALL);
                            s.set(x, TdMapBuilder.FLOOR + 1, z, BlockKind.TD_WALL);
                            s.set(x, TdMapBuilder.FLOOR + 2, z, BlockKind.TD_WALL);
                            s.set(x, TdMapBuilder.FLOOR + 3, z, BlockKind.TD_WALL_CAP);
                        } else if (inGrid && f.layout == TdField.Layout.COOP_MERGE
                                && cy >= 3 && cy < f.gh - 3) {
                            // hedge divider in the coop merge separator
                            s.set(x, TdMapBuilder.FLOOR, z, BlockKind.TD_PATH);
                            s.set(x, TdMapBuilder.FLOOR + 1, z, BlockKind.TD_HEDGE);
                            s.set(x, TdMapBuilder.FLOOR + 2, z, BlockKind.TD_HEDGE);
                        }
                    }
                }
            }
        }

        /**
         * North of the grid, each lane's gate covers the same 8 blocks from blockX(lane - 2) that
         * SpawnPortal uses, widened by one on each side for its pillars. South of it, the exit
         * span starts at cell gw / 2 - 2, as in ExitPortal. Changing a portal's width or placement
         * without changing this leaves wall inside an arch or a gap beside it.
         */
        private boolean nearGate(int x, int z) {
            if (z < f.originZ) {
                for (int lane : f.laneCentres()) {
                    int bx0 = f.blockX(lane - 2);
                    int bx1 = bx0 + 8 - 1;
                    if (x >= bx0 - 1 && x <= bx1 + 1) {
                        return true;
                    }
                }
                return false;
            }
            int e0 = f.gw / 2 - 2;
            int bx0 = f.blockX(e0);
            int bx1 = bx0 + 8 - 1;
            return x >= bx0 - 1 && x <= bx1 + 1;
        }
    }

    /** North spawn portal: arch over a lane centre. */
    static final class SpawnPortal extends Feature {
        final TdField f;
        final int bx0, bx1;
        final int zf; // row just north of the field

        /**
         * bx0..bx1 is an 8-block opening that starts two cells before the lane centre. The
         * footprint adds 2 blocks on each side for the lintel and reaches 3 rows north of zf,
         * which equals gz0 in build.
         */
        SpawnPortal(TdField f, int lane) {
            this.f = f;
            this.bx0 = f.blockX(lane - 2);
            this.bx1 = bx0 + 8 - 1;
            this.zf = f.originZ - 1;
            bounds(bx0 - 2, zf - 3, bx1 + 2, zf);
            layer = L_BUILD;
        }

        @Override
        public void stamp(MapPlan plan, VoxelSink s) {
            // The lintel fills top and top + 1, and the rods stand at top + 2.
            int top = FLOOR + 10;
            // Each of the four rows zf - 3..zf gets both pillars, at bx0 - 1 and bx1 + 1, and the
            // lintel, so the arch is four blocks deep. Glow only shows on the field-facing row zf.
            for (int z = zf - 3; z <= zf; z++) {
                for (int y = FLOOR + 1; y <= top + 1; y++) {
                    for (int x : new int[]{bx0 - 1, bx1 + 1}) {
                        boolean glow = (y == FLOOR + 3 || y == FLOOR + 6) && z == zf;
                        s.set(x, y, z, glow ? BlockKind.TD_SPAWN_GLOW : BlockKind.TD_SPAWN_FRAME);
                    }
                }
                for (int x = bx0 - 2; x <= bx1 + 2; x++) {
                    s.set(x, top, z, BlockKind.TD_SPAWN_FRAME);
                    s.set(x, top + 1, z, (x == bx0 - 2 || x == bx1 + 2) && z == zf
                            ? BlockKind.TD_SPAWN_GLOW : BlockKind.TD_SPAWN_FRAME);
                }
                // approach path under the arch
                for (int x = bx0; x <= bx1; x++) {
                    // Only the two front rows are path; the two back rows are frame floor under
                    // the curtain and the back wall.
                    s.set(x, FLOOR, z, z >= zf - 1 ? BlockKind.TD_PATH : BlockKind.TD_SPAWN_FRAME);
                }
            }
            // glow strip, curtain and back wall
            for (int x = bx0; x <= bx1; x++) {
                // The curtain fills row zf - 2 and the solid back wall row zf - 3, from FLOOR + 1
                // to top - 1, closing the far side of the arch.
                s.set(x, top - 1, zf, BlockKind.TD_SPAWN_GLOW);
                for (int y = FLOOR + 1; y < top; y++) {
                    s.set(x, y, zf - 2, BlockKind.TD_SPAWN_CURTAIN);
                    s.set(x, y, zf - 3, BlockKind.TD_SPAWN_FRAME);
                }
            }
            // end rods on the arch corners
            s.set(bx0 - 2, top + 2, zf, BlockKind.TD_ROD);
            s.set(bx1 + 2, top + 2, zf, BlockKind.TD_ROD);
        }
    }

    /** South exit portal with the crystal behind it. */
    static final class ExitPortal extends Feature {
        final TdField f;
        final int bx0, bx1;
        final int zf; // row just south of the field

        ExitPortal(TdField f) {
            this.f = f;
            // The opening starts at cell gw / 2 - 2 and is 8 blocks wide; gw 20 gives cell 8. zf
            // is gz1, and the footprint runs 7 rows south of it to take in the crystal.
            int e0 = f.gw / 2 - 2;
            this.bx0 = f.blockX(e0);
            this.bx1 = bx0 + 8 - 1;
            this.zf = f.originZ + f.gh * TdField.CELL;
            bounds(bx0 - 3, zf, bx1 + 3, zf + 7);
            layer = L_BUILD;
        }

        @Override
        public void stamp(MapPlan plan, VoxelSink s) {
            int top = FLOOR + 10;
            // Three rows deep (zf..zf + 2), with the curtain in row zf + 1 and no back wall,
            // unlike the spawn arch.
            for (int z = zf; z <= zf + 2; z++) {
                for (int y = FLOOR + 1; y <= top + 1; y++) {
                    for (int x : new int[]{bx0 - 1, bx1 + 1}) {
                        boolean glow = (y == FLOOR + 3 || y == FLOOR + 6) && z == zf;
                        s.set(x, y, z, glow ? BlockKind.TD_EXIT_GLOW : BlockKind.TD_EXIT_FRAME);
                    }
                }
                for (int x = bx0 - 2; x <= bx1 + 2; x++) {
                    s.set(x, top, z, BlockKind.TD_EXIT_FRAME);
                    s.set(x, top + 1, z, BlockKind.TD_EXIT_FRAME);
                }
                for (int x = bx0; x <= bx1; x++) {
                    s.set(x, FLOOR, z, BlockKind.TD_PATH);
                }
            }
            for (int x = bx0; x <= bx1; x++) {
                s.set(x, top - 1, zf, BlockKind.TD_EXIT_GLOW);
                for (int y = FLOOR + 1; y < top; y++) {
                    s.set(x, y, zf + 1, BlockKind.TD_EXIT_CURTAIN);
                }
            }
            // the crystal on a base, capped with glow and rods
            int cx = (bx0 + bx1) / 2;
            // With bx1 = bx0 + 7 and bx0 non-negative, cx is bx0 + 3, so columns cx and cx + 1
            // straddle the middle of the opening. The crystal stands 5 rows south of the arch
            // front.
            int cz = zf + 5;
            // The base is 4 by 3 blocks: dx -1..2 around the pair cx, cx + 1.
            for (int dz = -1; dz <= 1; dz++) {
                for (int dx = -1; dx <= 2; dx++) {
                    s.set(cx + dx, FLOOR, cz + dz, BlockKind.TD_EXIT_FRAME);
                }
            }
            for (int y = FLOOR + 1; y <= FLOOR + 7; y++) {
                // r is 1 from FLOOR + 1 to FLOOR + 5 and 0 for FLOOR + 6 and FLOOR + 7.
                int r = y <= FLOOR + 2 ? 1 : (y >= FLOOR + 6 ? 0 : 1);
                for (int dz = -r; dz <= r; dz++) {
                    for (int dx = -r; dx <= r + 1; dx++) {
                        // With r 1, the test keeps all four blocks of the middle row (sums 1.5,
                        // 0.5, 0.5, 1.5). In the outer rows it keeps only dx 0 and 1 (sum 1.5; the
                        // others give 2.5), forming an 8-block cross. With r 0, only cx and cx + 1
                        // are set.
                        if (r == 0 || Math.abs(dz) + Math.abs(dx - 0.5) <= 1.6) {
                            s.set(cx + dx, y, cz + dz, BlockKind.TD_CRYSTAL);
                        }
                    }
                }
            }
            // Glow and rods sit directly on the two-block tip at FLOOR + 7.
            s.set(cx, FLOOR + 8, cz, BlockKind.TD_EXIT_GLOW);
            s.set(cx + 1, FLOOR + 8, cz, BlockKind.TD_EXIT_GLOW);
            s.set(cx, FLOOR + 9, cz, BlockKind.TD_ROD);
            s.set(cx + 1, FLOOR + 9, cz, BlockKind.TD_ROD);
        }
    }

    /** Elevated walkway outside a side wall. */
    static final class Walkway extends Feature {
        final TdField f;
        final boolean west;

        Walkway(TdField f, int x0, int x1, boolean west) {
            this.f = f;
            this.west = west;
            // The walkway runs from 4 rows north of the grid to 3 rows south of it, past both ends
            // of the side walls.
            bounds(x0, f.originZ - 4, x1, f.originZ + f.gh * TdField.CELL + 3);
            layer = L_BUILD;
        }

        @Override
        public void stamp(MapPlan plan, VoxelSink s) {
            // The deck is at FLOOR + WALKWAY_H, with two base layers under it.
            int top = TdMapBuilder.FLOOR + TdMapBuilder.WALKWAY_H;
            // The rail goes on the side away from the field: minX for the west walkway, maxX for
            // the east one.
            int rail = west ? minX : maxX;
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    for (int y = TdMapBuilder.FLOOR + 1; y < top; y++) {
                        s.set(x, y, z, BlockKind.TD_PLATFORM_BASE);
                    }
                    s.set(x, top, z, BlockKind.TD_PLATFORM);
                    if (x == rail) {
                        s.set(x, top + 1, z, z == minZ || z == maxZ
                                ? BlockKind.TD_PLATFORM_BASE : BlockKind.TD_RAIL_NS);
                        // Lamps come every 8 rows, starting 4 in; with minZ = originZ - 4 they
                        // fall at originZ, originZ + 8 and so on. The two end rows get a solid
                        // post instead of a fence.
                        if ((z - minZ) % 8 == 4) {
                            s.set(x, top + 2, z, BlockKind.TD_LAMP);
                        }
                    }
                }
            }
        }
    }

    /** Viewing balcony beyond the exit side of the field. */
    static final class Balcony extends Feature {
        final int cx;
        final int cz;

        Balcony(TdField f) {
            // gw * CELL / 2 is (gw * CELL) / 2, the middle of the grid width. cz is BALCONY_H rows
            // beyond gz1, the first row south of the grid.
            this.cx = f.originX + f.gw * TdField.CELL / 2;
            int zf = f.originZ + f.gh * TdField.CELL;
            this.cz = zf + TdMapBuilder.BALCONY_H;
            // The balcony is 19 blocks wide and 8 deep. Its north edge at zf + 9 leaves one free
            // row after the exit portal's last row, zf + 7.
            bounds(cx - 9, cz - 3, cx + 9, cz + 4);
            layer = L_BUILD;
        }

        @Override
        public void stamp(MapPlan plan, VoxelSink s) {
            int top = TdMapBuilder.FLOOR + 12;
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    boolean edgeX = x == minX || x == maxX;
                    boolean edgeZ = z == minZ || z == maxZ;
                    s.set(x, top, z, BlockKind.TD_PLATFORM);
                    // Corners get posts from the floor up, with a lamp above the rail line. The
                    // long edges get fences joined along their axis.
                    if (edgeX && edgeZ) {
                        for (int y = TdMapBuilder.FLOOR + 1; y < top; y++) {
                            s.set(x, y, z, BlockKind.TD_PLATFORM_BASE);
                        }
                        s.set(x, top + 1, z, BlockKind.TD_PLATFORM_BASE);
                        s.set(x, top + 2, z, BlockKind.TD_LAMP);
                    } else if (edgeX) {
                        s.set(x, top + 1, z, BlockKind.TD_RAIL_NS);
                    } else if (edgeZ) {
                        s.set(x, top + 1, z, BlockKind.TD_RAIL_EW);
                    }
                }
            }
            // 2x2 support pillar under the deck
            for (int y = TdMapBuilder.FLOOR + 1; y < top; y++) {
                for (int dz = 0; dz <= 1; dz++) {
                    for (int dx = 0; dx <= 1; dx++) {
                        // The pillar covers x cx - 1..cx and z cz + 1..cz + 2, just south of
                        // centre, from FLOOR + 1 up to the deck.
                        s.set(cx + dx - 1, y, cz + dz + 1, BlockKind.TD_PLATFORM_BASE);
                    }
                }
            }
        }
    }
}
