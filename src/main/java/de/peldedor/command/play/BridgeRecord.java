/*
 * Turns one plan bridge into per-segment arrays of packed absolute positions and palette indices.
 * It also tracks an inclusive bounding box and lazily builds a position-to-segment lookup.
 * `fromPlan` stamps each segment into an insertion-ordered map and filters out the entries the
 * removeIf rejects. It sorts what remains and interns each block state into a palette shared by
 * all segments. `save` and `load` round-trip the palette, the parallel arrays, each segment's
 * health fields and the box through NBT.
 */
package de.peldedor.command.play;

import de.peldedor.command.arena.BlockPalette;
import de.peldedor.command.sim.map.BlockKind;
import de.peldedor.command.sim.map.Bridge;
import de.peldedor.command.sim.map.MapPlan;
import de.peldedor.command.sim.map.VoxelSink;
import de.peldedor.command.sim.play.BridgeState;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One bridge's live world body, computed from the {@link Bridge} stamp: every non-air voxel the
 * segments contribute in absolute coordinates, grouped per segment and palette-indexed, so damage
 * and repair can work on exactly that segment's blocks.
 */
public final class BridgeRecord {
    public final int id;
    /** Style name; repairs are paid against it. */
    public final String style;
    public final String over;
    /**
     * Built with the segment count and max HP. Its per-segment health is what `save` writes and
     * `load` restores.
     */
    public final BridgeState state;

    /**
     * Shared by all segments. An entry's list position equals the index stored in `segState`.
     */
    public final List<BlockState> palette = new ArrayList<>();
    /** Per segment: packed absolute positions, sorted bottom-up by Y. */
    public final List<long[]> segPos = new ArrayList<>();
    /** Per segment: palette indices parallel to {@link #segPos}. */
    public final List<int[]> segState = new ArrayList<>();

    // world envelope (absolute) for cheap "is this near" checks
    public int minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * Built once on the first `segmentAt` call and never rebuilt. Changing `segPos` after that
     * leaves lookups answering for the old layout.
     */
    private Long2IntOpenHashMap index;

    /**
     * Leaves the envelope at zero; both `fromPlan` and `load` are responsible for setting it.
     */
    public BridgeRecord(int id, String style, String over, int segments, int maxHp) {
        this.id = id;
        this.style = style;
        this.over = over;
        this.state = new BridgeState(id, segments, maxHp);
    }

    /** Re-derives the body from the plan's segment stamps. */
    public static BridgeRecord fromPlan(MapPlan plan, Bridge bridge, int mapX, int mapZ) {
        BridgeRecord b = new BridgeRecord(bridge.id, bridge.style.name(), bridge.over.name(),
                bridge.segments(), bridge.maxHp());
        // Indexed by `BlockKind` ordinal, so the palette array has to cover every kind the stamp
        // emits.
        BlockState[] pal = BlockPalette.of(plan.theme);
        Map<BlockState, Integer> palIdx = new LinkedHashMap<>();
        // Sentinels let the first `grow` set both bounds. If no block is kept they remain, and
        // `near` fails for ordinary positions with small margins.
        b.minX = b.minY = b.minZ = Integer.MAX_VALUE;
        b.maxX = b.maxY = b.maxZ = Integer.MIN_VALUE;
        for (int s = 0; s < bridge.segments(); s++) {
            // Keyed by packed position, so a second write to the same cell replaces the state but
            // keeps the cell's first insertion slot.
            Map<Long, BlockState> cells = new LinkedHashMap<>();
            bridge.stampSegment(plan, new VoxelSink() {
                @Override public void set(int x, int y, int z, BlockKind k) {
                    // The map origin shifts only x and z; y is used unchanged.
                    cells.put(BlockPos.m_121882_(x + mapX, y, z + mapZ), pal[k.ordinal()]);
                }
                @Override public boolean isAir(int x, int y, int z) { return true; } // keep all
            }, s);
            // air entries carry nothing to restore
            List<Map.Entry<Long, BlockState>> kept = new ArrayList<>(cells.entrySet());
            kept.removeIf(e -> e.getValue().m_60795_());
            // `List.sort` is stable, so cells with equal keys keep their stamp order.
            kept.sort((p, q) -> Integer.compare(BlockPos.m_122008_(p.getKey()), BlockPos.m_122008_(q.getKey())));
            long[] pos = new long[kept.size()];
            int[] st = new int[kept.size()];
            for (int i = 0; i < kept.size(); i++) {
                pos[i] = kept.get(i).getKey();
                // A new state gets the next index: the first distinct state gets 0, the next new
                // one 1, and repeats reuse their index.
                st[i] = palIdx.computeIfAbsent(kept.get(i).getValue(), x -> palIdx.size());
                b.grow(pos[i]);
            }
            b.segPos.add(pos);
            b.segState.add(st);
        }
        // `LinkedHashMap` keys come out in first-seen order, which lines the palette up with the
        // indices handed out above.
        b.palette.addAll(palIdx.keySet());
        return b;
    }

