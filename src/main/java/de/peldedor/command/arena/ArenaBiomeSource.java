/*
 * Supplies the biomes of the arena dimension. Each quart position is mapped to a parcel, and the
 * parcel's map theme then picks one of five biome holders. The codec resolves the five biome keys
 * from the registry and passes them to the constructor in a fixed order, and that order doubles as
 * the theme lookup table.
 */
package de.peldedor.command.arena;

import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import de.peldedor.command.sim.map.MapPlan;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * Biome source of the arena dimension: every position gets the biome of the
 * theme of its parcel's map, or the temperate biome outside any map.
 */
public class ArenaBiomeSource extends BiomeSource {

    public static final ResourceKey<Biome> TEMPERATE = key("arena_temperate");
    public static final ResourceKey<Biome> ARID = key("arena_arid");
    public static final ResourceKey<Biome> FROZEN = key("arena_frozen");
    public static final ResourceKey<Biome> VOLCANIC = key("arena_volcanic");
    public static final ResourceKey<Biome> ALIEN = key("arena_alien");

    /**
     * The field order in group(...) must match the constructor parameters; the Function5 cast
     * picks the five-argument constructor for apply.
     */
    public static final Codec<ArenaBiomeSource> CODEC = RecordCodecBuilder.create(i -> i.group(
            RegistryOps.m_254866_(TEMPERATE), RegistryOps.m_254866_(ARID),
            RegistryOps.m_254866_(FROZEN), RegistryOps.m_254866_(VOLCANIC),
            RegistryOps.m_254866_(ALIEN)).apply(i, i.stable((Function5<Holder.Reference<Biome>, Holder.Reference<Biome>, Holder.Reference<Biome>,
                    Holder.Reference<Biome>, Holder.Reference<Biome>, ArenaBiomeSource>) ArenaBiomeSource::new)));

    private final Holder<Biome>[] byTheme;

    private ArenaBiomeSource(Holder<Biome> temperate, Holder<Biome> arid, Holder<Biome> frozen, Holder<Biome> volcanic,
                             Holder<Biome> alien) {
        // The array index equals plan.theme.ordinal(), so the theme enum's constants must follow
        // this order, and an ordinal above 4 would throw ArrayIndexOutOfBoundsException.
        byTheme = new Holder[]{temperate, arid, frozen, volcanic, alien};
    }

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("rkdcommand", name));
    }

    @Override protected Codec<? extends BiomeSource> m_5820_() { return CODEC; }
    @Override protected Stream<Holder<Biome>> m_274359_() { return Stream.of(byTheme); }

    @Override
    public Holder<Biome> m_203407_(int qx, int qy, int qz, Climate.Sampler sampler) {
        // Coordinates arrive in quart units and are converted with QuartPos.m_175402_ before
        // Parcels.at. A negative parcel means the position lies in no parcel, and it gets
        // byTheme[0].
        int parcel = Parcels.at(QuartPos.m_175402_(qx), QuartPos.m_175402_(qz));
        if (parcel < 0)
            return byTheme[0];
        // peek is tried first, and get only when peek returns null; if both return null, the
        // temperate holder is used.
        MapPlan plan = ParcelPlans.peek(parcel);
        if (plan == null)
            plan = ParcelPlans.get(parcel);
        return plan == null ? byTheme[0] : byTheme[plan.theme.ordinal()];
    }
}
