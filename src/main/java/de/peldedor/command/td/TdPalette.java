/*
 * Fills the palette entries for the TD_ block kinds with Minecraft block-state strings. apply
 * first writes a default for each kind, then the theme switch replaces some of them. Any kind a
 * theme does not override keeps its default. The table is indexed by BlockKind ordinal, and
 * entries for other kinds are left as they were.
 */
package de.peldedor.command.td;

import de.peldedor.command.sim.map.BlockKind;
import de.peldedor.command.sim.map.Theme;

/**
 * Palette entries for the TD block kinds: defaults first, then
 * per-theme overrides written into the given table.
 */
public final class TdPalette {

    private TdPalette() {
    }

    /**
     * Indexes by ordinal, so the table must be longer than the highest TD_ ordinal or the write
     * throws ArrayIndexOutOfBoundsException. A later put for the same kind replaces the earlier
     * one.
     */
    private static void put(String[] table, BlockKind kind, String id) {
        table[kind.ordinal()] = id;
    }

    /**
     * Defaults must come before the switch so the overrides land last. Every kind stamped by
     * TdMapBuilder's features gets a default on each call, so reusing a table with another theme
     * carries over no earlier override. A null theme throws NullPointerException at the switch,
     * after the defaults are written.
     */
    public static void apply(String[] t, Theme theme) {
        // defaults
        put(t, BlockKind.TD_FLOOR_A, "minecraft:grass_block");
        put(t, BlockKind.TD_FLOOR_B, "minecraft:moss_block");
        put(t, BlockKind.TD_PATH, "minecraft:coarse_dirt");
        put(t, BlockKind.TD_WALL, "minecraft:stone_bricks");
        // The bottom-slab state makes the wall cap a half block on top of the three wall blocks.
        put(t, BlockKind.TD_WALL_CAP, "minecraft:stone_brick_slab[type=bottom]");
        // persistent=true keeps the leaf blocks from decaying, since no log stands near the
        // hedges.
        put(t, BlockKind.TD_HEDGE, "minecraft:oak_leaves[persistent=true]");
        put(t, BlockKind.TD_PLATFORM, "minecraft:spruce_planks");
        put(t, BlockKind.TD_PLATFORM_BASE, "minecraft:stone_bricks");
        // Fence states are preset with their connections. NS rails run along the walkway and the
        // balcony's x-edges, and EW rails along the balcony's z-edges.
        put(t, BlockKind.TD_RAIL_NS, "minecraft:spruce_fence[north=true,south=true]");
        put(t, BlockKind.TD_RAIL_EW, "minecraft:spruce_fence[east=true,west=true]");
        put(t, BlockKind.TD_LAMP, "minecraft:lantern");
        // spawn portal: dark stone with a glow
        put(t, BlockKind.TD_SPAWN_FRAME, "minecraft:polished_blackstone_bricks");
        put(t, BlockKind.TD_SPAWN_GLOW, "minecraft:crying_obsidian");
        put(t, BlockKind.TD_SPAWN_CURTAIN, "minecraft:purple_stained_glass");
        // exit portal: quartz + sea lantern, crystal
        put(t, BlockKind.TD_EXIT_FRAME, "minecraft:quartz_bricks");
        put(t, BlockKind.TD_EXIT_GLOW, "minecraft:sea_lantern");
        put(t, BlockKind.TD_EXIT_CURTAIN, "minecraft:light_blue_stained_glass");
        put(t, BlockKind.TD_CRYSTAL, "minecraft:amethyst_block");
        put(t, BlockKind.TD_ROD, "minecraft:end_rod");

        // Themes without a case fall to default and keep every default entry.
        switch (theme) {
            // ARID keeps the default lamp, spawn glow and curtain, and the exit glow, curtain,
            // crystal and rods.
            case ARID -> {
                put(t, BlockKind.TD_FLOOR_A, "minecraft:smooth_sandstone");
                put(t, BlockKind.TD_FLOOR_B, "minecraft:cut_sandstone");
                put(t, BlockKind.TD_PATH, "minecraft:packed_mud");
                put(t, BlockKind.TD_WALL, "minecraft:cut_sandstone");
                put(t, BlockKind.TD_WALL_CAP, "minecraft:sandstone_slab[type=bottom]");
                put(t, BlockKind.TD_HEDGE, "minecraft:acacia_leaves[persistent=true]");
                put(t, BlockKind.TD_PLATFORM, "minecraft:acacia_planks");
                put(t, BlockKind.TD_PLATFORM_BASE, "minecraft:cut_sandstone");
                put(t, BlockKind.TD_RAIL_NS, "minecraft:acacia_fence[north=true,south=true]");
                put(t, BlockKind.TD_RAIL_EW, "minecraft:acacia_fence[east=true,west=true]");
                put(t, BlockKind.TD_SPAWN_FRAME, "minecraft:red_sandstone");
                put(t, BlockKind.TD_EXIT_FRAME, "minecraft:chiseled_sandstone");
            }
            // FROZEN keeps the default platform, rails, lamp, spawn glow and curtain, exit
            // curtain, crystal and rods.
            case FROZEN -> {
                put(t, BlockKind.TD_FLOOR_A, "minecraft:snow_block");
                put(t, BlockKind.TD_FLOOR_B, "minecraft:packed_ice");
                put(t, BlockKind.TD_PATH, "minecraft:gravel");
                put(t, BlockKind.TD_HEDGE, "minecraft:spruce_leaves[persistent=true]");
                put(t, BlockKind.TD_WALL, "minecraft:polished_diorite");
                put(t, BlockKind.TD_WALL_CAP, "minecraft:polished_diorite_slab[type=bottom]");
                put(t, BlockKind.TD_PLATFORM_BASE, "minecraft:polished_diorite");
                put(t, BlockKind.TD_SPAWN_FRAME, "minecraft:deepslate_bricks");
                put(t, BlockKind.TD_EXIT_FRAME, "minecraft:packed_ice");
                put(t, BlockKind.TD_EXIT_GLOW, "minecraft:blue_ice");
            }
            // VOLCANIC changes only the field, walkway and spawn arch; every exit portal entry
            // stays default.
            case VOLCANIC -> {
                put(t, BlockKind.TD_FLOOR_A, "minecraft:polished_blackstone");
                put(t, BlockKind.TD_FLOOR_B, "minecraft:blackstone");
                put(t, BlockKind.TD_PATH, "minecraft:smooth_basalt");
                put(t, BlockKind.TD_WALL, "minecraft:polished_blackstone_bricks");
                put(t, BlockKind.TD_WALL_CAP, "minecraft:polished_blackstone_brick_slab[type=bottom]");
                put(t, BlockKind.TD_HEDGE, "minecraft:nether_wart_block");
                put(t, BlockKind.TD_PLATFORM, "minecraft:crimson_planks");
                put(t, BlockKind.TD_PLATFORM_BASE, "minecraft:polished_blackstone_bricks");
                put(t, BlockKind.TD_RAIL_NS, "minecraft:crimson_fence[north=true,south=true]");
                put(t, BlockKind.TD_RAIL_EW, "minecraft:crimson_fence[east=true,west=true]");
                put(t, BlockKind.TD_LAMP, "minecraft:soul_lantern");
                put(t, BlockKind.TD_SPAWN_FRAME, "minecraft:basalt");
                put(t, BlockKind.TD_SPAWN_GLOW, "minecraft:magma_block");
                put(t, BlockKind.TD_SPAWN_CURTAIN, "minecraft:red_stained_glass");
            }
            case ALIEN -> {
                put(t, BlockKind.TD_FLOOR_A, "minecraft:end_stone");
                put(t, BlockKind.TD_FLOOR_B, "minecraft:end_stone_bricks");
                put(t, BlockKind.TD_PATH, "minecraft:purpur_block");
                put(t, BlockKind.TD_WALL, "minecraft:purpur_block");
                put(t, BlockKind.TD_WALL_CAP, "minecraft:purpur_slab[type=bottom]");
                put(t, BlockKind.TD_HEDGE, "minecraft:warped_wart_block");
                put(t, BlockKind.TD_PLATFORM, "minecraft:warped_planks");
                put(t, BlockKind.TD_PLATFORM_BASE, "minecraft:end_stone_bricks");
                put(t, BlockKind.TD_RAIL_NS, "minecraft:warped_fence[north=true,south=true]");
                put(t, BlockKind.TD_RAIL_EW, "minecraft:warped_fence[east=true,west=true]");
                // TD_LAMP becomes the same block as the default TD_ROD, so lamps match the portal
                // rods.
                put(t, BlockKind.TD_LAMP, "minecraft:end_rod");
                put(t, BlockKind.TD_SPAWN_FRAME, "minecraft:obsidian");
            }
            default -> {
            }
        }
    }
}