    private void grow(long pos) {
        int x = BlockPos.m_121983_(pos), y = BlockPos.m_122008_(pos), z = BlockPos.m_122015_(pos);
        minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
    }

    public int blocks(int seg) { return segPos.get(seg).length; }

    public BlockState stateOf(int seg, int i) { return palette.get(segState.get(seg)[i]); }

    /** The segment owning an absolute position, -1 if the position isn't body. */
    public int segmentAt(long pos) {
        // Each position maps to its segment. A position listed in two segments maps to the later
        // one, because `put` overwrites.
        if (index == null) {
            Long2IntOpenHashMap m = new Long2IntOpenHashMap();
            m.defaultReturnValue(-1);
            for (int s = 0; s < segPos.size(); s++)
                for (long p : segPos.get(s)) m.put(p, s);
            index = m;
        }
        // An unknown position yields -1 through the default return value.
        return index.get(pos);
    }

    /** Cheap envelope gate for bridge effects/scans, within {@code margin} blocks. */
    public boolean near(BlockPos p, int margin) {
        // Inclusive on both ends. With margin 0, a position on the box's faces still counts.
        return p.m_123341_() >= minX - margin && p.m_123341_() <= maxX + margin
                && p.m_123342_() >= minY - margin && p.m_123342_() <= maxY + margin
                && p.m_123343_() >= minZ - margin && p.m_123343_() <= maxZ + margin;
    }

    /** Mid-deck anchor for feedback such as collapse notices. */
    public BlockPos center() {
        // Integer division truncates toward zero: minX -5 and maxX 0 give x -2. The y is one above
        // the highest body block.
        return new BlockPos((minX + maxX) / 2, maxY + 1, (minZ + maxZ) / 2);
    }

    // --- persistence ----------------------------------------------------------------------

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("id", id);
        tag.m_128359_("style", style);
        tag.m_128359_("over", over);
        tag.m_128405_("maxHp", state.maxHp);
        ListTag pal = new ListTag();
        for (BlockState s : palette) pal.add(NbtUtils.m_129202_(s));
        tag.m_128365_("palette", pal);
        ListTag segs = new ListTag();
        for (int s = 0; s < segPos.size(); s++) {
            CompoundTag st = new CompoundTag();
            st.m_128365_("pos", new LongArrayTag(segPos.get(s)));
            st.m_128385_("state", segState.get(s));
            st.m_128405_("hp", state.hp(s));
            st.m_128379_("collapsed", state.collapsed(s));
            st.m_128405_("rebuilt", state.rebuilt(s));
            segs.add(st);
        }
        tag.m_128365_("segments", segs);
        tag.m_128385_("box", new int[]{minX, minY, minZ, maxX, maxY, maxZ});
        return tag;
    }

    public static BridgeRecord load(CompoundTag tag) {
        // The segment count comes from the saved list size, so the new state has as many segments
        // as the arrays read below.
        ListTag segs = tag.m_128437_("segments", 10);
        BridgeRecord b = new BridgeRecord(tag.m_128451_("id"), tag.m_128461_("style"),
                tag.m_128461_("over"), segs.size(), tag.m_128451_("maxHp"));
        for (Tag t : tag.m_128437_("palette", 10))
            b.palette.add(NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), (CompoundTag) t));
        // Rebuilds `segPos`, `segState` and the state's health per segment in the same order
        // `save` wrote them.
        for (int i = 0; i < segs.size(); i++) {
            CompoundTag st = segs.m_128728_(i);
            b.segPos.add(st.m_128467_("pos"));
            b.segState.add(st.m_128465_("state"));
            b.state.restore(i, st.m_128451_("hp"), st.m_128471_("collapsed"), st.m_128451_("rebuilt"));
        }
        int[] box = tag.m_128465_("box");
        // The box is applied only when exactly six ints are present; otherwise the envelope stays
        // at zero from the constructor.
        if (box.length == 6) {
            b.minX = box[0]; b.minY = box[1]; b.minZ = box[2];
            b.maxX = box[3]; b.maxY = box[4]; b.maxZ = box[5];
        }
        return b;
    }
}
