// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biome (written from the mod's calls).
package net.minecraft.world.level.biome;

/** A biome as read from data/<ns>/worldgen/biome/<name>.json (only the climate numbers are kept). */
public class Biome {
    private final float temperature, downfall;
    private final boolean hasPrecipitation;

    public Biome(boolean hasPrecipitation, float temperature, float downfall) {
        this.hasPrecipitation = hasPrecipitation; this.temperature = temperature; this.downfall = downfall;
    }

}
