// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.Enchantment (written from the mod's calls).
package net.minecraft.world.item.enchantment;

public class Enchantment {
    private final String id;
    private final int maxLevel;
    Enchantment(String id, int maxLevel) { this.id = id; this.maxLevel = maxLevel; }
    public String idStub() { return id; }
    @Override public String toString() { return id; }
}
