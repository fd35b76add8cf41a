// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeManager (written from the mod's calls).
package net.minecraft.world.level.biome;

public class BiomeManager {
    private final long seed;
    public BiomeManager(long seed) { this.seed = seed; }
}
