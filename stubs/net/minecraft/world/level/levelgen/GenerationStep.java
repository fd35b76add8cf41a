// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.GenerationStep (written from the mod's calls).
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public enum Carving { AIR, LIQUID }
}
