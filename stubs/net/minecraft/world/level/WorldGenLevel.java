// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.WorldGenLevel (written from the mod's calls).
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    default long m_7328_() { return 0L; }
}
