package de.peldedor.command.play;

import de.peldedor.command.Config;
import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.ParcelRecord;
import de.peldedor.command.arena.Parcels;
import de.peldedor.command.sim.play.BridgeState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side registry mapping (parcel, bridge id) onto the live bridge records of active parcels
 * and onto their {@link BridgeState}.
 *
 * <p>{@link #damage} subtracts segment health and collapses a segment once it runs out;
 * {@link #repair} enqueues a paid repair job that {@link #tick} advances a few blocks at a time.
 */
public final class BridgeRegistry {
    private BridgeRegistry() {}

    /**
     * Held only in this static list, with at most one job per bridge.
     */
    private static final List<RepairJob> JOBS = new ArrayList<>();

    public static List<BridgeRecord> list(int parcel) {
        ParcelRecord r = record(parcel);
        return r == null ? List.of() : r.bridges;
    }

    public static BridgeRecord get(int parcel, int id) {
        ParcelRecord r = record(parcel);
        return r == null ? null : r.bridge(id);
    }

    public static BridgeState state(int parcel, int id) {
        BridgeRecord b = get(parcel, id);
        return b == null ? null : b.state;
    }

    /** True if the bridge exists and its state is passable. */
    public static boolean passable(int parcel, int id) {
        BridgeRecord b = get(parcel, id);
        return b != null && b.state.passable();
    }

    /** The parcel's record if it exists and is ACTIVE, else null. */
    static ParcelRecord record(int parcel) {
        ArenaManager m = ArenaManager.get();
        if (m == null) return null;
        ParcelRecord r = m.store().parcels.get(parcel);
        // Parcels that exist but aren't ACTIVE count as absent, so every lookup here returns null,
        // empty or false for them.
        return r == null || r.status != ParcelRecord.Status.ACTIVE ? null : r;
    }

    /** The last bridge whose envelope holds the position within {@code margin}, null if none. */
    public static BridgeRecord at(int parcel, BlockPos pos, int margin) {
        BridgeRecord best = null;
        for (BridgeRecord b : list(parcel))
            if (b.near(pos, margin)) best = b;
        return best;
    }

    // --- damage / collapse ----------------------------------------------------------------

    /**
     * Applies damage to one bridge. With a targeted {@code segment} the damage lands there;
     * a negative segment picks the weakest intact segment. Returns true if it collapsed.
     */
    public static boolean damage(ServerLevel level, int parcel, int id, int segment, int amount, Entity source) {
        BridgeRecord b = get(parcel, id);
        if (b == null) return false;
        int seg = segment;
        if (seg < 0) {
            seg = -1;
            for (int s = 0; s < b.state.segments(); s++)
                if (!b.state.collapsed(s) && (seg < 0 || b.state.hp(s) < b.state.hp(seg))) seg = s;
            // Every segment is already collapsed, so the damage goes to segment 0.
            if (seg < 0) seg = 0;
        }
        boolean collapsed = b.state.damage(seg, amount);
        if (collapsed) collapse(level, b, seg);
        ArenaManager.get().markDirty();
        return collapsed;
    }

    /**
     * Collapse: every body block of the segment is removed, skipping air and water sources. About a
     * third of the dry blocks fall as falling-block entities that drop no items, the rest turn to
     * air. Nearby players get a notice.
     */
    public static void collapse(ServerLevel level, BridgeRecord b, int seg) {
        long[] pos = b.segPos.get(seg);
        // Positions are sorted bottom-up, so walking backwards takes the top layer off first.
        for (int i = pos.length - 1; i >= 0; i--) {
            BlockPos bp = BlockPos.m_122022_(pos[i]);
            BlockState cur = level.m_8055_(bp);
            if (cur.m_60795_() || (cur.m_60819_().m_76170_()
                    && cur.m_60734_() == Blocks.f_49990_)) continue;
            // A fixed hash of the position picks the falling third, and floorMod keeps negative
            // coordinates in 0..2. Example: (1, 64, 2) gives 31+34+448 = 513, which is divisible
            // by 3, so that block falls.
            if (Math.floorMod(bp.m_123341_() * 31 + bp.m_123343_() * 17 + bp.m_123342_() * 7, 3) == 0
                    && cur.m_60819_().m_76178_()) {
                FallingBlockEntity fb = FallingBlockEntity.m_201971_(level, bp, cur);
                fb.f_31943_ = false;
            } else {
                level.m_7731_(bp, Blocks.f_50016_.m_49966_(), 3);
            }
        }
        for (ServerPlayer p : level.m_6907_())
            if (p.m_20183_().m_123314_(b.center(), 96.0))
                p.m_5661_(Component.m_237110_(
                        "message.rkdcommand.bridge_collapsed", b.id, seg + 1), true);
    }

    // --- blast integration ----------------------------------------------------------------

    /**
     * Removes every affected position that lies on a bridge body from the explosion's list and
     * turns each into {@code EXPLOSION_DAMAGE} on the segment it belongs to instead.
     */
    public static void onExplosion(ArenaManager m, ServerLevel level, Explosion explosion, List<BlockPos> affected) {
        Vec3 center = explosion.getPosition();
        // The parcel comes from the blast centre alone, so every affected position is matched only
        // against this parcel's bridges.
        int parcel = Parcels.at((int) Math.floor(center.f_82479_), (int) Math.floor(center.f_82481_));
        ParcelRecord r = record(parcel);
        if (r == null || r.bridges.isEmpty()) return;
        int per = Config.EXPLOSION_DAMAGE.get();
        Map<Long, Integer> hits = new HashMap<>(); // seg key -> damage this blast
        Map<Long, BridgeRecord> byKey = new HashMap<>();
        Iterator<BlockPos> it = affected.iterator();
        while (it.hasNext()) {
            BlockPos p = it.next();
            for (BridgeRecord b : r.bridges) {
                // Bounds gate before the hash lookup; margin 0 means the exact envelope.
                if (!b.near(p, 0)) continue;
                int seg = b.segmentAt(p.m_121878_());
                if (seg < 0) continue;
                it.remove(); // bridge blocks take segment damage instead of breaking
                // The bridge id sits above 16 bits of segment: id 3, segment 2 gives 0x30002.
                // Segment numbers must stay below 65536 for the split below to hold.
                long key = ((long) b.id << 16) | seg;
                // Damage is summed first so each segment takes one damage call per blast. Ten body
                // blocks of one segment with EXPLOSION_DAMAGE 4 deal 40.
                hits.merge(key, per, Integer::sum);
                byKey.put(key, b);
                // A position counts toward one bridge only.
                break;
            }
        }
        explosion.m_252906_();
        for (var e : hits.entrySet()) {
            BridgeRecord b = byKey.get(e.getKey());
            int seg = (int) (e.getKey() & 0xFFFF);
            if (b.state.damage(seg, e.getValue())) collapse(level, b, seg);
        }
        if (!hits.isEmpty()) m.markDirty();
    }

    // --- repair (paid, a few blocks per tick) ----------------------------------------------

    /** Enqueues a bridge repair; false = already queued or nothing to repair. */
    public static boolean repair(int parcel, int id, ServerPlayer worker, ResourcePayer payer) {
        BridgeRecord b = get(parcel, id);
        if (b == null || b.state.nextRepair() < 0) return false;
        // One job per bridge at a time; a running job picks up further broken segments by itself.
        for (RepairJob j : JOBS)
            if (j.parcel == parcel && j.b.id == id) return false;
        // A null worker is allowed. Such a job never waits for proximity and sends no messages.
        JOBS.add(new RepairJob(parcel, b, worker == null ? null : worker.m_20148_(), payer));
        return true;
    }

    public static boolean repairing(int parcel, int id) {
        for (RepairJob j : JOBS) if (j.parcel == parcel && j.b.id == id) return true;
        return false;
    }

    public static void cancelRepairs(int parcel) {
        JOBS.removeIf(j -> j.parcel == parcel);
    }

    /** Advances every repair job, dropping the finished ones. */
    public static void tick(ArenaManager m, ServerLevel level) {
        Iterator<RepairJob> it = JOBS.iterator();
        while (it.hasNext()) {
            if (it.next().tick(m::markDirty, level)) it.remove();
        }
    }

    /** One repair job: damaged segments restore at once, collapsed ones re-place their blocks. */
    public static final class RepairJob {
        final int parcel;
        final BridgeRecord b;
        final UUID worker;
        final ResourcePayer payer;
        int seg = -1;
        int cursor;
        boolean paid;

        public RepairJob(int parcel, BridgeRecord b, UUID worker, ResourcePayer payer) {
            this.parcel = parcel;
            this.b = b;
            this.worker = worker;
            this.payer = payer;
        }

        public boolean tick(Runnable dirty, ServerLevel level) {
            // For a non-negative parcel, a replaced record or a deactivated parcel ends the job.
            if (parcel >= 0 && get(parcel, b.id) != b) return true; // bridge no longer live
            ServerPlayer player = worker == null ? null : level.m_7654_().m_6846_().m_11259_(worker);
            // If the worker logs out or leaves this level, the job ends instead of pausing.
            if (worker != null && (player == null || player.m_9236_() != level)) return true;
            // While the worker is more than 32 blocks outside the envelope, the job stays queued
            // and does nothing.
            if (player != null && !b.near(player.m_20183_(), 32)) return false; // wait for the worker
            if (seg < 0) {
                seg = b.state.nextRepair();
                cursor = 0;
                paid = false;
                if (seg < 0) {
                    if (player != null)
                        player.m_5661_(Component.m_237110_("message.rkdcommand.bridge_repaired", b.id), true);
                    return true;
                }
            }
            if (!paid) {
                // a collapsed segment costs one unit per 16 blocks, a damaged one a single unit
                int units = b.state.collapsed(seg) ? Math.max(1, b.blocks(seg) / 16) : 1;
                if (!payer.pay(b.style, units)) {
                    if (player != null)
                        player.m_5661_(Component.m_237110_("message.rkdcommand.repair_cost",
                                units, b.style), false);
                    // A failed payment drops the whole job, not just this segment.
                    return true;
                }
                paid = true;
            }
            if (!b.state.collapsed(seg)) { // still standing: restore at once
                // seg stays set until rebuildStep reports done, and paid stays true, so later
                // ticks retry without charging again.
                if (b.state.rebuildStep(seg, 0, 0)) seg = -1;
                dirty.run();
                return false;
            }
            int per = Config.REPAIR_BLOCKS_PER_TICK.get();
            int placed = 0;
            long[] pos = b.segPos.get(seg);
            while (cursor < pos.length && placed < per) {
                BlockPos bp = BlockPos.m_122022_(pos[cursor]);
                BlockState want = b.stateOf(seg, cursor);
                // Compared by block, not full state. Blocks already present are skipped without
                // counting against the per-tick budget.
                if (level.m_8055_(bp).m_60734_() != want.m_60734_()) {
                    level.m_7731_(bp, want, 3);
                    placed++;
                }
                cursor++;
            }
            if (cursor >= pos.length) {
                b.state.rebuildStep(seg, pos.length, pos.length);
                seg = -1;
            } else {
                // The segment stays collapsed while rebuilding; progress is the cursor, never
                // below 1.
                b.state.restore(seg, b.state.hp(seg), true, Math.max(1, cursor));
            }
            dirty.run();
            return false;
        }
    }
}
