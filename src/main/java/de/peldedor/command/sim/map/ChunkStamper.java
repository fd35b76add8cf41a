/*
 * Turns a MapPlan into blocks for a rectangular tile window. fillArea first writes each column
 * through column, which builds bedrock or a floating underside, layered subsoil, the surface
 * block, water or lava and then a single plant chosen by seeded hashes; columns outside the grid
 * go to backdrop, which draws a sea floor or a rising mountain ring up to RING tiles out. It then
 * gathers the features from the plan's FeatureIndex, drops repeats and stamps them sorted by
 * layer, after all terrain.
 */
package de.peldedor.command.sim.map;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Stateless builder: stamps the {@link MapPlan} columns of a tile window into a {@link VoxelSink},
 * then the intersecting features in layer order on top.
 */
public final class ChunkStamper {
    /**
     * Farthest distance outside the grid, in tiles, that backdrop still fills.
     */
    public static final int RING = 64;
    /**
     * Road or bridge columns never get cliff banding.
     */
    private static final int F_STREET_LIKE = (MapPlan.F_ROAD | MapPlan.F_BRIDGE);
    /**
     * Any set bit of this mask in a column's flags suppresses every plant there.
     */
    private static final int F_NO_PLANTS = 0x24526720;

    private ChunkStamper() {}

    /** Fills the w x d tile window at (x0, z0), then stamps the features that intersect it. */
    public static void fillArea(MapPlan plan, int x0, int z0, int w, int d, VoxelSink sink) {
        for (int z = z0; z < z0 + d; z++)
            for (int x = x0; x < x0 + w; x++) column(plan, x, z, sink);
        IdentityHashMap<Feature, Boolean> seen = new IdentityHashMap<>();
        List<Feature> list = new ArrayList<>();
        FeatureIndex fi = plan.index();
        // Walks the 16-aligned cells covering the window; floorDiv keeps negative starts right,
        // e.g. x0 -5 starts at -16 rather than 0.
        for (int cz = Math.floorDiv(z0, 16) * 16; cz < z0 + d; cz += 16)
            for (int cx = Math.floorDiv(x0, 16) * 16; cx < x0 + w; cx += 16)
                for (Feature f : fi.at(cx, cz))
                    if (f.intersects(x0, z0, x0 + w - 1, z0 + d - 1) && seen.put(f, Boolean.TRUE) == null)
                        list.add(f);
        // List.sort is stable, so features of equal layer keep discovery order.
        list.sort((a, b) -> Integer.compare(a.layer, b.layer));
        for (Feature f : list) f.stamp(plan, sink);
    }

    /**
     * Maps each Surface constant one-to-one onto its TOP_ block.
     */
    static BlockKind top(Surface s) {
        return switch (s) {
            case GRASS -> BlockKind.TOP_GRASS;
            case DIRT -> BlockKind.TOP_DIRT;
            case COARSE -> BlockKind.TOP_COARSE;
            case PODZOL -> BlockKind.TOP_PODZOL;
            case SAND -> BlockKind.TOP_SAND;
            case GRAVEL -> BlockKind.TOP_GRAVEL;
            case SNOW -> BlockKind.TOP_SNOW;
            case MUD -> BlockKind.TOP_MUD;
            case MOSS -> BlockKind.TOP_MOSS;
            case ROCK -> BlockKind.TOP_ROCK;
            case CLIFF -> BlockKind.TOP_CLIFF;
            case ASH -> BlockKind.TOP_ASH;
            case PATH -> BlockKind.TOP_PATH;
            case ROAD -> BlockKind.TOP_ROAD;
            case PLAZA -> BlockKind.TOP_PLAZA;
            case FARMLAND -> BlockKind.TOP_FARMLAND;
            case SHORE -> BlockKind.TOP_SHORE;
            case RIVERBED -> BlockKind.TOP_RIVERBED;
            case MOUNTAIN -> BlockKind.TOP_MOUNTAIN;
            case LUSH -> BlockKind.TOP_LUSH;
        };
    }

