// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks (written from the mod's calls).
package net.minecraft.world.level.block;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluids;

/** The vanilla blocks the mod names, registered as "minecraft:<name>" in BuiltInRegistries.BLOCK. */
public final class Blocks {
    private Blocks() {}

    private static final Map<String, Block> BY_NAME = new HashMap<>();
    private static final Set<String> NO_COLLISION = Set.of("air", "cave_air", "void_air", "water", "lava", "grass",
            "tall_grass", "fern", "dead_bush", "dandelion", "poppy", "cornflower", "blue_orchid", "allium",
            "oxeye_daisy", "sugar_cane", "sweet_berry_bush", "wheat", "snow", "crimson_fungus", "warped_fungus",
            "crimson_roots", "warped_roots", "nether_sprouts", "torch");

    public static final Block f_50016_ = reg("air");
    public static final Block f_50069_ = reg("stone");
    public static final Block f_49990_ = reg("water");
    public static final Block f_49994_ = reg("gravel");
    public static final Block f_49995_ = reg("gold_ore");
    public static final Block f_49996_ = reg("iron_ore");
    public static final Block f_49997_ = reg("coal_ore");
    public static final Block f_49999_ = reg("oak_log");
    public static final Block f_50005_ = reg("stripped_spruce_log");
    public static final Block f_50041_ = reg("white_wool");
    public static final Block f_50049_ = reg("stripped_dark_oak_wood");
    public static final Block f_50058_ = reg("glass");
    public static final Block f_50074_ = reg("gold_block");
    public static final Block f_50075_ = reg("iron_block");
    public static final Block f_50076_ = reg("bricks");
    public static final Block f_50079_ = reg("mossy_cobblestone");
    public static final Block f_50089_ = reg("diamond_ore");
    public static final Block f_50132_ = reg("oak_fence");
    public static final Block f_50203_ = reg("light_blue_stained_glass");
    public static final Block f_50222_ = reg("stone_bricks");
    public static final Block f_50224_ = reg("cracked_stone_bricks");
    public static final Block f_50225_ = reg("chiseled_stone_bricks");
    public static final Block f_50322_ = reg("anvil");
    public static final Block f_50387_ = reg("polished_andesite");
    public static final Block f_50399_ = reg("spruce_slab");
    public static final Block f_50405_ = reg("smooth_stone_slab");
    public static final Block f_50409_ = reg("cobblestone_slab");
    public static final Block f_50411_ = reg("stone_brick_slab");
    public static final Block f_50470_ = reg("smooth_stone");
    public static final Block f_50546_ = reg("coarse_dirt");
    public static final Block f_50620_ = reg("blast_furnace");
    public static final Block f_50625_ = reg("smithing_table");
    public static final Block f_50652_ = reg("cobblestone");
    public static final Block f_50683_ = reg("campfire");
    public static final Block f_50705_ = reg("oak_planks");
    public static final Block f_50729_ = reg("lodestone");
    public static final Block f_50741_ = reg("spruce_planks");
    public static final Block f_152555_ = reg("polished_deepslate");
    public static final Block f_152598_ = reg("raw_iron_block");
    public static final Block f_50752_ = reg("bedrock");

