// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Climate (written from the mod's calls).
package net.minecraft.world.level.biome;

public class Climate {
    /** No noise in the stand-in: biome sources get this marker and decide by position. */
    public static class Sampler {
        public Sampler() {}
    }
}
