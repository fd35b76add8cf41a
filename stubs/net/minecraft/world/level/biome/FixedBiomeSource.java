// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.FixedBiomeSource (the overworld's single biome).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public class FixedBiomeSource extends BiomeSource {
    private final Holder<Biome> biome;
    public FixedBiomeSource(Holder<Biome> biome) { this.biome = biome; }
    /**
     * Stores no biome field, unlike Minecraft; decoding returns this instance.
     */
    @Override protected Codec<? extends BiomeSource> m_5820_() { return Codec.unit(this); }
    @Override protected Stream<Holder<Biome>> m_274359_() { return Stream.of(biome); }
    @Override public Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler) { return biome; }
}
