// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.RandomState (written from the mod's calls).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final long seed;
    private final Climate.Sampler sampler = new Climate.Sampler();
    public RandomState(long seed) { this.seed = seed; }
    public Climate.Sampler m_224579_() { return sampler; }
}