    /** One column: terrain core + water + plants; backdrop if out of grid. */
    public static void column(MapPlan plan, int x, int z, VoxelSink sink) {
        int n = plan.size;
        if (x < 0 || z < 0 || x >= n || z >= n) { backdrop(plan, x, z, sink); return; }
        int i = plan.idx(x, z);
        int top = plan.height[i];
        if (top == MapPlan.NONE) return;
        int f = plan.flags[i];
        // Unsigned byte: 0 means a column grounded on bedrock at floorY; otherwise a floating slab
        // that many blocks deep, ending no lower than floorY+1.
        int under = plan.under[i] & 0xff;
        int bottom = under == 0 ? plan.floorY : Math.max(plan.floorY + 1, top - under);
        Surface surf = plan.surfaceAt(i);
        int drop = plan.drop[i];
        boolean sandy = surf == Surface.SAND || surf == Surface.SHORE;

        if (under == 0) sink.set(x, plan.floorY, z, BlockKind.BEDROCK);
        // Check order matters: floating underside first, then alternating CLIFF_A/CLIFF_B bands
        // every two y over the top drop blocks of steep non-road columns, then mountain rock, then
        // 3 subsoil layers, then DEEP within 4 of floorY, else STONE.
        for (int y = under == 0 ? bottom + 1 : bottom; y < top; y++) {
            BlockKind k;
            // Example: top 100, under 20 gives bottom 80; y 80..95 is SKY_UNDER and 96..99 fall to
            // the later rules.
            if (under != 0 && y < top - 4) k = BlockKind.SKY_UNDER;
            else if (drop >= 3 && y > top - drop - 1 && (f & F_STREET_LIKE) == 0)
                k = ((y >> 1) & 1) == 0 ? BlockKind.CLIFF_A : BlockKind.CLIFF_B;
            else if ((f & MapPlan.F_MOUNTAIN) != 0) k = BlockKind.MOUNTAIN_ROCK;
            else if (y >= top - 3) k = sandy ? BlockKind.SUB_SAND : BlockKind.SUB;
            else k = y < plan.floorY + 4 ? BlockKind.DEEP : BlockKind.STONE;
            sink.set(x, y, z, k);
        }
        BlockKind tk = top(surf);
        // Mountain columns within 16 blocks of topY get a cap instead of their surface block.
        if ((f & MapPlan.F_MOUNTAIN) != 0 && top >= plan.topY - 16) tk = BlockKind.MOUNTAIN_CAP;
        sink.set(x, top, z, tk);

        int w = plan.water[i];
        // Fluid is placed only when its level is above the ground.
        if (w != MapPlan.NONE && w > top) {
            BlockKind fl = (f & MapPlan.F_LAVA) != 0 ? BlockKind.LAVA : BlockKind.WATER;
            for (int y = top + 1; y <= w; y++) sink.set(x, y, z, fl);
            // Ice replaces the top fluid layer; in swamps about 6% of water columns at most 2 deep
            // get a lily one above the surface.
            if ((f & MapPlan.F_ICE) != 0) sink.set(x, w, z, BlockKind.ICE);
            else if (plan.options.terrain == Terrain.SWAMP && fl == BlockKind.WATER
                    && w - top <= 2 && hash(plan, x, z, 7) < 0.06)
                sink.set(x, w + 1, z, BlockKind.LILY);
            return; // no land plants in water
        }
        plants(plan, i, x, z, top, surf, f, sink);
    }

    private static double hash(MapPlan plan, int x, int z, int salt) {
        // The salt shifts the seed so each decision (3 plant chance, 5 plant kind, 7 lily) draws
        // its own value per column.
        return Rng.hash01(plan.usedSeed + salt, x, z);
    }

