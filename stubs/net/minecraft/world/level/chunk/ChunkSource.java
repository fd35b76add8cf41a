// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkSource (written from the mod's calls).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.lighting.LevelLightEngine;

public abstract class ChunkSource {
    public abstract LevelChunk m_7131_(int x, int z);
    public abstract ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load);
    public abstract LevelLightEngine m_7827_();
}