    static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    static final String[] COLORED = {"wool", "carpet", "stained_glass", "stained_glass_pane", "terracotta", "concrete",
            "concrete_powder", "banner", "wall_banner", "glazed_terracotta", "bed", "candle", "shulker_box"};
    /**
     * Blocks not named in these lists, lava among them, are never registered here, so parse
     * returns null for them, unlike Minecraft, which registers every vanilla block.
     */
    static final String[] OTHERS = {
            "cave_air", "void_air", "granite", "polished_granite", "diorite", "polished_diorite", "andesite", "podzol",
            "deepslate", "cobbled_deepslate", "deepslate_bricks", "tuff", "calcite", "mud", "mud_bricks", "packed_mud",
            "moss_block", "moss_carpet", "dirt_path", "farmland", "snow", "snow_block", "ice", "packed_ice", "blue_ice",
            "red_sand", "sandstone", "chiseled_sandstone", "cut_sandstone", "smooth_sandstone", "red_sandstone",
            "sandstone_slab", "sandstone_wall", "clay", "terracotta", "obsidian", "crying_obsidian", "magma_block",
            "netherrack", "basalt", "polished_basalt", "smooth_basalt", "blackstone", "polished_blackstone",
            "polished_blackstone_bricks", "cracked_polished_blackstone_bricks", "polished_blackstone_brick_slab",
            "polished_blackstone_brick_wall", "end_stone", "end_stone_bricks", "end_stone_brick_wall", "purpur_block",
            "purpur_pillar", "purpur_slab", "purpur_stairs", "quartz_block", "quartz_pillar", "quartz_bricks",
            "amethyst_block", "amethyst_cluster", "copper_ore", "diamond_block", "emerald_ore", "lapis_ore",
            "redstone_ore", "coal_block", "raw_gold_block", "raw_copper_block", "mossy_stone_bricks",
            "stone_brick_wall", "stone_brick_stairs", "stone_slab", "stone_stairs", "cobblestone_wall",
            "cobblestone_stairs", "polished_diorite_slab", "oak_slab", "oak_stairs", "oak_fence_gate", "oak_door",
            "oak_leaves", "spruce_log", "spruce_leaves", "spruce_stairs", "spruce_fence", "birch_log", "birch_leaves",
            "birch_planks", "jungle_log", "jungle_leaves", "jungle_planks", "acacia_log", "acacia_leaves",
            "acacia_planks", "acacia_stairs", "acacia_fence", "stripped_acacia_log", "dark_oak_log", "dark_oak_leaves",
            "dark_oak_planks", "dark_oak_stairs", "mangrove_log", "mangrove_leaves", "mangrove_planks", "cherry_log",
            "cherry_leaves", "cherry_planks", "bamboo_block", "stripped_oak_log", "crimson_stem", "crimson_planks",
            "crimson_fence", "crimson_fungus", "crimson_nylium", "crimson_roots", "warped_stem", "warped_planks",
            "warped_fence", "warped_fungus", "warped_nylium", "warped_roots", "warped_wart_block", "nether_wart_block",
            "nether_sprouts", "grass", "tall_grass", "fern", "dead_bush", "dandelion", "poppy", "cornflower",
            "blue_orchid", "allium", "oxeye_daisy", "lily_pad", "cactus", "sugar_cane", "sweet_berry_bush", "wheat",
            "hay_block", "pumpkin", "melon", "iron_bars", "chain", "glass_pane", "lantern", "soul_lantern", "torch",
            "soul_campfire", "sea_lantern", "glowstone", "end_rod", "bookshelf", "crafting_table", "furnace", "chest",
            "barrel", "tnt", "spawner", "ladder", "scaffolding", "bell", "beacon", "cauldron", "composter",
            "chiseled_anvil_placeholder"};

    static { for (String c : COLORS) for (String f : COLORED) reg(c + "_" + f); for (String o : OTHERS) if (!o.endsWith("_placeholder")) reg(o); }

