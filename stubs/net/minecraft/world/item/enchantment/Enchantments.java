// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.Enchantments (written from the mod's calls).
package net.minecraft.world.item.enchantment;

public class Enchantments {
    public static final Enchantment f_44965_ = new Enchantment("minecraft:protection", 4);   // ALL_DAMAGE_PROTECTION
}
