/*
 * Exercises the map, bridge, capture and team commands on one 256² map, generated once before all
 * tests. The parcel number is read from the ready line and shared by every test, and most tests
 * first teleport to the map's start 0. Tests leave things as they found them where they can:
 * repairs, team leave, neutral capture points and creative mode. The reset test is ordered last
 * because it makes the parcel DIRTY. The final clean-up removes the engineer tools and cobblestone
 * that the tests hand out.
 */
package de.peldedor.command.cmd;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.Parcels;
import de.peldedor.command.play.BridgeRecord;
import de.peldedor.command.play.BridgeRegistry;
import de.peldedor.command.play.CaptureRecord;
import de.peldedor.command.play.CaptureRegistry;
import de.peldedor.command.play.Teams;
import de.peldedor.command.sim.play.BridgeState.SegmentState;

import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;
import launcher.Out;
import launcher.TestGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The arena jobs from the launcher, on one 256² map (seed 3: three bridges, capture points 1 and 2). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArenaCommandsTest {
    static int parcel;

    @BeforeAll
    static void generate() {
        String done = TestGame.until(s -> s.contains(" ready: 256"), 20000, "/command map generate 256 seed=3 teams=2");
        // Keeps the digits between "Parcel " and " ready": a line with "Parcel 17 ready: 256²"
        // gives 17.
        parcel = Integer.parseInt(done.replaceAll(".*Parcel (\\d+) ready.*", "$1"));
    }

    @AfterAll
    static void cleanUp() {
        Launcher l = TestGame.get();
        for (String line : new String[]{"/command team leave", "/command map leave", "gamemode creative", "close"}) l.run(line);
        Inventory inv = l.player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            String id = BuiltInRegistries.f_257033_.m_7981_(inv.m_8020_(i).m_41720_()).toString();
            // Only these two item ids are cleared; everything else in the inventory stays.
            if (id.equals("rkdcommand:engineer_tool") || id.equals("minecraft:cobblestone")) inv.m_6836_(i, ItemStack.f_41583_);
        }
        inv.f_35977_ = 0;
    }

    static Launcher inParcel() {
        Launcher l = TestGame.get();
        // The second number selects a start, as the tp test shows by comparing with
        // ArenaManager.startPos.
        l.run("/command map tp " + parcel + " 0");
        return l;
    }

    static BlockPos top(BridgeRecord b, int seg) {
        // The segment's last stored position is used as its deck block.
        long[] pos = b.segPos.get(seg);
        return BlockPos.m_122022_(pos[pos.length - 1]);
    }

    @Test
    void listAndInfo() {
        inParcel();
        // The list line for this parcel starts with "#" and the number, and must show ACTIVE.
        assertTrue(TestGame.until(s -> s.startsWith("[chat Dev] #" + parcel + " "), 0, "/command map list").contains("ACTIVE"));
        int from = Out.LOG.size();
        TestGame.until(s -> s.contains("fairness spread:"), 0, "/command map info");
        // Exactly four lines from info; the second counts 3 bridges and the third begins with the
        // reachable line.
        List<String> lines = new ArrayList<>(Out.LOG.subList(from, Out.LOG.size()));
        assertEquals(4, lines.size(), lines.toString());
        assertTrue(lines.get(1).contains("bridges 3"), lines.get(1));
        assertTrue(lines.get(2).startsWith("[chat Dev] reachable:"), lines.get(2));
    }

    @Test
    void tpToATeamStartAndLeave() {
        Launcher l = TestGame.get();
        l.run("/command map leave");
        // The border line must end with size 256.0, matching the map size.
        String border = TestGame.until(s -> s.startsWith("[border]"), 0, "/command map tp " + parcel + " 1");
        assertTrue(border.endsWith("size 256.0"), border);
        BlockPos start = ArenaManager.get().startPos(parcel, 1);
        // The player stands exactly on the start block of team 1, inside the ARENA dimension.
        assertEquals(start, l.player.m_20183_());
        assertEquals(Parcels.ARENA, l.player.m_9236_().m_46472_());
        l.run("/command map leave");
        assertEquals("minecraft:overworld", l.player.m_9236_().m_46472_().m_135782_().toString());
        // Parcel 4000 has no map, so tp refuses it.
        assertTrue(TestGame.until(s -> s.contains("has no map"), 0, "/command map tp 4000").contains("Parcel 4000"));
    }

    @Test
    void bridgeListDamageInfoAndRepair() {
        inParcel();
        assertTrue(TestGame.until(s -> s.contains("bridge 1 "), 0, "/command bridge list").contains("0 collapsed"));
        // Forty damage leaves that segment DAMAGED at 160 of 200.
        TestGame.until(s -> s.contains("segment 2 damaged"), 0, "/command bridge damage 1 40 2");
        assertTrue(TestGame.until(s -> s.contains("bridge 1 "), 0, "/command bridge info 1").contains("2:DAMAGED(160)"));
        TestGame.until(s -> s.contains("Repairing bridge 1"), 0, "/command bridge repair 1");
        // The wait repeats ticking and info until the segment reads INTACT(200) again.
        TestGame.until(s -> s.contains("2:INTACT(200)"), 20, "tick 2", "/command bridge info 1");
        TestGame.until(s -> s.contains("No bridge here"), 0, "/command bridge info 99");
    }

    @Test
    void engineerToolRepairsAPaidBridgeInSurvival() {
        Launcher l = inParcel();
        BridgeRecord b = BridgeRegistry.get(parcel, 2);
        assertEquals("WIDE", b.style);
        BlockPos deck = top(b, 0);
        l.run("gamemode survival");
        // The slot the tool went into is read from the give line: "(slot 3)" at its end gives 3.
        String given = TestGame.until(s -> s.startsWith("[give] 1 rkdcommand:engineer_tool"), 0, "give rkdcommand:engineer_tool");
        TestGame.until(s -> s.startsWith("[give] 32 minecraft:cobblestone"), 0, "give minecraft:cobblestone 32");
        l.run("slot " + given.replaceAll(".*slot (\\d+)\\)", "$1"));
        // In survival the repair is paid: one cobblestone of 32 must be gone and the held tool's
        // m_41773_ must read 1 afterwards.
        l.run("/command bridge damage 2 40 1");
        l.run("tp " + deck.m_123341_() + " " + (deck.m_123342_() + 1) + " " + deck.m_123343_());
        // Using the tool on the deck block starts the repair, which must finish within 40.
        TestGame.until(s -> s.contains("Repairing bridge 2"), 0, "useon " + deck.m_123341_() + " " + deck.m_123342_() + " " + deck.m_123343_());
        TestGame.until(s -> s.contains("Bridge 2 repaired"), 40);
        assertEquals(SegmentState.INTACT, b.state.state(0));
        Inventory inv = l.player.m_150109_();
        int cobble = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).toString().equals("minecraft:cobblestone")) cobble += s.m_41613_();
        }
        assertEquals(31, cobble);
        assertEquals(1, l.player.m_21205_().m_41773_());
        l.run("gamemode creative");
    }

    @Test
    void anExplosionOnABridgeDamagesItsSegmentsInsteadOfBreakingBlocks() {
        Launcher l = inParcel();
        BridgeRecord b = BridgeRegistry.get(parcel, 3);
        // The middle segment of bridge 3; total hp is taken before the blast to compare after the
        // repair.
        int seg = b.state.segments() / 2;
        BlockPos deck = top(b, seg);
        int before = b.state.totalHp();
        // The player stands 40 blocks away in x while an explosion of power 2 goes off just above
        // the deck.
        l.run("tp " + (deck.m_123341_() + 40) + " " + (deck.m_123342_() + 1) + " " + deck.m_123343_());
        l.run("explode " + (deck.m_123341_() + 0.5) + " " + (deck.m_123342_() + 1) + " " + (deck.m_123343_() + 0.5) + " 2");
        assertTrue(b.state.hp(seg) < 200 && b.state.totalHp() < before, "hp " + b.state.hp(seg));
        // Every block of each segment not collapsed must still be present: damage goes to hp, not
        // to blocks.
        for (int s = 0; s < b.state.segments(); s++)
            if (!b.state.collapsed(s))
                for (long p : b.segPos.get(s)) assertFalse(l.player.m_9236_().m_8055_(BlockPos.m_122022_(p)).m_60795_());
        l.run("/command bridge repair 3");
        // After 200 ticks of repair, total hp must equal the value from before the blast.
        l.tick(200);
        assertEquals(before, b.state.totalHp());
    }

    @Test
    void captureListAndSetRecolourTheAccents() {
        Launcher l = inParcel();
        // Point 2 starts with owner -1; it is entry 1 in the list, which the record lookup below
        // relies on.
        assertTrue(TestGame.until(s -> s.startsWith("[chat Dev] 2 "), 0, "/command capture list").contains("owner=-1"));
        CaptureRecord c = CaptureRegistry.list(parcel).get(1);
        TestGame.until(s -> s.contains("capture 2 -> 0"), 0, "/command capture set 2 0");
        // Team 0 colours the accents with red_ blocks and leaves no white_ ones.
        assertEquals(0, c.state.owner());
        assertTrue(accents(l, c).stream().anyMatch(s -> s.startsWith("minecraft:red_")), accents(l, c).toString());
        assertTrue(accents(l, c).stream().noneMatch(s -> s.startsWith("minecraft:white_")));
        // Team names are refused here: only numbers or neutral are accepted.
        TestGame.until(s -> s.contains("unknown team blue"), 0, "/command capture set 2 blue");
        TestGame.until(s -> s.contains("no capture point 99"), 0, "/command capture set 99 1");
        TestGame.until(s -> s.contains("capture 2 -> neutral"), 0, "/command capture set 2 neutral");
        assertTrue(accents(l, c).stream().noneMatch(s -> s.startsWith("minecraft:red_")));
    }

    static List<String> accents(Launcher l, CaptureRecord c) {
        List<String> out = new ArrayList<>();
        // The block state text of each accent slot, so colours can be matched by block id prefix.
        for (long p : c.slots) out.add(l.player.m_9236_().m_8055_(BlockPos.m_122022_(p)).asString());
        return out;
    }

    @Test
    void teamJoinAndLeave() {
        Launcher l = TestGame.get();
        TestGame.until(s -> s.contains("1 player(s) joined team Blue"), 0, "/command team join 1");
        // Joining sets the team index and the player's team colour to Teams.CHAT for that index;
        // leaving gives -1.
        assertEquals(1, Teams.teamOf(l.player));
        assertEquals(Teams.CHAT[1], l.player.m_5647_().m_7414_());
        l.run("/command team leave");
        assertEquals(-1, Teams.teamOf(l.player));
    }

    @Test
    void standingAtANeutralPointCapturesItAndPaysIncome() {
        Launcher l = inParcel();
        CaptureRecord c = CaptureRegistry.list(parcel).get(0);
        int[] paid = new int[3];
        // Records a payment only for this capture record, compared by identity.
        CaptureRegistry.IncomeListener income = (p, team, amount, cr) -> {
            if (cr == c) { paid[0] = p; paid[1] = team; paid[2] = amount; }
        };
        // Removed in finally, so a failed test leaves no listener behind.
        CaptureRegistry.INCOME.add(income);
        try {
            l.run("/command team join 1");
            l.run("tp " + c.center.m_123341_() + " " + c.center.m_123342_() + " " + c.center.m_123343_());
            // Standing on the centre starts the capture bar within 20, and the point must fall to
            // Blue within 600.
            assertTrue(TestGame.until(s -> s.startsWith("[bossbar Dev]"), 20).contains("team Blue is capturing"));
            TestGame.until(s -> s.contains("Oil Derrick captured by team Blue"), 600);
            assertEquals(1, c.state.owner());
            // Up to 1300 single ticks for the first payment: 20 ore to team 1 on this parcel.
            for (int t = 0; t < 1300 && paid[2] == 0; t++) l.tick(1);
            assertArrayEquals(new int[]{parcel, 1, 20}, paid);
        } finally {
            CaptureRegistry.INCOME.remove(income);
            l.run("/command team leave");
            // Point 1 is entry 0 of the list, the one captured here.
            l.run("/command capture set 1 neutral");
        }
    }

    @Test
    void survivalPlayersAreKeptInsideTheMap() {
        Launcher l = inParcel();
        // mapX gives the map's lowest x; a survival player put 50 blocks beyond it is moved back
        // to mx + 1 within 20 ticks.
        int mx = Parcels.mapX(parcel, 256);
        double z = l.player.m_20189_();
        l.run("gamemode survival");
        l.run("tp " + (mx - 50) + " 90 " + z);
        l.tick(20);
        assertEquals(mx + 1, l.player.m_20185_());
        l.run("gamemode creative");
        // In creative the same position is kept.
        l.run("tp " + (mx - 50) + " 90 " + z);
        l.tick(20);
        assertEquals(mx - 50, l.player.m_20185_());
    }

    @Test
    @Order(Integer.MAX_VALUE)  // last: unordered tests come before it
    void resetLeavesTheParcelDirty() {
        inParcel();
        // A reset must print its line within 400, after which the list shows the parcel as DIRTY.
        TestGame.until(s -> s.contains("Parcel " + parcel + " reset:"), 400, "/command map reset " + parcel);
        assertTrue(TestGame.until(s -> s.startsWith("[chat Dev] #" + parcel + " "), 0, "/command map list").contains("DIRTY"));
    }
}
