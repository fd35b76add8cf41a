// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.DyeableArmorItem (written from the mod's calls).
package net.minecraft.world.item;

public class DyeableArmorItem extends ArmorItem implements DyeableLeatherItem {
    public DyeableArmorItem(Type type, int defense, Properties p) { super(type, defense, p); }
}
