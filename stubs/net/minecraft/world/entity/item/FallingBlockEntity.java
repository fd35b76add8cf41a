// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.FallingBlockEntity (written from the mod's calls).
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Falls (gravity 0.04, drag 0.98); on landing sets its block where it stands if that is air, else is gone. */
public class FallingBlockEntity extends Entity {
    private BlockState blockState;
    public boolean f_31943_ = true;   // dropItem
    public int f_31942_;              // time

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    /** fall: replaces the block at pos with air and spawns the falling entity there. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityType.f_20450_, level);
        e.blockState = state;
        e.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        e.f_19854_ = e.m_20185_(); e.f_19855_ = e.m_20186_(); e.f_19856_ = e.m_20189_();
        // Always leaves air at pos, where Minecraft leaves the block's fluid there (water for a
        // waterlogged block).
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(e);
        return e;
    }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        if (blockState == null || blockState.m_60795_()) { m_146870_(); return; }
        f_31942_++;
        Vec3 d = m_20184_().m_82520_(0, -0.04, 0);
        Level lv = m_9236_();
        double ny = m_20186_() + d.f_82480_;
        BlockPos below = new BlockPos(m_146903_(), (int) Math.floor(ny), m_146907_());
        boolean landed = below.m_123342_() < lv.m_141937_() || !lv.m_8055_(below).m_60812_(lv, below).m_83281_();
        if (landed) {
            BlockPos at = new BlockPos(m_146903_(), below.m_123342_() + 1, m_146907_());
            // Only air is filled, and otherwise the entity vanishes without an item, ignoring
            // f_31943_; Minecraft places into any replaceable block and can drop the block as an
            // item.
            if (!lv.f_46443_ && lv.m_8055_(at).m_60795_()) lv.m_7731_(at, blockState, 3);
            m_146870_();
            return;
        }
        m_6034_(m_20185_(), ny, m_20189_());
        m_20256_(d.m_82490_(0.98));
        if (f_31942_ > 600) m_146870_();
    }

    /**
     * The falling block state is not saved, so a loaded entity has none and is removed on its
     * first tick; Minecraft saves it.
     */
    @Override protected void m_7380_(CompoundTag t) { t.m_128405_("Time", f_31942_); t.m_128379_("DropItem", f_31943_); }
    @Override protected void m_7378_(CompoundTag t) { f_31942_ = t.m_128451_("Time"); f_31943_ = t.m_128471_("DropItem"); }
}