    /** Registers a vanilla block; its kind (slab, stairs, leaves, fluid...) follows from the name. */
    static Block reg(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        Block existing = BY_NAME.get(name);
        if (existing != null) return existing;
        // Every block starts with destroy time and blast resistance 1.5 unless a branch below
        // overrides it; Minecraft's values differ per block.
        Properties p = Properties.m_284310_().m_60978_(1.5f);
        if (name.endsWith("air")) p.m_60996_();
        if (name.equals("water")) p.fluid(Fluids.f_76193_).m_60913_(100, 100);
        if (name.equals("lava")) p.fluid(Fluids.f_76195_).m_60913_(100, 100).m_60953_(s -> 15);
        if (name.equals("bedrock")) p.m_60913_(-1, 3600000);
        if (name.equals("obsidian") || name.equals("crying_obsidian")) p.m_60913_(50, 1200);
        if (NO_COLLISION.contains(name) || name.endsWith("_banner")) p.m_60910_();
        if (name.contains("glass") || name.contains("leaves") || name.contains("fence") || name.endsWith("_wall")
                || name.endsWith("_stairs") || name.endsWith("carpet") || name.contains("lantern") || name.equals("iron_bars")
                || name.equals("chain") || name.equals("anvil") || name.equals("farmland") || name.equals("end_rod")
                || name.endsWith("_cluster") || name.equals("lily_pad") || name.equals("cactus")) p.m_60955_();
        if (name.contains("leaves")) p.stateProps(BlockStateProperties.f_61447_);
        if (name.endsWith("_stairs")) p.stateProps(BlockStateProperties.f_61374_, BlockStateProperties.f_61362_);
        if ((name.endsWith("_fence") || name.endsWith("_pane") || name.equals("iron_bars")))
            p.stateProps(BlockStateProperties.f_61368_, BlockStateProperties.f_61369_, BlockStateProperties.f_61370_,
                    BlockStateProperties.f_61371_, BlockStateProperties.f_61362_);
        if (name.equals("farmland")) p.stateProps(BlockStateProperties.f_61423_);
        if (name.equals("snow")) p.stateProps(BlockStateProperties.f_61417_);
        if (name.equals("wheat")) p.stateProps(BlockStateProperties.f_61409_);
        if (name.equals("sweet_berry_bush")) p.stateProps(BlockStateProperties.f_61407_);
        if (name.equals("lava") || name.equals("water")) p.stateProps(BlockStateProperties.f_61390_);
        // Each of these gives light 15 here, whereas Minecraft gives torches and end rods 14 and
        // soul lanterns 10.
        if (name.contains("lantern") || name.equals("torch") || name.equals("glowstone") || name.equals("end_rod")) p.m_60953_(s -> 15);
        Block b;
        // Only slabs and campfires get their own class; every other block, stairs, fences, leaves
        // and beds included, is a plain Block with at most the few properties added above, so
        // Minecraft's other properties, such as a stair's half and shape or a leaf's distance, are
        // absent.
        if (name.endsWith("_slab")) b = new SlabBlock(p);
        else if (name.endsWith("campfire")) b = new CampfireBlock(p.m_60953_(s -> s.m_61143_(CampfireBlock.f_51228_) ? 15 : 0));
        else b = new Block(p);
        BY_NAME.put(name, b);
        Registry.m_122965_(BuiltInRegistries.f_256975_, id, b);
        return b;
    }

    /** Loads this class so every vanilla block is registered (the launcher/server call it once). */
    public static void bootstrap() {}

    /** Parses "minecraft:farmland[moisture=7]" against the block registry; null if unknown. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState parse(String text) {
        // Minecraft's BlockStateParser throws on bad input, whereas this returns null for an
        // unknown block id, property name or value, or a pair with no '='.
        String s = text.trim();
        String props = null;
        int br = s.indexOf('[');
        if (br >= 0) { props = s.substring(br + 1, s.lastIndexOf(']')); s = s.substring(0, br); }
        ResourceLocation id = s.contains(":") ? new ResourceLocation(s) : new ResourceLocation("minecraft", s);
        if (!BuiltInRegistries.f_256975_.m_6566_().contains(id)) return null;
        Block b = BuiltInRegistries.f_256975_.m_7745_(id);
        BlockState st = b.m_49966_();
        if (props != null && !props.isBlank()) {
            for (String kv : props.split(",")) {
                String[] a = kv.split("=", 2);
                Property p = b.m_49965_().m_61081_(a[0].trim());
                if (p == null || a.length < 2) return null;
                Optional v = p.m_6215_(a[1].trim());
                if (v.isEmpty()) return null;
                st = st.m_61124_(p, (Comparable) v.get());
            }
        }
        return st;
    }
}
