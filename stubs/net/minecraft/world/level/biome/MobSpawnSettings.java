// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.MobSpawnSettings (written from the mod's calls).
package net.minecraft.world.level.biome;

import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {
    public static class SpawnerData implements WeightedEntry {
        public final EntityType<?> f_48404_;
        public final int f_48405_, f_48406_;
        private final Weight weight;
        public SpawnerData(EntityType<?> type, Weight weight, int min, int max) {
            // Keeps any type; Minecraft replaces a MISC-category type with pig.
            f_48404_ = type; this.weight = weight; f_48405_ = min; f_48406_ = max;
        }
        @Override public Weight m_142631_() { return weight; }
    }
}
