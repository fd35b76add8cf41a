/*
 * Holds one capture point's fixed geometry (center, radius, income, accent slots) next to its
 * mutable `CaptureState`. `fromPlan` converts a `Structure`'s accent slots into two parallel
 * arrays of packed absolute positions and kind ordinals, offset by the map origin in x and z.
 * `save` and `load` round-trip that geometry with the state's owner, holder and control values.
 * The boss bar is not written.
 */
package de.peldedor.command.play;

import de.peldedor.command.sim.map.BlockKind;
import de.peldedor.command.sim.map.Structure;
import de.peldedor.command.sim.play.CaptureState;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerBossEvent;

/**
 * One capture point's live state plus its accent slot geometry (absolute positions and block
 * kinds).
 */
public final class CaptureRecord {
    public final int id;
    public final String type;
    public final BlockPos center;
    public final int radius;
    public final int income;

    /**
     * `slots` and `kinds` are parallel: entry i of each describes the same accent slot.
     */
    public final long[] slots;
    public final byte[] kinds;

    public final CaptureState state = new CaptureState();

    /** This point's boss bar; never persisted. */
    public transient ServerBossEvent bar;

    /**
     * The arrays are stored as passed, so the caller shares them with this record.
     */
    public CaptureRecord(int id, String type, BlockPos center, int radius, int income,
                         long[] slots, byte[] kinds) {
        this.id = id;
        this.type = type;
        this.center = center;
        this.radius = radius;
        this.income = income;
        this.slots = slots;
        this.kinds = kinds;
    }

    /** Re-derives the slot geometry from the plan. */
    public static CaptureRecord fromPlan(Structure s, int mapX, int mapZ) {
        long[] pos = new long[s.accents.size()];
        byte[] kinds = new byte[s.accents.size()];
        for (int i = 0; i < pos.length; i++) {
            Structure.AccentSlot a = s.accents.get(i);
            pos[i] = BlockPos.m_121882_(a.x() + mapX, a.y(), a.z() + mapZ);
            // Stored as an ordinal byte; `kind(i)` maps it back through `BlockKind.of`.
            kinds[i] = (byte) a.kind().ordinal();
        }
        // One above `baseY`, with x and z shifted by the map origin like the slots.
        BlockPos c = new BlockPos(s.cx() + mapX, s.baseY + 1, s.cz() + mapZ);
        return new CaptureRecord(s.id, s.type.name(), c, s.captureRadius, s.type.income, pos, kinds);
    }

    public BlockKind kind(int i) { return BlockKind.of(kinds[i]); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("id", id);
        tag.m_128359_("type", type);
        // Stored as one packed long and unpacked with the matching `BlockPos` call in `load`.
        tag.m_128356_("center", center.m_121878_());
        tag.m_128405_("radius", radius);
        tag.m_128405_("income", income);
        tag.m_128365_("slots", new LongArrayTag(slots));
        tag.m_128382_("kinds", kinds);
        tag.m_128405_("owner", state.owner());
        tag.m_128405_("holder", state.holder());
        tag.m_128347_("control", state.control());
        return tag;
    }

    public static CaptureRecord load(CompoundTag tag) {
        CaptureRecord p = new CaptureRecord(tag.m_128451_("id"), tag.m_128461_("type"),
                BlockPos.m_122022_(tag.m_128454_("center")), tag.m_128451_("radius"), tag.m_128451_("income"),
                tag.m_128467_("slots"), tag.m_128463_("kinds"));
        // The state is restored after construction, because the constructor always starts from a
        // fresh `CaptureState`.
        p.state.restore(tag.m_128451_("owner"), tag.m_128451_("holder"), tag.m_128459_("control"));
        return p;
    }
}
