// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.WorldGenRegion (written from the mod's calls).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/** The chunk being generated plus its level: reads/writes inside the chunk go to it, others are dropped/air. */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) { this.level = level; this.center = center; }

    private boolean inside(BlockPos p) { return (p.m_123341_() >> 4) == center.m_7697_().f_45578_ && (p.m_123343_() >> 4) == center.m_7697_().f_45579_; }

    @Override public BlockEntity m_7702_(BlockPos pos) { return inside(pos) ? center.m_7702_(pos) : null; }
    /**
     * Only the center chunk is covered, unlike Minecraft, whose region also spans neighbouring
     * chunks. Outside it, reads here give null or air where the game would throw.
     */
    @Override public BlockState m_8055_(BlockPos pos) { return inside(pos) ? center.m_8055_(pos) : net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(); }
    @Override public int m_141928_() { return level.m_141928_(); }
    @Override public int m_141937_() { return level.m_141937_(); }
    @Override public int m_6924_(Heightmap.Types type, int x, int z) { return center.m_5885_(type, x, z) + 1; }
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return inside(pos) && center.m_6978_(pos, state, false) != null; }
    @Override public MinecraftServer m_7654_() { return level.m_7654_(); }
    @Override public RandomSource m_213780_() { return level.m_213780_(); }
    @Override public long m_46467_() { return level.m_46467_(); }
    @Override public long m_7328_() { return level.m_7328_(); }
}
