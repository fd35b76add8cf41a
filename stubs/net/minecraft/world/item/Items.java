// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items: the vanilla items the mod names, registered as "minecraft:<name>" (written from the mod's calls).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    private static <T extends Item> T reg(String name, T item) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
    }
    private static Item item(String name) { return reg(name, new Item(new Item.Properties())); }
    private static Item block(String name) { return reg(name, new BlockItem(new ResourceLocation("minecraft", name), new Item.Properties())); }
    private static Item sword(String name, float dmg, int dur) { return reg(name, new SwordItem(dmg, new Item.Properties().m_41503_(dur))); }
    private static Item armor(String name, ArmorItem.Type t, int def, int dur) { return reg(name, new ArmorItem(t, def, new Item.Properties().m_41503_(dur))); }
    private static Item leather(String name, ArmorItem.Type t, int def, int dur) { return reg(name, new DyeableArmorItem(t, def, new Item.Properties().m_41503_(dur))); }

    public static final Item f_41852_ = reg("air", new Item(new Item.Properties()));   // AIR
    public static final Item f_41905_ = block("stone");
    public static final Item f_42594_ = block("cobblestone");
    public static final Item f_42018_ = block("stone_bricks");
    public static final Item f_41913_ = block("crafting_table");
    public static final Item f_42647_ = block("oak_planks");
    public static final Item f_42127_ = block("barrier");
    public static final Item f_42146_ = block("note_block");
    public static final Item f_42790_ = block("beacon");
    public static final Item f_42383_ = sword("iron_sword", 6, 250);
    public static final Item f_42425_ = sword("stone_sword", 5, 131);
    public static final Item f_42407_ = leather("leather_helmet", ArmorItem.Type.HELMET, 1, 55);
    public static final Item f_42408_ = leather("leather_chestplate", ArmorItem.Type.CHESTPLATE, 3, 80);
    public static final Item f_42462_ = leather("leather_leggings", ArmorItem.Type.LEGGINGS, 2, 75);
    public static final Item f_42463_ = leather("leather_boots", ArmorItem.Type.BOOTS, 1, 65);
    public static final Item f_42470_ = armor("iron_leggings", ArmorItem.Type.LEGGINGS, 5, 225);
    public static final Item f_42471_ = armor("iron_boots", ArmorItem.Type.BOOTS, 2, 195);
    public static final Item f_42411_ = reg("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42412_ = item("arrow");
    public static final Item f_42398_ = item("stick");
    public static final Item f_42413_ = item("coal");
    public static final Item f_42415_ = item("diamond");
    public static final Item f_42416_ = item("iron_ingot");
    public static final Item f_151050_ = item("raw_iron");
    public static final Item f_151053_ = item("raw_gold");
    /**
     * A plain item here, so it cannot be eaten, unlike the game's food item.
     */
    public static final Item f_42580_ = item("cooked_beef");
    public static final Item f_42678_ = item("paper");
    /**
     * A plain item here, so using it launches no rocket, unlike the game's FireworkRocketItem.
     */
    public static final Item f_42688_ = item("firework_rocket");
    public static final Item f_220211_ = item("recovery_compass");

    static {
        // Each name becomes a plain Item that stacks to 64 and has no use. So golden apples cannot
        // be eaten, and ender pearls and snowballs stack past the game's limit of 16.
        for (String n : new String[]{"blaze_powder", "book", "clock", "enchanted_book", "feather", "fermented_spider_eye",
                "flint", "gold_nugget", "golden_apple", "gunpowder", "red_dye", "spider_eye", "spyglass",
                "sweet_berries", "ender_pearl", "snowball"})
            item(n);
        // Spawn eggs are plain items here and spawn nothing, while the game uses SpawnEggItem.
        for (String m : new String[]{"zombie", "phantom", "ravager", "spider", "vex", "vindicator", "skeleton", "creeper", "slime"})
            item(m + "_spawn_egg");
        for (String b : new String[]{"anvil", "blue_ice", "chest", "dispenser", "grass_block", "ice", "lightning_rod", "oak_sapling",
                "piston", "rail", "tnt", "tripwire_hook", "wither_skeleton_skull", "dirt", "sand", "gravel", "oak_log",
                "glass", "torch", "white_wool", "obsidian", "end_stone", "sandstone"})
            block(b);
    }

    /** Forces the vanilla items to register; then gives every registered vanilla block without an item a BlockItem. */
    public static void bootstrap() { registerBlockItemsStub(); }

    public static void registerBlockItemsStub() {
        for (ResourceLocation id : new java.util.ArrayList<>(BuiltInRegistries.f_256975_.m_6566_())) {
            if (!id.m_135827_().equals("minecraft") || id.m_135815_().equals("air") || BuiltInRegistries.f_257033_.m_7804_(id)) continue;
            Registry.m_122965_(BuiltInRegistries.f_257033_, id, new BlockItem(id, new Item.Properties()));
        }
    }
}
