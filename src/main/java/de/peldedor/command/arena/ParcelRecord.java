/*
 * Holds the persistent state of one arena parcel: status, encoded map options, seed, attempt
 * count, owner, timings, and its bridge and capture records. save writes every field into an NBT
 * compound and load reads them back under the same keys, which ArenaStore uses for the whole file.
 */
package de.peldedor.command.arena;

import de.peldedor.command.play.BridgeRecord;
import de.peldedor.command.play.CaptureRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** Persistent state of one parcel. */
public final class ParcelRecord {

    public final int index;
    /**
     * New records start FREE, and ArenaStore does not write FREE records.
     */
    public Status status = Status.FREE;
    /** Encoded {@link de.peldedor.command.sim.map.MapOptions}. */
    public String options = "";
    public long usedSeed;
    public int attempt;
    public UUID owner;
    /** Time spent planning, in milliseconds. */
    public long planMillis;
    /** Time spent generating chunks, in milliseconds. */
    public long chunkMillis;
    public final List<BridgeRecord> bridges = new ArrayList<>();
    public final List<CaptureRecord> captures = new ArrayList<>();

    public enum Status { FREE, GENERATING, ACTIVE, RESETTING, DIRTY }

    public ParcelRecord(int index) { this.index = index; }

    public BridgeRecord bridge(int id) {
        // Linear search by id returning the first match, or null when none matches; capture below
        // works the same way.
        for (BridgeRecord b : bridges) if (b.id == id) return b;
        return null;
    }

    public CaptureRecord capture(int id) {
        for (CaptureRecord c : captures) if (c.id == id) return c;
        return null;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128405_("index", index);
        t.m_128359_("status", status.name());
        t.m_128359_("options", options);
        t.m_128356_("seed", usedSeed);
        t.m_128405_("attempt", attempt);
        // The owner key is written only when an owner is set, and load guards its read with a
        // check on the same key, so a null owner stays null after a round trip.
        if (owner != null) t.m_128362_("owner", owner);
        t.m_128356_("planMs", planMillis);
        t.m_128356_("chunkMs", chunkMillis);
        ListTag b = new ListTag();
        for (BridgeRecord r : bridges) b.add(r.save());
        t.m_128365_("bridges", b);
        ListTag c = new ListTag();
        for (CaptureRecord r : captures) c.add(r.save());
        t.m_128365_("captures", c);
        return t;
    }

    public static ParcelRecord load(CompoundTag t) {
        ParcelRecord r = new ParcelRecord(t.m_128451_("index"));
        try {
            // A status name that is not a Status constant throws IllegalArgumentException; that
            // record then loads as DIRTY instead of failing the whole file.
            r.status = Status.valueOf(t.m_128461_("status"));
        } catch (IllegalArgumentException e) {
            r.status = Status.DIRTY;
        }
        r.options = t.m_128461_("options");
        r.usedSeed = t.m_128454_("seed");
        r.attempt = t.m_128451_("attempt");
        if (t.m_128403_("owner")) r.owner = t.m_128342_("owner");
        r.planMillis = t.m_128454_("planMs");
        r.chunkMillis = t.m_128454_("chunkMs");
        // Type 10 is the NBT compound tag, so only compound entries are read, matching the
        // compounds that the BridgeRecord and CaptureRecord save methods produce.
        for (Tag x : t.m_128437_("bridges", 10)) r.bridges.add(BridgeRecord.load((CompoundTag) x));
        for (Tag x : t.m_128437_("captures", 10)) r.captures.add(CaptureRecord.load((CompoundTag) x));
        return r;
    }
}
