// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeSource (written from the mod's calls).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

public abstract class BiomeSource {
    /** Dispatches on "type" through the biome-source codec registry (filled by the mod's DeferredRegister). */
    public static final Codec<BiomeSource> f_47888_ = BuiltInRegistries.f_256971_.m_194605_()
            .dispatchStable(BiomeSource::m_5820_, Function.identity());

    protected BiomeSource() {}

    protected abstract Codec<? extends BiomeSource> m_5820_();
    protected abstract Stream<Holder<Biome>> m_274359_();
    public abstract Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler);

}