    private static void plants(MapPlan plan, int i, int x, int z, int top, Surface surf, int f, VoxelSink sink) {
        if ((f & F_NO_PLANTS) != 0) return;
        double veg = plan.options.vegetation;
        double h = hash(plan, x, z, 3);
        Theme th = plan.theme;
        // Frozen snow or grass gets a snow layer on 35% of columns and nothing else.
        if (th == Theme.FROZEN && (surf == Surface.SNOW || surf == Surface.GRASS)) {
            if (h < 0.35) sink.set(x, top + 1, z, BlockKind.SNOW_LAYER);
            return;
        }
        boolean soil = surf == Surface.GRASS || surf == Surface.LUSH || surf == Surface.PODZOL || surf == Surface.MOSS;
        // Arid theme or sand: dead bush on 1% times vegetation, never on shore; only arid lush
        // columns go on to regular plants.
        if (th == Theme.ARID || surf == Surface.SAND) {
            if (h < 0.01 * veg && surf != Surface.SHORE) sink.set(x, top + 1, z, BlockKind.DEAD_BUSH);
            if (th != Theme.ARID || surf != Surface.LUSH) return;
        }
        // Volcanic ground gets only sparse dead bushes, 0.6% times vegetation.
        if (th == Theme.VOLCANIC) {
            if (h < 0.006 * veg) sink.set(x, top + 1, z, BlockKind.DEAD_BUSH);
            return;
        }
        if (!soil) return;
        // With vegetation 1, 14% of soil columns get a plant, 28% in jungle terrain.
        double dens = (plan.options.terrain == Terrain.JUNGLE ? 0.28 : 0.14) * veg;
        if (h >= dens) return;
        double r = hash(plan, x, z, 5);
        BlockKind k;
        // A second hash picks the kind: 70% grass, 12% fern, 8, 6 and 4% flowers A, B and C; alien
        // theme 70% alien plant, 15% each flower A and B.
        if (th == Theme.ALIEN) k = r < 0.7 ? BlockKind.ALIEN_PLANT : r < 0.85 ? BlockKind.FLOWER_A : BlockKind.FLOWER_B;
        else if (r < 0.7) k = BlockKind.GRASS_PLANT;
        else if (r < 0.82) k = BlockKind.FERN;
        else if (r < 0.9) k = BlockKind.FLOWER_A;
        else if (r < 0.96) k = BlockKind.FLOWER_B;
        else k = BlockKind.FLOWER_C;
        sink.set(x, top + 1, z, k);
    }

    /** Distant terrain in the edge ring outside the grid. */
    public static void backdrop(MapPlan plan, int x, int z, VoxelSink sink) {
        int n = plan.size;
        // Distance outside the grid per axis: x = n gives 1, x = -3 gives 3; d is the larger of
        // the two.
        int dx = x < 0 ? -x : x >= n ? x - n + 1 : 0;
        int dz = z < 0 ? -z : z >= n ? z - n + 1 : 0;
        int d = Math.max(dx, dz);
        if (d > RING) return;
        Terrain t = plan.options.terrain;
        if (t == Terrain.SKYWORLD) return; // no backdrop for sky worlds
        // Clamped to the nearest edge tile so backdrop follows that edge's height.
        int cx = Math.max(0, Math.min(n - 1, x)), cz = Math.max(0, Math.min(n - 1, z));
        // Two hash octaves with equal weight: 6-tile cells on clamped coordinates and 11-tile
        // cells on raw ones.
        double nz = Rng.hash01(plan.usedSeed, cx / 6, cz / 6) * 0.5
                + Rng.hash01(plan.usedSeed + 1L, x / 11, z / 11) * 0.5;
        sink.set(x, plan.floorY, z, BlockKind.BEDROCK);
        if (t == Terrain.ISLANDS) {
            // The sea floor starts 6 below waterTop and sinks one block per 8 tiles of distance,
            // never below floorY+1.
            int floor = Math.max(plan.floorY + 1, plan.waterTop - 6 - d / 8);
            for (int y = plan.floorY + 1; y <= floor; y++) sink.set(x, y, z, BlockKind.STONE);
            sink.set(x, floor, z, BlockKind.TOP_SAND);
            BlockKind fl = plan.theme.lava() ? BlockKind.LAVA : BlockKind.WATER;
            for (int y = floor + 1; y <= plan.waterTop; y++) sink.set(x, y, z, fl);
            return;
        }
        int edge = plan.height[plan.idx(cx, cz)];
        if (edge == MapPlan.NONE) edge = 64;
        // Example: edge 70, step 4, d 10, nz 0.5: max(70, 72) + 6 = 78, plus (int)(5.5 + 7) = 12,
        // giving 90; the noise ramps in over the first 10 tiles.
        int top = Math.max(edge, 64 + plan.step * 2) + 6
                + (int) (d * 0.55 + nz * 14 * Math.min(1, d / 10.0));
        top = Math.min(top, plan.topY);
        for (int y = plan.floorY + 1; y < top; y++) sink.set(x, y, z, BlockKind.MOUNTAIN_ROCK);
        // Cap block when the top is within 12 of topY.
        sink.set(x, top, z, top > plan.topY - 12 ? BlockKind.MOUNTAIN_CAP : BlockKind.TOP_MOUNTAIN);
    }
}
