/*
 * Builds, once when the class is loaded, a per-theme lookup from each BlockKind ordinal to a
 * Minecraft block-state string, and answers lookups through id. The static initializer first fills
 * one array for TEMPERATE, lets TdPalette.apply add to it, and checks that no slot is still null
 * before storing it. Each other theme then starts as a clone of that checked array, replaces
 * selected slots, and gets its own TdPalette.apply pass. All writes in this class go through put,
 * which indexes by ordinal, so id is only a map lookup followed by an array index.
 */
package de.peldedor.command.sim.map;

import de.peldedor.command.td.TdPalette;

import java.util.EnumMap;

/**
 * The single mapping from block kind to concrete Minecraft block id, per theme. The temperate table is filled completely and
 * checked; every other theme starts as a copy of it and overrides selected entries.
 */
public final class Palette {

    /**
     * Holds one String array per theme, indexed by BlockKind ordinal and sized to the full enum.
     * Entries are stored for TEMPERATE, ARID, FROZEN, VOLCANIC and ALIEN. For a Theme key that was
     * never put, get yields null and id fails when it indexes that null.
     */
    private static final EnumMap<Theme, String[]> TABLE = new EnumMap<>(Theme.class);

    static {
        // Every slot starts as null, and the completeness loop below relies on that to find kinds
        // that never got an id. Because the length comes from BlockKind.values(), a new enum
        // constant gets a slot automatically. If neither a put here nor TdPalette fills that slot,
        // class initialization fails.
        String[] kind = new String[BlockKind.values().length];
        // Values are block-state strings: a namespaced id, optionally followed by bracketed
        // properties, as in the farmland and stairs entries further down.
        put(kind, BlockKind.AIR, "minecraft:air");
        put(kind, BlockKind.BEDROCK, "minecraft:bedrock");
        put(kind, BlockKind.STONE, "minecraft:stone");
        put(kind, BlockKind.DEEP, "minecraft:deepslate");
        put(kind, BlockKind.SUB, "minecraft:dirt");
        put(kind, BlockKind.SUB_SAND, "minecraft:sandstone");

        // Several surface kinds share an id here, for example TOP_SAND and TOP_SHORE are both
        // sand. Keeping them as separate kinds lets a theme split them: FROZEN turns TOP_SAND into
        // snow_block but TOP_SHORE into gravel.
        put(kind, BlockKind.TOP_GRASS, "minecraft:grass_block");
        put(kind, BlockKind.TOP_DIRT, "minecraft:dirt");
        put(kind, BlockKind.TOP_COARSE, "minecraft:coarse_dirt");
        put(kind, BlockKind.TOP_PODZOL, "minecraft:podzol");
        put(kind, BlockKind.TOP_SAND, "minecraft:sand");
        put(kind, BlockKind.TOP_GRAVEL, "minecraft:gravel");
        put(kind, BlockKind.TOP_SNOW, "minecraft:snow_block");
        put(kind, BlockKind.TOP_MUD, "minecraft:mud");
        put(kind, BlockKind.TOP_MOSS, "minecraft:moss_block");
        put(kind, BlockKind.TOP_ROCK, "minecraft:andesite");
        put(kind, BlockKind.TOP_CLIFF, "minecraft:stone");
        put(kind, BlockKind.TOP_ASH, "minecraft:tuff");
        put(kind, BlockKind.TOP_PATH, "minecraft:dirt_path");
        put(kind, BlockKind.TOP_ROAD, "minecraft:polished_andesite");
        put(kind, BlockKind.TOP_PLAZA, "minecraft:smooth_stone");
        // The bracketed property fixes the placed state, here the wettest farmland (moisture 7),
        // instead of the block's default state.
        put(kind, BlockKind.TOP_FARMLAND, "minecraft:farmland[moisture=7]");
        put(kind, BlockKind.TOP_SHORE, "minecraft:sand");
        put(kind, BlockKind.TOP_RIVERBED, "minecraft:gravel");
        put(kind, BlockKind.TOP_MOUNTAIN, "minecraft:stone");
        put(kind, BlockKind.TOP_LUSH, "minecraft:moss_block");

        // Cliff, mountain and SKY_UNDER kinds are separate from the TOP_ surface kinds. A theme
        // can therefore give a cliff face a different block from the cliff top: ARID uses
        // terracotta for TOP_CLIFF and CLIFF_A but orange_terracotta for CLIFF_B.
        put(kind, BlockKind.CLIFF_A, "minecraft:stone");
        put(kind, BlockKind.CLIFF_B, "minecraft:andesite");
        put(kind, BlockKind.MOUNTAIN_ROCK, "minecraft:stone");
        put(kind, BlockKind.MOUNTAIN_CAP, "minecraft:snow_block");
        put(kind, BlockKind.SKY_UNDER, "minecraft:stone");

        // Fluid and frozen kinds are written only in this base table. No theme below overrides
        // them, so every theme gets these exact ids.
        put(kind, BlockKind.WATER, "minecraft:water");
        put(kind, BlockKind.LAVA, "minecraft:lava");
        put(kind, BlockKind.ICE, "minecraft:packed_ice");
        put(kind, BlockKind.SNOW_LAYER, "minecraft:snow[layers=1]");

        // Logs and leaves come in pairs per wood type. The nether stems and wart blocks, plus the
        // basalt pillar, take the same roles for non-wood trees.
        put(kind, BlockKind.OAK_LOG, "minecraft:oak_log");
        // persistent=true sets the leaves' persistent state, so in Minecraft they do not decay
        // even when no log is close enough.
        put(kind, BlockKind.OAK_LEAVES, "minecraft:oak_leaves[persistent=true]");
        put(kind, BlockKind.BIRCH_LOG, "minecraft:birch_log");
        put(kind, BlockKind.BIRCH_LEAVES, "minecraft:birch_leaves[persistent=true]");
        put(kind, BlockKind.SPRUCE_LOG, "minecraft:spruce_log");
        put(kind, BlockKind.SPRUCE_LEAVES, "minecraft:spruce_leaves[persistent=true]");
        put(kind, BlockKind.ACACIA_LOG, "minecraft:acacia_log");
        put(kind, BlockKind.ACACIA_LEAVES, "minecraft:acacia_leaves[persistent=true]");
        put(kind, BlockKind.JUNGLE_LOG, "minecraft:jungle_log");
        put(kind, BlockKind.JUNGLE_LEAVES, "minecraft:jungle_leaves[persistent=true]");
        put(kind, BlockKind.MANGROVE_LOG, "minecraft:mangrove_log");
        put(kind, BlockKind.MANGROVE_LEAVES, "minecraft:mangrove_leaves[persistent=true]");
        put(kind, BlockKind.DARK_OAK_LOG, "minecraft:dark_oak_log");
        put(kind, BlockKind.DARK_OAK_LEAVES, "minecraft:dark_oak_leaves[persistent=true]");
        put(kind, BlockKind.CHERRY_LOG, "minecraft:cherry_log");
        put(kind, BlockKind.CHERRY_LEAVES, "minecraft:cherry_leaves[persistent=true]");
        put(kind, BlockKind.WARPED_STEM, "minecraft:warped_stem");
        put(kind, BlockKind.WARPED_WART, "minecraft:warped_wart_block");
        put(kind, BlockKind.CRIMSON_STEM, "minecraft:crimson_stem");
        put(kind, BlockKind.CRIMSON_WART, "minecraft:nether_wart_block");
        put(kind, BlockKind.BASALT_PILLAR, "minecraft:basalt");

        // Ground plants, including the small vegetation that ALIEN swaps for nether roots, sprouts
        // and fungi.
        put(kind, BlockKind.GRASS_PLANT, "minecraft:grass");
        put(kind, BlockKind.FERN, "minecraft:fern");
        put(kind, BlockKind.FLOWER_A, "minecraft:dandelion");
        put(kind, BlockKind.FLOWER_B, "minecraft:poppy");
        put(kind, BlockKind.FLOWER_C, "minecraft:cornflower");
        put(kind, BlockKind.DEAD_BUSH, "minecraft:dead_bush");
        put(kind, BlockKind.LILY, "minecraft:lily_pad");
        put(kind, BlockKind.CACTUS, "minecraft:cactus");
        // age=3 is the fully grown berry bush state, just as age=7 on CROP below is fully grown
        // wheat.
        put(kind, BlockKind.BERRY_BUSH, "minecraft:sweet_berry_bush[age=3]");
        put(kind, BlockKind.ALIEN_PLANT, "minecraft:warped_roots");
        put(kind, BlockKind.MOSS_CARPET, "minecraft:moss_carpet");

        put(kind, BlockKind.BOULDER, "minecraft:cobblestone");
        put(kind, BlockKind.BOULDER2, "minecraft:mossy_cobblestone");

        // Road, bridge, tunnel and building-part kinds start here. The prefixes group them (WOOD_,
        // STONE_, STEEL_, SKY_, TUNNEL_, U_, R_), and the themes override whole groups together.
        put(kind, BlockKind.ROAD_EDGE, "minecraft:andesite");
        put(kind, BlockKind.ROAD_LINE, "minecraft:smooth_stone");
        put(kind, BlockKind.CURB, "minecraft:stone_bricks");
        put(kind, BlockKind.STREET, "minecraft:gray_concrete");
        put(kind, BlockKind.WOOD_DECK, "minecraft:spruce_planks");
        put(kind, BlockKind.WOOD_BEAM, "minecraft:stripped_spruce_log");
        put(kind, BlockKind.WOOD_RAIL, "minecraft:spruce_fence");
        put(kind, BlockKind.WOOD_POST, "minecraft:spruce_log");
        put(kind, BlockKind.STONE_DECK, "minecraft:stone_bricks");
        put(kind, BlockKind.STONE_ARCH, "minecraft:stone_bricks");
        put(kind, BlockKind.STONE_PARAPET, "minecraft:stone_brick_wall");
        put(kind, BlockKind.STONE_PILLAR, "minecraft:chiseled_stone_bricks");
        put(kind, BlockKind.STEEL_DECK, "minecraft:polished_andesite");
        put(kind, BlockKind.STEEL_BEAM, "minecraft:gray_concrete");
        put(kind, BlockKind.STEEL_TRUSS, "minecraft:iron_bars");
        put(kind, BlockKind.STEEL_RAIL, "minecraft:iron_bars");
        put(kind, BlockKind.SKY_DECK, "minecraft:dark_oak_planks");
        put(kind, BlockKind.SKY_ROPE, "minecraft:chain");
        put(kind, BlockKind.SKY_POST, "minecraft:dark_oak_log");
        put(kind, BlockKind.TUNNEL_LINING, "minecraft:stone_bricks");
        put(kind, BlockKind.TUNNEL_FLOOR, "minecraft:polished_andesite");
        put(kind, BlockKind.LAMP, "minecraft:lantern");
        put(kind, BlockKind.U_WALL, "minecraft:bricks");
        put(kind, BlockKind.U_WALL2, "minecraft:light_gray_concrete");
        put(kind, BlockKind.U_TRIM, "minecraft:stone_bricks");
        put(kind, BlockKind.U_WINDOW, "minecraft:glass_pane");
        // type=bottom places the slab in the lower half of its block space.
        put(kind, BlockKind.U_ROOF, "minecraft:smooth_stone_slab[type=bottom]");
        put(kind, BlockKind.U_FLOOR, "minecraft:polished_andesite");

        put(kind, BlockKind.R_WALL, "minecraft:oak_planks");
        put(kind, BlockKind.R_TRIM, "minecraft:stripped_oak_log");
        put(kind, BlockKind.R_FLOOR, "minecraft:spruce_planks");
        put(kind, BlockKind.R_FOUNDATION, "minecraft:cobblestone");
        // The four roof stair kinds differ only in the facing property. A theme that changes the
        // roof material must override all four, plus R_ROOF_TOP, as ARID, FROZEN and ALIEN do.
        put(kind, BlockKind.R_ROOF_N, "minecraft:spruce_stairs[facing=north]");
        put(kind, BlockKind.R_ROOF_S, "minecraft:spruce_stairs[facing=south]");
        put(kind, BlockKind.R_ROOF_E, "minecraft:spruce_stairs[facing=east]");
        put(kind, BlockKind.R_ROOF_W, "minecraft:spruce_stairs[facing=west]");
        put(kind, BlockKind.R_ROOF_TOP, "minecraft:spruce_planks");

        put(kind, BlockKind.FENCE, "minecraft:oak_fence");
        put(kind, BlockKind.HAY, "minecraft:hay_block");
        put(kind, BlockKind.CROP, "minecraft:wheat[age=7]");
        put(kind, BlockKind.METAL, "minecraft:iron_block");
        put(kind, BlockKind.IRON_BARS, "minecraft:iron_bars");
        put(kind, BlockKind.GOLD_BLOCK, "minecraft:gold_block");
        put(kind, BlockKind.ALTAR, "minecraft:chiseled_stone_bricks");
        put(kind, BlockKind.PILLAR, "minecraft:quartz_pillar");
        put(kind, BlockKind.TENT, "minecraft:brown_wool");
        put(kind, BlockKind.CRATE, "minecraft:bamboo_block");
        put(kind, BlockKind.CHAIN, "minecraft:chain");
        put(kind, BlockKind.RUBBLE, "minecraft:cobblestone");
        put(kind, BlockKind.MOSSY, "minecraft:mossy_stone_bricks");
        // The accent kinds all start as white variants in this base table. None of the themes
        // below overrides them.
        put(kind, BlockKind.ACCENT_WOOL, "minecraft:white_wool");
        put(kind, BlockKind.ACCENT_CONCRETE, "minecraft:white_concrete");
        put(kind, BlockKind.ACCENT_TERRACOTTA, "minecraft:white_terracotta");
        put(kind, BlockKind.ACCENT_GLASS, "minecraft:white_stained_glass");
        put(kind, BlockKind.ACCENT_PANE, "minecraft:white_stained_glass_pane");
        put(kind, BlockKind.ACCENT_CARPET, "minecraft:white_carpet");
        // Resource and ore kinds are not touched by any theme override below. They keep these ids
        // unless TdPalette.apply writes them.
        put(kind, BlockKind.RES_STONE, "minecraft:cobblestone");
        put(kind, BlockKind.RES_GOLD, "minecraft:raw_gold_block");
        put(kind, BlockKind.RES_ORE, "minecraft:raw_iron_block");
        put(kind, BlockKind.RES_CRYSTAL, "minecraft:amethyst_block");
        put(kind, BlockKind.RES_CRYSTAL_BUD, "minecraft:amethyst_cluster");
        put(kind, BlockKind.RES_OIL, "minecraft:coal_block");
        put(kind, BlockKind.RES_SUPPLY, "minecraft:bamboo_block");
        put(kind, BlockKind.ORE_IRON, "minecraft:iron_ore");
        put(kind, BlockKind.ORE_GOLD, "minecraft:gold_ore");
        put(kind, BlockKind.ORE_COAL, "minecraft:coal_ore");
        put(kind, BlockKind.ORE_COPPER, "minecraft:copper_ore");
        put(kind, BlockKind.ORE_DIAMOND, "minecraft:diamond_ore");

        // tower-defense block kinds are filled in by TdPalette
        TdPalette.apply(kind, Theme.TEMPERATE);

        // The check runs after the TdPalette call, so kinds that only TdPalette fills count as
        // present. The exception is thrown inside the static initializer, so the first use of
        // Palette fails with ExceptionInInitializerError, and later uses fail with
        // NoClassDefFoundError.
        for (int i = 0; i < kind.length; i++) {
            if (kind[i] == null) {
                throw new IllegalStateException("palette misses " + BlockKind.of(i));
            }
        }

        // The temperate array is stored only after the check has passed. Every clone below is
        // taken from this complete array, so each theme begins with every slot filled.
        TABLE.put(Theme.TEMPERATE, kind);

        // clone() copies the array but shares its String elements. Because strings are immutable,
        // put on arid changes only arid's slots and never TEMPERATE's. The clone also carries over
        // the temperate TdPalette entries, which the later apply for ARID works on.
        String[] arid = kind.clone();
        // Only the listed kinds change, and every other kind keeps its temperate id. For example,
        // id(ARID, TOP_GRASS) gives "minecraft:sand", while id(ARID, WATER) still gives
        // "minecraft:water".
        put(arid, BlockKind.SUB, "minecraft:sandstone");
        put(arid, BlockKind.STONE, "minecraft:sandstone");
        put(arid, BlockKind.TOP_GRASS, "minecraft:sand");
        put(arid, BlockKind.TOP_DIRT, "minecraft:coarse_dirt");
        put(arid, BlockKind.TOP_ROCK, "minecraft:smooth_sandstone");
        put(arid, BlockKind.TOP_CLIFF, "minecraft:terracotta");
        put(arid, BlockKind.TOP_LUSH, "minecraft:grass_block");
        put(arid, BlockKind.TOP_MOUNTAIN, "minecraft:red_sandstone");
        put(arid, BlockKind.TOP_PATH, "minecraft:packed_mud");
        put(arid, BlockKind.TOP_ROAD, "minecraft:smooth_sandstone");
        put(arid, BlockKind.TOP_PLAZA, "minecraft:cut_sandstone");
        put(arid, BlockKind.ROAD_EDGE, "minecraft:sandstone");
        put(arid, BlockKind.CLIFF_A, "minecraft:terracotta");
        put(arid, BlockKind.CLIFF_B, "minecraft:orange_terracotta");
        put(arid, BlockKind.MOUNTAIN_ROCK, "minecraft:red_sandstone");
        put(arid, BlockKind.MOUNTAIN_CAP, "minecraft:red_sand");
        put(arid, BlockKind.SKY_UNDER, "minecraft:terracotta");
        put(arid, BlockKind.U_WALL, "minecraft:smooth_sandstone");
        put(arid, BlockKind.U_WALL2, "minecraft:terracotta");
        put(arid, BlockKind.U_TRIM, "minecraft:cut_sandstone");
        put(arid, BlockKind.U_ROOF, "minecraft:sandstone_slab[type=bottom]");
        put(arid, BlockKind.R_WALL, "minecraft:mud_bricks");
        put(arid, BlockKind.R_TRIM, "minecraft:stripped_acacia_log");
        put(arid, BlockKind.R_FOUNDATION, "minecraft:sandstone");
        put(arid, BlockKind.R_ROOF_N, "minecraft:acacia_stairs[facing=north]");
        put(arid, BlockKind.R_ROOF_S, "minecraft:acacia_stairs[facing=south]");
        put(arid, BlockKind.R_ROOF_E, "minecraft:acacia_stairs[facing=east]");
        put(arid, BlockKind.R_ROOF_W, "minecraft:acacia_stairs[facing=west]");
        put(arid, BlockKind.R_ROOF_TOP, "minecraft:acacia_planks");
        put(arid, BlockKind.WOOD_DECK, "minecraft:acacia_planks");
        put(arid, BlockKind.WOOD_RAIL, "minecraft:acacia_fence");
        put(arid, BlockKind.FENCE, "minecraft:acacia_fence");
        put(arid, BlockKind.STONE_DECK, "minecraft:cut_sandstone");
        put(arid, BlockKind.STONE_ARCH, "minecraft:smooth_sandstone");
        put(arid, BlockKind.STONE_PARAPET, "minecraft:sandstone_wall");
        put(arid, BlockKind.TUNNEL_LINING, "minecraft:cut_sandstone");
        put(arid, BlockKind.BOULDER, "minecraft:sandstone");
        put(arid, BlockKind.BOULDER2, "minecraft:terracotta");
        put(arid, BlockKind.RUBBLE, "minecraft:sandstone");
        put(arid, BlockKind.MOSSY, "minecraft:chiseled_sandstone");
        // The array is registered before the loop at the end calls TdPalette.apply on it. That
        // loop reads the array back from TABLE, so a theme not stored here would be passed to
        // apply as null.
        TABLE.put(Theme.ARID, arid);

        // FROZEN keeps the temperate STONE, SUB and mountain kinds. It mainly swaps surfaces to
        // snow and gravel and moves rural buildings to spruce and dark oak.
        String[] frozen = kind.clone();
        put(frozen, BlockKind.TOP_GRASS, "minecraft:snow_block");
        put(frozen, BlockKind.TOP_DIRT, "minecraft:coarse_dirt");
        put(frozen, BlockKind.TOP_LUSH, "minecraft:podzol");
        put(frozen, BlockKind.TOP_SAND, "minecraft:snow_block");
        put(frozen, BlockKind.TOP_SHORE, "minecraft:gravel");
        put(frozen, BlockKind.TOP_ROCK, "minecraft:stone");
        put(frozen, BlockKind.TOP_ROAD, "minecraft:packed_ice");
        put(frozen, BlockKind.TOP_ROAD, "minecraft:spruce_planks");
        put(frozen, BlockKind.TOP_PATH, "minecraft:gravel");
        put(frozen, BlockKind.TOP_PLAZA, "minecraft:polished_diorite");
        put(frozen, BlockKind.CLIFF_A, "minecraft:stone");
        put(frozen, BlockKind.CLIFF_B, "minecraft:diorite");
        put(frozen, BlockKind.R_WALL, "minecraft:spruce_planks");
        put(frozen, BlockKind.R_TRIM, "minecraft:spruce_log");
        put(frozen, BlockKind.R_ROOF_N, "minecraft:dark_oak_stairs[facing=north]");
        put(frozen, BlockKind.R_ROOF_S, "minecraft:dark_oak_stairs[facing=south]");
        put(frozen, BlockKind.R_ROOF_E, "minecraft:dark_oak_stairs[facing=east]");
        put(frozen, BlockKind.R_ROOF_W, "minecraft:dark_oak_stairs[facing=west]");
        put(frozen, BlockKind.R_ROOF_TOP, "minecraft:dark_oak_planks");
        put(frozen, BlockKind.U_WALL, "minecraft:stone_bricks");
        put(frozen, BlockKind.U_WALL2, "minecraft:white_concrete");
        put(frozen, BlockKind.U_TRIM, "minecraft:polished_diorite");
        put(frozen, BlockKind.WOOD_DECK, "minecraft:spruce_planks");
        put(frozen, BlockKind.FENCE, "minecraft:spruce_fence");
        TABLE.put(Theme.FROZEN, frozen);

        // VOLCANIC replaces stone, subsoil, cliff and mountain kinds with blackstone and basalt,
        // and uses magma_block for TOP_SHORE, TOP_RIVERBED and MOUNTAIN_CAP.
        String[] volcanic = kind.clone();
        put(volcanic, BlockKind.STONE, "minecraft:blackstone");
        put(volcanic, BlockKind.SUB, "minecraft:basalt");
        put(volcanic, BlockKind.TOP_GRASS, "minecraft:coarse_dirt");
        put(volcanic, BlockKind.TOP_DIRT, "minecraft:coarse_dirt");
        put(volcanic, BlockKind.TOP_COARSE, "minecraft:tuff");
        put(volcanic, BlockKind.TOP_SAND, "minecraft:black_concrete_powder");
        put(volcanic, BlockKind.TOP_SHORE, "minecraft:magma_block");
        put(volcanic, BlockKind.TOP_ROCK, "minecraft:smooth_basalt");
        put(volcanic, BlockKind.TOP_CLIFF, "minecraft:basalt");
        put(volcanic, BlockKind.TOP_LUSH, "minecraft:moss_block");
        put(volcanic, BlockKind.TOP_ASH, "minecraft:tuff");
        put(volcanic, BlockKind.TOP_MOUNTAIN, "minecraft:blackstone");
        put(volcanic, BlockKind.TOP_ROAD, "minecraft:polished_blackstone");
        put(volcanic, BlockKind.TOP_PLAZA, "minecraft:polished_blackstone_bricks");
        put(volcanic, BlockKind.TOP_PATH, "minecraft:gravel");
        put(volcanic, BlockKind.TOP_RIVERBED, "minecraft:magma_block");
        put(volcanic, BlockKind.ROAD_EDGE, "minecraft:blackstone");
        put(volcanic, BlockKind.CLIFF_A, "minecraft:basalt");
        put(volcanic, BlockKind.CLIFF_B, "minecraft:blackstone");
        put(volcanic, BlockKind.MOUNTAIN_ROCK, "minecraft:blackstone");
        put(volcanic, BlockKind.MOUNTAIN_CAP, "minecraft:magma_block");
        put(volcanic, BlockKind.SKY_UNDER, "minecraft:basalt");
        put(volcanic, BlockKind.U_WALL, "minecraft:polished_blackstone_bricks");
        put(volcanic, BlockKind.U_WALL2, "minecraft:deepslate_bricks");
        put(volcanic, BlockKind.U_TRIM, "minecraft:polished_basalt");
        put(volcanic, BlockKind.R_WALL, "minecraft:deepslate_bricks");
        put(volcanic, BlockKind.R_FOUNDATION, "minecraft:blackstone");
        put(volcanic, BlockKind.STONE_DECK, "minecraft:polished_blackstone_bricks");
        put(volcanic, BlockKind.STONE_ARCH, "minecraft:polished_blackstone_bricks");
        put(volcanic, BlockKind.STONE_PARAPET, "minecraft:polished_blackstone_brick_wall");
        put(volcanic, BlockKind.TUNNEL_LINING, "minecraft:polished_blackstone_bricks");
        put(volcanic, BlockKind.BOULDER, "minecraft:blackstone");
        put(volcanic, BlockKind.BOULDER2, "minecraft:basalt");
        put(volcanic, BlockKind.RUBBLE, "minecraft:blackstone");
        put(volcanic, BlockKind.MOSSY, "minecraft:cracked_polished_blackstone_bricks");
        TABLE.put(Theme.VOLCANIC, volcanic);

        // ALIEN overrides more than the other themes. Besides terrain and buildings, it also
        // replaces the ground plants and LAMP, so id(ALIEN, FLOWER_A) gives
        // "minecraft:warped_fungus" instead of dandelion.
        String[] alien = kind.clone();
        put(alien, BlockKind.STONE, "minecraft:end_stone");
        put(alien, BlockKind.SUB, "minecraft:end_stone");
        put(alien, BlockKind.TOP_GRASS, "minecraft:warped_nylium");
        put(alien, BlockKind.TOP_DIRT, "minecraft:end_stone");
        put(alien, BlockKind.TOP_COARSE, "minecraft:end_stone");
        put(alien, BlockKind.TOP_PODZOL, "minecraft:crimson_nylium");
        put(alien, BlockKind.TOP_LUSH, "minecraft:warped_wart_block");
        put(alien, BlockKind.TOP_SAND, "minecraft:end_stone");
        put(alien, BlockKind.TOP_SHORE, "minecraft:end_stone");
        put(alien, BlockKind.TOP_ROCK, "minecraft:end_stone_bricks");
        put(alien, BlockKind.TOP_CLIFF, "minecraft:purpur_block");
        put(alien, BlockKind.TOP_MOUNTAIN, "minecraft:obsidian");
        put(alien, BlockKind.TOP_ROAD, "minecraft:purpur_block");
        put(alien, BlockKind.TOP_PLAZA, "minecraft:end_stone_bricks");
        put(alien, BlockKind.TOP_PATH, "minecraft:end_stone_bricks");
        put(alien, BlockKind.ROAD_EDGE, "minecraft:purpur_pillar");
        put(alien, BlockKind.CLIFF_A, "minecraft:end_stone");
        put(alien, BlockKind.CLIFF_B, "minecraft:purpur_block");
        put(alien, BlockKind.MOUNTAIN_ROCK, "minecraft:obsidian");
        put(alien, BlockKind.MOUNTAIN_CAP, "minecraft:crying_obsidian");
        put(alien, BlockKind.SKY_UNDER, "minecraft:end_stone");
        put(alien, BlockKind.U_WALL, "minecraft:purpur_block");
        put(alien, BlockKind.U_WALL2, "minecraft:end_stone_bricks");
        put(alien, BlockKind.U_TRIM, "minecraft:purpur_pillar");
        put(alien, BlockKind.U_WINDOW, "minecraft:purple_stained_glass_pane");
        put(alien, BlockKind.R_WALL, "minecraft:end_stone_bricks");
        put(alien, BlockKind.R_TRIM, "minecraft:purpur_pillar");
        put(alien, BlockKind.R_ROOF_N, "minecraft:purpur_stairs[facing=north]");
        put(alien, BlockKind.R_ROOF_S, "minecraft:purpur_stairs[facing=south]");
        put(alien, BlockKind.R_ROOF_E, "minecraft:purpur_stairs[facing=east]");
        put(alien, BlockKind.R_ROOF_W, "minecraft:purpur_stairs[facing=west]");
        put(alien, BlockKind.R_ROOF_TOP, "minecraft:purpur_block");
        put(alien, BlockKind.STONE_DECK, "minecraft:end_stone_bricks");
        put(alien, BlockKind.STONE_ARCH, "minecraft:purpur_block");
        put(alien, BlockKind.STONE_PARAPET, "minecraft:end_stone_brick_wall");
        put(alien, BlockKind.LAMP, "minecraft:end_rod");
        put(alien, BlockKind.TUNNEL_LINING, "minecraft:purpur_block");
        put(alien, BlockKind.BOULDER, "minecraft:obsidian");
        put(alien, BlockKind.BOULDER2, "minecraft:end_stone");
        put(alien, BlockKind.GRASS_PLANT, "minecraft:warped_roots");
        put(alien, BlockKind.FERN, "minecraft:nether_sprouts");
        put(alien, BlockKind.FLOWER_A, "minecraft:warped_fungus");
        put(alien, BlockKind.FLOWER_B, "minecraft:crimson_fungus");
        put(alien, BlockKind.FLOWER_C, "minecraft:crimson_roots");
        put(alien, BlockKind.RUBBLE, "minecraft:end_stone");
        put(alien, BlockKind.MOSSY, "minecraft:end_stone_bricks");
        TABLE.put(Theme.ALIEN, alien);

        // apply the tower-defense kinds for every other theme on top of its copied table
        for (Theme theme : Theme.values()) {
            // TEMPERATE is skipped because it already got its apply call before the completeness
            // check. For the other themes, apply runs after their puts above, so its writes win
            // over any put to the same kind.
            if (theme != Theme.TEMPERATE) {
                TdPalette.apply(TABLE.get(theme), theme);
            }
        }
    }

    /**
     * The only writer for the arrays. It stores by ordinal, and writing the same kind again
     * replaces the earlier id.
     */
    private static void put(String[] kind, BlockKind block, String id) {
        kind[block.ordinal()] = id;
    }

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private Palette() {
    }

    /** The block id for a block kind in a theme. */
    public static String id(Theme theme, BlockKind kind) {
        // The result is read directly from the array, with no fallback to the temperate table. A
        // null kind throws NullPointerException at ordinal(). A null or unstored theme makes
        // TABLE.get return null, which throws NullPointerException when indexed.
        return TABLE.get(theme)[kind.ordinal()];
    }
}
