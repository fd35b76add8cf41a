// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.TooltipFlag (written from the mod's calls).
package net.minecraft.world.item;

public interface TooltipFlag {
}
