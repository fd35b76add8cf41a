/*
 * Drives the battle feature through launcher commands in a fixed order, and each test builds on
 * the state the earlier ones left. Order 2 starts a bases battle and stores it in b. Orders 3 to
 * 10 then place buildings, train and command units, fight, damage buildings and play minigames in
 * that battle. Order 11 ends it and checks that the player is returned home. Orders 12 to 15 each
 * start and stop their own battle; order 12 reassigns b. Results are read from the battle objects,
 * the HUD text and the output log.
 */
package de.peldedor.command.battle;

import static launcher.TestGame.screen;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.arena.ArenaManager;
import de.peldedor.command.arena.ParcelRecord;
import de.peldedor.command.battle.client.BattleClient;
import de.peldedor.command.battle.client.BattleLobbyScreen;
import de.peldedor.command.battle.client.BuildingScreen;
import de.peldedor.command.battle.client.CommandScreen;
import de.peldedor.command.battle.client.RhythmScreen;
import de.peldedor.command.battle.client.SortScreen;
import de.peldedor.command.sim.battle.BuildingType;
import de.peldedor.command.sim.battle.UnitKind;

import java.util.function.BooleanSupplier;

import launcher.Launcher;
import launcher.Out;
import launcher.TestGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The battle jobs as the launcher does them, in one bases battle (Dev, team Red) from start to return,
 * then a team deathmatch against Bob and a start from the lobby screen.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleJobsTest {
    /**
     * Shared game handle; every l.run line acts as the test player's command or input, and l.tick
     * advances the game.
     */
    static Launcher l;
    /**
     * Set in order 2 and again in order 12; the tests in between read units, buildings, economy
     * and score from it.
     */
    static Battle b;
    /** Where Dev stood before the battle. */
    static net.minecraft.world.level.Level home;
    /**
     * Compared within one block after the battle ends.
     */
    static net.minecraft.world.phys.Vec3 homePos;

    @BeforeAll
    static void setUp() {
        l = TestGame.get();
    }

    @AfterAll
    static void cleanUp() {
        // Stops any battle still running, for example after a failed test, so later test classes
        // start without one.
        l.run("/command battle stop");
        l.tick(2);
        l.run("close");
        // The m_8999_ call runs only when the player's level differs from the server's m_129783_
        // level.
        if (l.player.m_9236_() != l.server.m_129783_()) l.player.m_8999_(l.server.m_129783_(), 0.5, 64, 0.5, 0f, 0f);
        l.run("gamemode creative");
    }

    /**
     * The condition is checked before each tick, so one already true costs no tick. With maxTicks
     * 5 and the condition never true, five ticks pass and the check at t = 5 fails.
     */
    static void tickUntil(BooleanSupplier done, int maxTicks) {
        for (int t = 0; !done.getAsBoolean(); t++) {
            assertTrue(t < maxTicks, "not within " + maxTicks + " ticks");
            l.tick(1);
        }
    }

    /**
     * Joined with newlines so that contains can find text anywhere in the HUD lines.
     */
    static String hud() { return String.join("\n", l.mc.describeHud()); }

    /**
     * Only log lines at index from or later count; from is an earlier Out.LOG.size(). The lock on
     * the list is held while its subList view is scanned.
     */
    static boolean printedSince(int from, String part) {
        synchronized (Out.LOG) {
            return Out.LOG.subList(from, Out.LOG.size()).stream().anyMatch(s -> s.contains(part));
        }
    }

    /**
     * Team 0 is the player's team, Red, in the bases battle; orElseThrow fails the test if no such
     * building exists.
     */
    static BattleBuilding own(BuildingType t) {
        return b.buildings.stream().filter(x -> x.team() == 0 && x.type == t).findFirst().orElseThrow();
    }

    /** Places a building of the type from the command view at a free site, looking down on it from above. */
    static BattleBuilding place(BuildingType type, int button) {
        // Reads the newest building as the last entry of b.buildings once the build line has
        // appeared.
        assertTrue(printedSince(tryPlace(type, button), "Dev built a"), screen());
        return b.buildings.get(b.buildings.size() - 1);
    }

    /** The command view's placing: the button, then a click on the ground of a free site; gives the log index before the click. */
    static int tryPlace(BuildingType type, int button) {
        // findSite picks a free site for team 0, and checkSite gives its ground height y. The
        // player is then put 12 blocks above it and 3 blocks toward lower z, looking at the block
        // above the site's centre.
        int[] site = b.findSite(type, 0);
        assertNotNull(site, "a site for " + type);
        int y = b.checkSite(type, 0, site[0], site[1], false).y();
        l.run("tp " + (site[0] + 0.5) + " " + (y + 12) + " " + (site[1] - 2.5));
        l.run("lookat " + (site[0] + 0.5) + " " + (y + 1) + " " + (site[1] + 0.5));
        l.run("key key.rkdcommand.command_view");
        l.tick(1);
        assertInstanceOf(CommandScreen.class, l.mc.f_91080_);
        // The button picks the building type in the command view; the ground click that follows
        // does the placing.
        l.run("click " + button);
        // Taken before the ground click, so only lines printed by the placing are searched.
        int from = Out.LOG.size();
        l.run("click 320 180");
        l.tick(1);
        l.run("close");
        return from;
    }

    /** Right-click on the building's core block: its screen opens. */
    static void openScreen(BattleBuilding x) {
        // useon on the core block's three coordinates is the right-click that opens the building
        // screen.
        l.run("useon " + x.core().m_123341_() + " " + x.core().m_123342_() + " " + x.core().m_123343_());
        l.tick(1);
    }

    /** At the building's door, its screen, then its minigame button. */
    static void startMinigame(BattleBuilding x, int button) {
        // The player goes to the door first, then opens the screen from there.
        l.run("tp " + x.door().f_82479_ + " " + x.door().f_82480_ + " " + x.door().f_82481_);
        openScreen(x);
        l.run("click " + button);
        l.tick(2);
    }

    @Test
    @Order(1)
    void mistakesAreReportedAndStartNothing() {
        // Each wrong command must print its own error; the final null check proves none of them
        // started a battle.
        TestGame.until(s -> s.contains("Invalid map options: mode must be tdm|conquest|bases"), 0,
                "/command battle start mode=nonsense");
        TestGame.until(s -> s.contains("Integer must not be more than 7, found 9"), 0, "/command battle join 9");
        TestGame.until(s -> s.contains("You are not in a battle."), 0, "/command battle leave");
        TestGame.until(s -> s.contains("No battle is running."), 0, "/command battle spawn soldier 0 2");
        assertNull(BattleManager.current());
    }

    @Test
    @Order(2)
    void startPutsThePlayerAtItsBaseWithTheKit() {
        // Gives the player something of its own before the start, so the later checks can see it
        // stashed during the battle and returned after.
        l.run("give minecraft:diamond 3");
        home = l.player.m_9236_();
        homePos = l.player.m_20182_();
        // The join prompt appears at once, but the welcome line waits much longer while the
        // battlefield is built.
        TestGame.until(s -> s.contains("Join: [Red] [Blue]"), 0, "/command battle start mode=bases rts=true size=256 seed=5");
        TestGame.until(s -> s.contains("Welcome to Bases! You fight for team Red."), 8000);
        b = BattleManager.current();
        assertTrue(ArenaManager.inArena(l.player.m_9236_()));
        assertTrue(l.player.m_150109_().m_36030_(new net.minecraft.world.item.ItemStack(Items.f_42411_)) >= 0, "a bow in the kit");
        assertTrue(l.player.m_150109_().m_36030_(new net.minecraft.world.item.ItemStack(BattleRegistry.COMMAND_STAFF.get())) >= 0);
        assertEquals(-1, l.player.m_150109_().m_36030_(new net.minecraft.world.item.ItemStack(Items.f_42415_)), "own things stashed");
        // The player must be within 40 blocks of its own HQ.
        assertTrue(own(BuildingType.HQ).distanceTo(l.player.m_20182_()) < 40, "at its base");
        TestGame.until(s -> s.contains("Dev → Red"), 0, "/command battle info");
        // A second start is refused while one runs, and team 5 is refused because this battle has
        // two teams.
        TestGame.until(s -> s.contains("A battle is already running."), 0, "/command battle start mode=tdm");
        TestGame.until(s -> s.contains("This battle has only 2 teams."), 0, "/command battle join 5");
        l.tick(20);
        assertTrue(hud().contains("Bases"), hud());
    }

    @Test
    @Order(3)
    void commandViewPlacesABarracksWithOre() {
        // Ore is read before placing, so the check below proves the placement cost exactly
        // BARRACKS.cost.
        int ore = b.economy.ore(0);
        BattleBuilding barracks = place(BuildingType.BARRACKS, 3);
        assertEquals(BuildingType.BARRACKS, barracks.type);
        assertEquals(ore - BuildingType.BARRACKS.cost, b.economy.ore(0));
    }

    @Test
    @Order(4)
    void buildingScreenTrainsCancelsRepairsAndRallies() {
        // The ore command adds its number, so subtracting the current amount sets the balance to
        // zero.
        l.run("/command battle ore 0 -" + b.economy.ore(0));
        l.tick(11);
        BattleBuilding barracks = own(BuildingType.BARRACKS);
        openScreen(barracks);
        assertInstanceOf(BuildingScreen.class, l.mc.f_91080_, screen());
        // With zero ore, training fails with the cost in the message and queues nothing.
        TestGame.until(s -> s.contains("Not enough ore (30 needed)"), 2, "click 0");
        assertTrue(barracks.state.queue().isEmpty());
        // Adding 800 to zero gives 800; button 0 twice and button 1 once then queue three units.
        l.run("/command battle ore 0 800");
        l.run("click 0");
        l.run("click 0");
        l.run("click 1");
        l.tick(1);
        assertEquals(3, barracks.state.queue().size());
        // Button 3 removes one entry and refunds it, leaving 800 minus two soldiers' cost, so the
        // removed entry was the archer from button 1.
        l.run("click 3");
        l.tick(1);
        assertEquals(2, barracks.state.queue().size());
        assertEquals(800 - 2 * UnitKind.SOLDIER.cost, b.economy.ore(0), "the archer refunded");
        // Button 4 turns repairing on, and button 6 sets the rally point to the player's current
        // position.
        l.run("click 4");
        l.tick(1);
        assertTrue(barracks.repairing);
        l.run("click 6");
        l.tick(1);
        assertEquals(l.player.m_20182_(), barracks.rally);
        l.run("close");
        // Waits up to 400 ticks for the two remaining soldiers to appear; the first must belong to
        // team 0.
        tickUntil(() -> b.units().size() >= 2, 400);
        assertEquals(0, b.units().get(0).team());
    }

    @Test
    @Order(5)
    void commandViewSelectsAndOrders() {
        // The player is put 8 blocks above the first unit and 6 blocks toward lower z, looking at
        // a point 6 blocks beyond it, so the click selects both trained units.
        BattleUnit u = b.units().get(0);
        l.run("tp " + u.m_20185_() + " " + (u.m_20186_() + 8) + " " + (u.m_20189_() - 6));
        l.run("lookat " + u.m_20185_() + " " + u.m_20186_() + " " + (u.m_20189_() + 6));
        l.run("key key.rkdcommand.command_view");
        l.tick(1);
        l.run("click 0");
        assertEquals(2, BattleClient.SELECTED.size());
        TestGame.until(s -> s.contains("2 units follow you"), 1, "click 1");
        assertEquals(BattleUnit.Order.FOLLOW, u.currentOrder());
        TestGame.until(s -> s.contains("2 units stop"), 1, "click 2");
        // The three-argument click gives the attack-move order at the centre point; button 6 then
        // closes the view.
        TestGame.until(s -> s.contains("2 units attack-moving"), 1, "click 320 180 1");
        assertEquals(BattleUnit.Order.ATTACK_MOVE, u.currentOrder());
        l.run("click 6");
        assertNull(l.mc.f_91080_);
    }

    @Test
    @Order(6)
    void spawnAndOreShowInTheHud() {
        // The spawn arguments are kind, team and count, as the printed line shows.
        TestGame.until(s -> s.contains("1 × scout → team 1"), 0, "/command battle spawn scout 1 1");
        // Adds the difference so the balance becomes exactly 1234.
        l.run("/command battle ore 0 " + (1234 - b.economy.ore(0)));
        l.tick(11);
        assertTrue(hud().contains("Ore: 1234"), hud());
        // The count is 2/20 although three units exist, so the HUD counts only the player's team.
        assertTrue(hud().contains("Units: 2/20"), hud());
    }

    @Test
    @Order(7)
    void unitsFightDieAndMembersRespawn() {
        // The first team-1 unit is the scout spawned in order 6.
        BattleUnit scout = b.units().stream().filter(x -> x.team() == 1).findFirst().orElseThrow();
        int before = b.units().size();
        // Dev walks up to the blue scouts and cuts one down with the sword; they hit back
        for (int i = 0; i < 40 && scout.m_6084_(); i++) {
            l.run("tp " + (scout.m_20185_() + 1) + " " + scout.m_20186_() + " " + scout.m_20189_());
            l.run("slot 0");
            l.run("attack " + scout.m_20185_() + " " + (scout.m_20186_() + 0.5) + " " + scout.m_20189_());
            l.tick(11);
        }
        assertFalse(scout.m_6084_(), "the scout died");
        // Either the player lost health or it is already dead, which also shows the scout hit
        // back.
        assertTrue(l.player.m_21223_() < l.player.m_21233_() || b.isDead(l.player), "the scout hit back");
        assertEquals(before - 1, b.units().size());
        assertEquals(1, b.score.stats.get(l.player.m_20148_()).unitKills);
        // soldiers finish Dev; he waits as a spectator, then respawns at his base
        TestGame.until(s -> s.contains("4 × soldier → team 1"), 0, "/command battle spawn soldier 1 4");
        BattleUnit soldier = b.units().get(b.units().size() - 1);
        l.run("tp " + soldier.m_20185_() + " " + soldier.m_20186_() + " " + (soldier.m_20189_() + 2));
        tickUntil(() -> b.isDead(l.player), 600);
        assertTrue(l.player.m_5833_(), "waits as a spectator");
        // After dying the player waits as a spectator; within 400 ticks it must respawn, with one
        // death counted and near its HQ.
        tickUntil(() -> !b.isDead(l.player), 400);
        assertFalse(l.player.m_5833_());
        assertEquals(1, b.score.stats.get(l.player.m_20148_()).deaths);
        assertTrue(own(BuildingType.HQ).distanceTo(l.player.m_20182_()) < 40, "back at its base");
    }

    @Test
    @Order(8)
    void buildingsTakeHitsArrowsAndExplosions() {
        // The first team-1 building serves as the target, and its hp is read before each kind of
        // damage.
        BattleBuilding hq = b.buildings.stream().filter(x -> x.team() == 1).findFirst().orElseThrow();
        var c = hq.core();
        int hp = hq.state.hp();
        l.run("slot 0");
        l.run("attack " + c.m_123341_() + " " + c.m_123342_() + " " + c.m_123343_());
        assertTrue(hq.state.hp() < hp, "a hit");
        hp = hq.state.hp();
        // an arrow shot down onto the roof
        var ctr = hq.center();
        // Placed above the roof at the origin's y plus the height plus 6, and offset 0.3 in z, so
        // the slot 1 shot goes down onto the building.
        l.run("tp " + ctr.f_82479_ + " " + (hq.origin.m_123342_() + hq.type.height + 6) + " " + (ctr.f_82481_ + 0.3));
        l.run("lookat " + ctr.f_82479_ + " " + hq.origin.m_123342_() + " " + ctr.f_82481_);
        l.run("slot 1");
        l.run("use");
        // A separate local is needed because the lambda below can only capture an effectively
        // final value.
        int afterHit = hp;
        // An arrow hit must lower hp by exactly 8, within 40 ticks.
        tickUntil(() -> hq.state.hp() == afterHit - 8, 40);
        // An explosion of power 4 one block above the core must lower hp further, while the core
        // block stays.
        l.run("explode " + c.m_123341_() + " " + (c.m_123342_() + 1) + " " + c.m_123343_() + " 4");
        assertTrue(hq.state.hp() < afterHit - 8, "the blast");
        assertFalse(l.player.m_9236_().m_8055_(c).m_60795_(), "building blocks stay");
    }

    @Test
    @Order(9)
    void rhythmMinigameSendsThePresses() {
        // Button 5 on the barracks screen starts the rhythm game; three space presses must reach
        // the server's list.
        startMinigame(own(BuildingType.BARRACKS), 5);
        assertInstanceOf(RhythmScreen.class, l.mc.f_91080_, screen());
        for (int i = 0; i < 3; i++) l.run("press space");
        l.tick(2);
        assertEquals(3, b.minigames.get(l.player.m_20148_()).serverPress.size());
        l.run("close");
    }

    @Test
    @Order(10)
    void sortMinigameGivesTheMineItsBonus() throws InterruptedException {
        // The mine is placed with command view button 5, and its screen's button 2 starts the sort
        // game.
        BattleBuilding mine = place(BuildingType.MINE, 5);
        assertEquals(BuildingType.MINE, mine.type);
        l.tick(11);
        startMinigame(mine, 2);
        assertInstanceOf(SortScreen.class, l.mc.f_91080_, screen());
        // The expected order comes from Minigames.sortItems with the session's seed, so each press
        // is the right key; keys count from 1, hence item + 1.
        int[] items = de.peldedor.command.sim.battle.Minigames.sortItems(b.minigames.get(l.player.m_20148_()).seed);
        int from = Out.LOG.size();
        for (int item : items) {
            // A real-time pause of 125 ms between presses, not a tick wait.
            Thread.sleep(125);
            l.run("press " + (item + 1));
        }
        // Up to 5 ticks for the bonus line, then the state must hold exactly 2.0.
        tickUntil(() -> printedSince(from, "Mine works at ×2.00"), 5);
        assertEquals(2.0, mine.state.bonus(), 1e-9);
        l.run("close");
    }

    @Test
    @Order(11)
    void endNamesTheWinnerAndReturnsThePlayer() {
        // The end command names Red as winner and shows the victory title; within 400 ticks the
        // battle is gone.
        int from = Out.LOG.size();
        TestGame.until(s -> s.contains("Team Red wins!"), 0, "/command battle end");
        assertTrue(printedSince(from, "[title] Victory!"));
        tickUntil(() -> BattleManager.current() == null, 400);
        // The player is back in the level it left, within one block of homePos, with its own items
        // and no units left.
        assertEquals(home, l.player.m_9236_());
        assertTrue(homePos.m_82554_(l.player.m_20182_()) < 1, "back where it started");
        assertTrue(l.player.m_150109_().m_36030_(new net.minecraft.world.item.ItemStack(Items.f_42415_)) >= 0, "own things back");
        assertTrue(b.units().isEmpty());
        TestGame.until(s -> s.contains("No battle is running."), 0, "/command battle info");
    }

    @Test
    @Order(12)
    void deathmatchCountsKillsAndStops() {
        // A second player logs in, joins Blue, and can be targeted for a kill.
        l.run("login Bob");
        ServerPlayer bob = l.server.m_6846_().m_11255_("Bob");
        TestGame.until(s -> s.contains("Join: [Red] [Blue]"), 0, "/command battle start mode=tdm score=3 size=256 seed=5");
        TestGame.until(s -> s.contains("Bob joined team Blue"), 0, "as Bob /command battle join 1");
        TestGame.until(s -> s.contains("Welcome to Team Deathmatch! You fight for team Blue."), 8000);
        b = BattleManager.current();
        // The test hook clears the second player's protection before shooting.
        b.testClearProtection(bob.m_20148_());
        l.run("slot 1");
        // At most 12 shots, each from 4 blocks above its head and 0.3 off in z, with 12 ticks
        // between.
        for (int i = 0; i < 12 && !b.isDead(bob); i++) {
            // from just above Bob's head, shooting down
            l.run("tp " + bob.m_20185_() + " " + (bob.m_20186_() + 4) + " " + (bob.m_20189_() + 0.3));
            l.run("lookat " + bob.m_20185_() + " " + (bob.m_20186_() + 1.5) + " " + bob.m_20189_());
            l.run("use");
            l.tick(12);
        }
        assertTrue(b.isDead(bob), "Bob fell");
        // One kill gives team 0 one point, the shooter one kill and the second player one death.
        assertEquals(1, b.score.scores[0]);
        assertEquals(1, b.score.stats.get(l.player.m_20148_()).kills);
        assertEquals(1, b.score.stats.get(bob.m_20148_()).deaths);
        // Leaving sends the player home, and joining team 0 brings it back into the arena.
        TestGame.until(s -> s.contains("Dev left the battle"), 0, "/command battle leave");
        assertEquals(home, l.player.m_9236_());
        TestGame.until(s -> s.contains("Dev joined team Red"), 0, "/command battle join 0");
        assertTrue(ArenaManager.inArena(l.player.m_9236_()));
        // Stopping returns both players: the test player to its home level and the second player
        // to the server's m_129783_ level.
        l.run("/command battle stop");
        l.tick(2);
        assertNull(BattleManager.current());
        assertEquals(home, l.player.m_9236_());
        assertEquals(l.server.m_129783_(), bob.m_9236_());
    }

    @Test
    @Order(13)
    void lobbyScreenStartsABattle() {
        // The lobby screen shows a ready start command, and its button 9 starts that battle.
        l.run("/command battle lobby");
        l.tick(1);
        assertInstanceOf(BattleLobbyScreen.class, l.mc.f_91080_);
        assertTrue(screen().contains("/command battle start mode=tdm"), screen());
        TestGame.until(s -> s.contains("A battle is starting: Team Deathmatch"), 2, "click 9");
        assertNotNull(BattleManager.current());
        l.run("/command battle stop");
        l.tick(2);
        assertNull(BattleManager.current());
    }

    @Test
    @Order(14)
    void upperCaseOptionsGeneratingHudAndSwitchingTeamEntersIt() {
        // Upper-case option keys are accepted; info lists them in lower case next to the defaults
        // rts=true and ore=300.
        l.run("/command battle start mode=tdm RESPAWN=12 UNITS=7 size=256 seed=5");
        TestGame.until(s -> s.contains("respawn=12 rts=true ore=300 units=7"), 0, "/command battle info");
        l.tick(2);
        // Within two ticks of the start the HUD shows the generating text.
        assertTrue(hud().contains("Generating the battlefield..."), hud());
        TestGame.until(s -> s.contains("You fight for team Red."), 8000);
        // After switching to team 1, info must list team 1's buildings and present[1] must be
        // true.
        TestGame.until(s -> s.contains("Dev joined team Blue"), 0, "/command battle join 1");
        TestGame.until(s -> s.contains("| buildings 2,"), 0, "/command battle info");
        assertTrue(BattleManager.current().present[1]);
        l.run("/command battle stop");
    }

    @Test
    @Order(15)
    void stoppedWhileGeneratingTheParcelIsResetAfterwards() {
        // Stopped at once, while the parcel is still being generated.
        l.run("/command battle start size=256 seed=5");
        int parcel = BattleManager.current().parcel;
        l.run("/command battle stop");
        // Generation still completes, and within 400 more ticks the parcel's record turns DIRTY.
        TestGame.until(s -> s.contains("Parcel " + parcel + " ready"), 8000);
        ParcelRecord r = ArenaManager.get().store().parcels.get(parcel);
        tickUntil(() -> r.status == ParcelRecord.Status.DIRTY, 400);
    }
}
