// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkSource (written from the mod's calls).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.lighting.LevelLightEngine;

public abstract class ChunkSource {
    public abstract LevelChunk m_7131_(int x, int z);
    public abstract ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load);
    public LevelChunk m_62227_(int x, int z, boolean load) { return (LevelChunk) m_7587_(x, z, ChunkStatus.f_62326_, load); }
    public boolean m_5563_(int x, int z) { return m_7131_(x, z) != null; }
    public abstract LevelLightEngine m_7827_();
    public abstract int m_6472_();
}
