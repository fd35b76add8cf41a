// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CreativeModeTab (written from the mod's calls).
package net.minecraft.world.item;

/** Only the type; tab contents are collected by Forge's BuildCreativeModeTabContentsEvent. */
public class CreativeModeTab {}
