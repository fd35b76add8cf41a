// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.NoiseColumn (written from the mod's calls).
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public final class NoiseColumn {
    private final int minY;
    private final BlockState[] column;
    public NoiseColumn(int minY, BlockState[] column) { this.minY = minY; this.column = column; }
    public BlockState m_183556_(int y) {
        int i = y - minY;
        return i >= 0 && i < column.length ? column[i] : net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
    }
    public void m_183639_(int y, BlockState s) { int i = y - minY; if (i >= 0 && i < column.length) column[i] = s; }
}
