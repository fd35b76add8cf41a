// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ProtoChunk (written from the mod's calls).
package net.minecraft.world.level.chunk;

import net.minecraft.core.Registry;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.blending.BlendingData;

public class ProtoChunk extends ChunkAccess {
    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, LevelHeightAccessor height, Registry<Biome> biomes, BlendingData blending) {
        this(pos, upgrade, null, height, biomes, blending);
    }

    public ProtoChunk(ChunkPos pos, UpgradeData upgrade, LevelChunkSection[] sections, LevelHeightAccessor height, Registry<Biome> biomes, BlendingData blending) {
        // Upgrade and blending data are dropped; Minecraft's ProtoChunk keeps both.
        super(pos, height, biomes, sections);
    }

    public void m_7150_(ChunkStatus status) { this.status = status; }
}
