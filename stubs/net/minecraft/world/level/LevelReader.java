// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelReader (written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int m_6924_(Heightmap.Types type, int x, int z);
}
