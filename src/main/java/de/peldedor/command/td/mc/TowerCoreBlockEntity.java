package de.peldedor.command.td.mc;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Carries the tower identity (id, level, range) and the aim angle. The NBT is sent to clients via
 * {@link #m_5995_()} and the block entity data packet.
 */
public class TowerCoreBlockEntity extends BlockEntity {

    /**
     * These defaults hold until set() or a load supplies values.
     */
    public String tower = "arrow";
    public int level = 1;
    public float range = 4f;

    /** Current and previous aim yaw. */
    public float yaw, yawO;

    public TowerCoreBlockEntity(BlockPos pos, BlockState state) {
        super(TdRegistry.TOWER_CORE_BE.get(), pos, state);
    }

    /** Set the identity and push it to watching clients. */
    public void set(String tower, int level, float range) {
        this.tower = tower;
        this.level = level;
        this.range = range;
        m_6596_(); // mark for save
        // Skipped while the entity has no level yet, e.g. before it is placed.
        if (level() != null && !level().f_46443_)
            level().m_7260_(m_58899_(), m_58900_(), m_58900_(), 2); // client receives updated NBT
    }

    private Level level() {
        return m_58904_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("tower", tower);
        // The keys "tower", "lvl" and "range" must match those read in m_142466_.
        tag.m_128405_("lvl", level);
        tag.m_128350_("range", range);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key loads as 0 or empty, not as the field defaults.
        tower = tag.m_128461_("tower");
        level = tag.m_128451_("lvl");
        range = tag.m_128457_("range");
    }

    @Override
    public CompoundTag m_5995_() {
        // Sends the full saved tag, so clients receive tower, lvl and range.
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The box reaches 2 blocks past the block on every side, so anything drawn within that
        // margin is not culled when the block itself is out of view.
        return new AABB(m_58899_()).m_82400_(2.0);
    }
}
