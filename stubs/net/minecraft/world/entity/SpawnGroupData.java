// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.SpawnGroupData (written from the mod's calls).
package net.minecraft.world.entity;

public interface SpawnGroupData {}
