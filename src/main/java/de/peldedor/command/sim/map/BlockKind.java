package de.peldedor.command.sim.map;

/** Block palette indices for {@link VoxelSink}. Names only - no server types here. */
public enum BlockKind {
    /**
     * Ordinals double as palette indices, so inserting or reordering constants shifts every index
     * after that point.
     */
    AIR,

    // terrain core
    BEDROCK, STONE, DEEP, SUB, SUB_SAND,
    // surfaces
    TOP_GRASS, TOP_DIRT, TOP_COARSE, TOP_PODZOL, TOP_SAND, TOP_GRAVEL, TOP_SNOW, TOP_MUD,
    TOP_MOSS, TOP_ROCK, TOP_CLIFF, TOP_ASH, TOP_PATH, TOP_ROAD, TOP_PLAZA, TOP_FARMLAND,
    TOP_SHORE, TOP_RIVERBED, TOP_MOUNTAIN, TOP_LUSH,
    CLIFF_A, CLIFF_B, MOUNTAIN_ROCK, MOUNTAIN_CAP, SKY_UNDER,

    // fluids / ice
    WATER, LAVA, ICE, SNOW_LAYER,

    // trees
    OAK_LOG, OAK_LEAVES, BIRCH_LOG, BIRCH_LEAVES, SPRUCE_LOG, SPRUCE_LEAVES, ACACIA_LOG, ACACIA_LEAVES,
    JUNGLE_LOG, JUNGLE_LEAVES, MANGROVE_LOG, MANGROVE_LEAVES, DARK_OAK_LOG, DARK_OAK_LEAVES,
    CHERRY_LOG, CHERRY_LEAVES, WARPED_STEM, WARPED_WART, CRIMSON_STEM, CRIMSON_WART, BASALT_PILLAR,

    // vegetation / flora
    GRASS_PLANT, FERN, FLOWER_A, FLOWER_B, FLOWER_C, DEAD_BUSH, LILY, CACTUS, BERRY_BUSH,
    ALIEN_PLANT, MOSS_CARPET,
    BOULDER, BOULDER2,

    // roads / infra
    ROAD_EDGE, ROAD_LINE, CURB, STREET, WOOD_DECK, WOOD_BEAM, WOOD_RAIL, WOOD_POST,
    STONE_DECK, STONE_ARCH, STONE_PARAPET, STONE_PILLAR,
    STEEL_DECK, STEEL_BEAM, STEEL_TRUSS, STEEL_RAIL, SKY_DECK, SKY_ROPE, SKY_POST,
    TUNNEL_LINING, TUNNEL_FLOOR, LAMP,

    // structures
    U_WALL, U_WALL2, U_TRIM, U_WINDOW, U_ROOF, U_FLOOR,
    R_WALL, R_TRIM, R_FLOOR, R_FOUNDATION, R_ROOF_N, R_ROOF_S, R_ROOF_E, R_ROOF_W, R_ROOF_TOP,
    FENCE, HAY, CROP, METAL, IRON_BARS, GOLD_BLOCK, ALTAR, PILLAR, TENT, CRATE, CHAIN,
    RUBBLE, MOSSY,

    // district accents
    ACCENT_WOOL, ACCENT_CONCRETE, ACCENT_TERRACOTTA, ACCENT_GLASS, ACCENT_PANE, ACCENT_CARPET,

    // resources
    RES_STONE, RES_GOLD, RES_ORE, RES_CRYSTAL, RES_CRYSTAL_BUD, RES_OIL, RES_SUPPLY,
    ORE_IRON, ORE_GOLD, ORE_COAL, ORE_COPPER, ORE_DIAMOND,

    // tower defense build
    TD_FLOOR_A, TD_FLOOR_B, TD_PATH, TD_WALL, TD_WALL_CAP, TD_HEDGE,
    TD_PLATFORM, TD_PLATFORM_BASE, TD_RAIL_NS, TD_RAIL_EW, TD_LAMP,
    TD_SPAWN_FRAME, TD_SPAWN_GLOW, TD_SPAWN_CURTAIN,
    TD_EXIT_FRAME, TD_EXIT_GLOW, TD_EXIT_CURTAIN,
    TD_CRYSTAL, TD_ROD;

    /**
     * Cached because values() returns a new array on each call; of() throws
     * ArrayIndexOutOfBoundsException for an ordinal outside 0..V.length-1.
     */
    private static final BlockKind[] V = values();
    public static BlockKind of(int ord) { return V[ord]; }

    /**
     * The range test relies on ACCENT_WOOL through ACCENT_CARPET staying declared next to each
     * other.
     */
    public boolean isAccent() { return ordinal() >= ACCENT_WOOL.ordinal() && ordinal() <= ACCENT_CARPET.ordinal(); }

    /** Whether this kind is air, a small plant or a carpet-like layer rather than a solid block. */
    public boolean passable() {
        return switch (this) {
            // ACCENT_CARPET is the only accent listed, so the other accents count as solid.
            case AIR, GRASS_PLANT, FERN, FLOWER_A, FLOWER_B, FLOWER_C, DEAD_BUSH, LILY,
                 MOSS_CARPET, SNOW_LAYER, ALIEN_PLANT, ACCENT_CARPET -> true;
            default -> false;
        };
    }

    /** Whether this kind is water or lava. */
    public boolean fluid() { return this == WATER || this == LAVA; }
}
