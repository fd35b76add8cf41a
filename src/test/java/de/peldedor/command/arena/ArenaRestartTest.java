/*
 * Checks that the server's about-to-start handler keeps an ACTIVE parcel's record and region file
 * and drops a DIRTY parcel's. The test saves a store with parcel 5 active, holding options and a
 * damaged bridge, and parcel 6 dirty. It makes an empty region file for each, fires the start
 * event on a server that is never started, then reloads the store from disk and compares. The
 * start handler empties ParcelPlans, so the plans of a game already running in this JVM are
 * captured first and written back in a finally block.
 */
package de.peldedor.command.arena;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.play.BridgeRecord;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A new start keeps the active parcels' records and wipes every other used parcel (files and record). */
class ArenaRestartTest {

    @Test
    void aNewStartKeepsActiveParcelsAndWipesUsedOnes(@TempDir Path run) throws Exception {
        MinecraftServer server = new MinecraftServer(run);   // not started: only its folders are used
        Path world = run.resolve("world");
        ArenaStore before = new ArenaStore(world);
        ParcelRecord active = before.get(5), dirty = before.get(6);
        active.status = ParcelRecord.Status.ACTIVE;
        active.options = "size=256 seed=3";
        BridgeRecord b = new BridgeRecord(1, "WIDE", "WATER", 3, 200);
        // Three segments, each with one packed position and one state entry, so segment index 1
        // exists for the damage call below.
        for (int s = 0; s < 3; s++) { b.segPos.add(new long[]{s}); b.segState.add(new int[]{0}); }
        // Forty damage on segment 1; with the 200 given to the constructor, the reloaded bridge
        // must report 160 (200 - 40).
        b.state.damage(1, 40);
        active.bridges.add(b);
        dirty.status = ParcelRecord.Status.DIRTY;
        dirty.bridges.add(new BridgeRecord(1, "WIDE", "WATER", 3, 200));
        before.save();
        // The region folder of the ARENA dimension inside this world folder; the files made here
        // are empty, since only their presence is checked.
        Path regions = DimensionType.m_196975_(Parcels.ARENA, world).resolve("region");
        Files.createDirectories(regions);
        Path keep = Files.createFile(regions.resolve(region(5))), wiped = Files.createFile(regions.resolve(region(6)));

        // Taken before the event, and restored in finally, so the running game gets its plans back
        // even if the handler throws.
        Map<Integer, Object> live = livePlans();
        try {
            ArenaEvents.aboutToStart(new ServerAboutToStartEvent(server));
        } finally {
            restore(live);
        }

        ArenaStore after = new ArenaStore(world);
        after.load();
        // The key set must be exactly {5}: the dirty parcel's record is removed outright, not kept
        // in a reset state.
        assertEquals(java.util.Set.of(5), after.parcels.keySet());
        assertEquals(160, after.parcels.get(5).bridge(1).state.hp(1));
        assertEquals("size=256 seed=3", after.parcels.get(5).options);
        assertTrue(Files.exists(keep));
        assertFalse(Files.exists(wiped));
    }

    /**
     * Region files cover 512 blocks per axis, and floorDiv keeps negative origins in the lower
     * region: parcel 0's origin x of -65536 gives -128.
     */
    static String region(int parcel) {
        return "r." + Math.floorDiv(Parcels.originX(parcel), 512) + "." + Math.floorDiv(Parcels.originZ(parcel), 512) + ".mca";
    }

    /** The start step clears the shared plans: keep the running game's (other tests share it). */
    static Map<Integer, Object> livePlans() {
        // Each value is either the cached MapPlan or, when none is cached, the parcel's options
        // string.
        Map<Integer, Object> m = new HashMap<>();
        // With no game running the map stays empty, so restore only clears the plans.
        if (ArenaManager.get() != null)
            for (ParcelRecord r : ArenaManager.get().active()) {
                Object p = ParcelPlans.peek(r.index);
                m.put(r.index, p != null ? p : r.options);
            }
        return m;
    }

    static void restore(Map<Integer, Object> live) {
        // Clearing first drops whatever the start event left, so only the captured entries remain.
        ParcelPlans.clear();
        live.forEach((i, p) -> {
            // Any non-plan value is treated as an options string, the only other kind livePlans
            // stores.
            if (p instanceof de.peldedor.command.sim.map.MapPlan plan) ParcelPlans.put(i, plan);
            else ParcelPlans.remember(i, (String) p);
        });
    }
}
