// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelAccessor (written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    MinecraftServer m_7654_();
    RandomSource m_213780_();
    long m_46467_();
}
