// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunk (written from the mod's calls).
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A loaded chunk of a level: sections, heightmaps and block entities. */
public class LevelChunk extends ChunkAccess {
    final Level f_62776_;

    /** Promotes a generated/read ProtoChunk: same sections, its block entities, full heightmaps. */
    public LevelChunk(Level level, ProtoChunk proto) {
        super(proto.m_7697_(), level, proto.biomeRegistry(), proto.m_7103_());
        this.f_62776_ = level;
        this.status = ChunkStatus.f_62326_;
        for (BlockEntity be : proto.f_187610_.values()) { be.m_142339_(level); f_187610_.put(be.m_58899_(), be); }
        // Rebuilds full heightmaps by scanning; Minecraft copies the proto chunk's data for those
        // types and marks the chunk unsaved.
        Heightmap.m_64256_(this, ChunkStatus.f_62326_.m_62500_());
    }

    public Map<BlockPos, BlockEntity> m_62954_() { return f_187610_; }

    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moving) {
        BlockState old = super.m_6978_(pos, state, moving);
        // No onRemove or onPlace callbacks run, unlike Minecraft's LevelChunk on a server.
        if (old == null) return null;
        BlockPos key = pos.m_7949_();
        if (old.m_60734_() != state.m_60734_() || !(state.m_60734_() instanceof EntityBlock)) {
            BlockEntity prev = f_187610_.remove(key);
            if (prev != null) prev.m_7651_();
        }
        if (state.m_60734_() instanceof EntityBlock eb && !f_187610_.containsKey(key)) {
            BlockEntity be = eb.m_142194_(key, state);
            if (be != null) { be.m_142339_(f_62776_); f_187610_.put(key, be); }
        } else if (f_187610_.containsKey(key)) {
            f_187610_.get(key).m_155250_(state);
        }
        return old;
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return f_187610_.get(pos); }

    @Override
    public void m_142169_(BlockEntity be) {
        be.m_142339_(f_62776_);
        be.m_6339_();
        BlockEntity prev = f_187610_.put(be.m_58899_(), be);
        if (prev != null && prev != be) prev.m_7651_();
        f_187603_ = true;
    }

    @Override
    public void m_8114_(BlockPos pos) {
        BlockEntity prev = f_187610_.remove(pos);
        if (prev != null) prev.m_7651_();
        f_187603_ = true;
    }
}
