/*
 * Plays one easy three-wave Command TD game through the single shared launcher, one ordered test
 * per job, each starting from the state the test before it left. start() puts the player in
 * survival with five iron ingots, saves home and homeLevel, then starts the game and waits for its
 * title. stop() ends the game and restores creative after all tests. The helpers turn HUD and
 * screen descriptions into text, field cells into lookat coordinates, and cell positions into
 * pixel clicks on the map screen's field image. The order matters: test 4 uses the arrow tower
 * placed in test 2, gold checks chain from the starting 400, and test 8 compares against what
 * start() saved.
 */
package de.peldedor.command.td.mc;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.td.client.TdClientState;
import de.peldedor.command.td.client.TdEndScreen;
import de.peldedor.command.td.client.TdLexiconScreen;
import de.peldedor.command.td.client.TdMapScreen;
import de.peldedor.command.td.client.TdShopScreen;
import de.peldedor.command.td.client.TdTowerScreen;
import launcher.Launcher;
import launcher.TestGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The jobs of one easy 3-wave game, in the order a new player does them, from the launcher's words. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TdGameJobsTest {
    /**
     * Static because every test works on the same game: the one launcher from TestGame.get(),
     * shared by all tests in this JVM.
     */
    static Launcher l;
    /**
     * The exact line the start command produced, kept so that test 1 can check it.
     */
    static String started;
    /**
     * home and homeLevel are read in start() before the game begins, so test 8 can check that
     * leaving puts the player back there.
     */
    static net.minecraft.world.phys.Vec3 home;
    static net.minecraft.world.level.Level homeLevel;

    @BeforeAll
    static void start() {
        l = TestGame.get();
        // Survival mode plus five iron ingots give a known inventory and mode, and test 8 expects
        // both back after leaving.
        l.run("gamemode survival");
        l.run("give minecraft:iron_ingot 5");
        home = l.player.m_20182_();
        homeLevel = l.player.m_9236_();
        // Waits up to 4000 ticks for a line starting with [title]. If none appears, until throws
        // an AssertionError, which fails start() and with it every test in the class.
        started = TestGame.until(s -> s.startsWith("[title]"), 4000, "/command td start easy 3");
        l.tick(5);
    }

    @AfterAll
    static void stop() {
        // Runs after the last test even if tests failed. By then test 8 has normally left the game
        // already, so this stop is a fallback. Switching back to creative matches what
        // TdSessionCommandsTest's clean() leaves.
        l.run("/command td stop");
        l.run("close");
        l.run("gamemode creative");
        l.tick(2);
    }

    static String hud() {
        return String.join("\n", l.mc.describeHud());
    }

    /**
     * With all true the description includes the line for the field image that clickMap searches
     * for; the assertions use false.
     */
    static String screen(boolean all) {
        return String.join("\n", l.mc.describeScreen(all));
    }

    /** The centre of a field cell as the launcher's lookat coordinates (floor top). */
    static String cell(int cx, int cy) {
        // Adds .5 to aim at the cell centre and 1 to floorY for the top of the floor block. For
        // example, cell(12, 40) becomes wx(12.5), floorY + 1, wz(40.5).
        return TdClientState.wx(cx + .5) + " " + (TdClientState.floorY + 1) + " " + TdClientState.wz(cy + .5);
    }

    /** Clicks the map screen's field image at the given cell coordinates (fractions allowed). */
    static void clickMap(double u, double v, int button) {
        // Takes the first screen line mentioning rkdcommand_field; orElseThrow fails here if the
        // map screen is not open. Of its whitespace-separated tokens, the third holds x,y and the
        // fourth width x height.
        String img = screen(true).lines().filter(s -> s.contains("rkdcommand_field")).findFirst().orElseThrow();
        String[] p = img.trim().split("\\s+");
        String[] xy = p[2].split(","), wh = p[3].split("x");
        // Pixels per cell are the image width divided by the field's gw. For example, a 240-wide
        // image of a 60-cell field gives 4, so cell (18.5, 35.5) is clicked at x + 74, y + 142.
        double s = Double.parseDouble(wh[0]) / TdClientState.field.gw;
        l.mc.clickAt(Integer.parseInt(xy[0]) + u * s, Integer.parseInt(xy[1]) + v * s, button);
    }

    @Test
    @Order(1)
    void startPutsThePlayerOnTheBalconyWithTowerHotbarTitleAndHud() {
        assertEquals("[title] Command TD", started);
        assertEquals("rkdcommand:arena", l.player.m_9236_().m_46472_().m_135782_().toString());
        assertTrue(l.player.m_20186_() > TdClientState.floorY + 5, "on the balcony above the field");
        assertEquals(GameType.ADVENTURE, l.player.f_8941_.m_9290_());
        assertEquals("tower", TdItems.tool(l.player.m_150109_().m_8020_(0)));
        assertEquals("arrow", TdItems.towerId(l.player.m_150109_().m_8020_(0)));
        assertEquals("menu", TdItems.tool(l.player.m_150109_().m_8020_(8)));
        String hud = hud();
        // The easy game starts at wave 0 of 3, with 80 of 80 lives and 400 gold.
        assertTrue(hud.contains("Wave 0/3") && hud.contains("♥ 80/80") && hud.contains("◆ 400"), hud);
    }

    @Test
    @Order(2)
    void hotbarTowerIsPlacedOnAFreeCellAndNotOnATakenOne() {
        l.run("slot 0");
        l.run("lookat " + cell(12, 40));
        l.tick(1);
        // Hovering the free cell must show the arrow tower at 50 gold; after use, 400 - 50 = 350
        // is expected.
        assertTrue(hud().contains("Arrow Tower · ◆ 50 · Path"), hud());
        l.run("use");
        l.tick(3);
        assertEquals(1, TdClientState.towers.size());
        assertEquals(350, TdClientState.gold());
        // A tower must now stand as a block at the cell's floor-top position.
        assertNotEquals("minecraft:air", l.player.m_9236_().m_8055_(BlockPos.m_274561_(TdClientState.wx(12), TdClientState.floorY + 1, TdClientState.wz(40))).asString());

        l.run("use"); // the same cell again: refused on the client, nothing sent
        l.tick(3);
        // Unchanged tower count and gold prove the refused second use cost nothing.
        assertTrue(hud().contains("Can't build here"), hud());
        assertEquals(1, TdClientState.towers.size());
        assertEquals(350, TdClientState.gold());
    }

    @Test
    @Order(3)
    void mapScreenBuildsATowerAndItsTowerScreenUpgradesRetargetsAndSells() {
        l.run("key key.rkdcommand.td.map");
        l.tick(1);
        assertInstanceOf(TdMapScreen.class, l.mc.f_91080_);
        l.mc.clickWidget(1); // Cannon
        clickMap(19, 36, 0); // origin (18, 35)
        l.tick(3);
        // Looked up by its origin cell; the towers map is printed as the failure message.
        var cannon = TdClientState.towerAtCell(18, 35);
        assertNotNull(cannon, TdClientState.towers.toString());
        assertEquals("cannon", cannon.type());

        clickMap(18.5, 35.5, 0); // nothing armed: a tower opens its screen
        assertInstanceOf(TdTowerScreen.class, l.mc.f_91080_);
        l.mc.clickWidget(0); // upgrade
        l.mc.clickWidget(2); // targeting
        // Read again after the ticks, so level and targeting come from the updated client state
        // rather than the earlier value.
        l.tick(3);
        cannon = TdClientState.towerAtCell(18, 35);
        assertEquals(2, cannon.level());
        assertEquals(1, cannon.targeting());
        assertTrue(screen(false).contains("Target: Last"), screen(false));
        // Gold is noted right before selling, so the refund of the level-2 tower can be checked
        // exactly.
        int gold = TdClientState.gold();
        l.mc.clickWidget(1); // sell
        l.tick(3);
        // Selling must also close the tower screen.
        assertNull(l.mc.f_91080_);
        assertNull(TdClientState.towerAtCell(18, 35));
        assertEquals(gold + cannon.refund(), TdClientState.gold());
    }

    @Test
    @Order(4)
    void shopScreenResearchesBuysAPowerUpAndAnItemThatGoesIntoATower() {
        l.run("key key.rkdcommand.td.menu");
        l.tick(1);
        assertInstanceOf(TdShopScreen.class, l.mc.f_91080_);
        l.mc.clickWidget(3); // Items tab
        l.mc.clickWidget(5); // Damage Crystal
        l.mc.clickWidget(1); // Research tab
        // Widget 5 means something different on each tab. Here, after the Research tab, it
        // researches arrow damage; after the Power-ups tab below, it buys Sharpness.
        String research = TestGame.until(s -> s.contains("researched"), 5, "click 5");
        assertEquals("[chat Dev] Dev researched Arrow Tower: Damage level 1", research);
        l.mc.clickWidget(2); // Power-ups tab
        assertTrue(TestGame.until(s -> s.contains("bought"), 5, "click 5").contains("Sharpness"));
        l.run("close");

        // This is the arrow tower from test 2, because test 3 sold its cannon and so one tower
        // remains.
        var arrow = TdClientState.towers.values().iterator().next();
        l.run("key key.rkdcommand.td.map");
        l.tick(1);
        clickMap(arrow.x() + .5, arrow.y() + .5, 0);
        assertInstanceOf(TdTowerScreen.class, l.mc.f_91080_);
        // The crystal bought on the Items tab appears as widget 4, active, with one in stock.
        assertTrue(screen(false).contains("[4] Flat \"Insert Damage Crystal (1)\" active"), screen(false));
        l.mc.clickWidget(4);
        l.tick(3);
        assertEquals(1, TdClientState.towers.get(arrow.id()).crystal(0));
        l.run("close");
    }

    @Test
    @Order(5)
    void waveControlsPauseAndCallAndTheAbilitiesCoolDown() {
        l.run("key key.rkdcommand.td.menu");
        l.tick(1);
        // Widget 0 only switches to the Wave tab. Click 9 there is sent twice: the first pauses
        // the game and the second resumes it.
        l.mc.clickWidget(0); // Wave tab
        assertTrue(TestGame.until(s -> s.contains("paused the game"), 5, "click 9").contains("Dev"));
        assertTrue(hud().contains("Paused"), hud());
        TestGame.until(s -> s.contains("resumed the game"), 5, "click 9");
        l.run("close");
        // The next key calls wave 1; the action bar line Wave 1/3 confirms it.
        TestGame.until(s -> s.equals("[actionbar Dev] Wave 1/3"), 5, "key key.rkdcommand.td.next");
        // Sixty ticks into the wave before the two ability keys are pressed.
        l.tick(60);
        l.run("key key.rkdcommand.td.meteor");
        l.run("key key.rkdcommand.td.frost");
        l.tick(3);
        String hud = hud();
        // After use, each ability name stays on the HUD but must lose its ✔ mark.
        assertTrue(hud.contains("Meteor ") && !hud.contains("Meteor ✔"), hud);
        assertTrue(hud.contains("Frost ") && !hud.contains("Frost ✔"), hud);
    }

    @Test
    @Order(6)
    void mapScreenPingsTeleportsAndTogglesTheMinimapAndHOpensTheLexicon() {
        l.run("key key.rkdcommand.td.help");
        l.tick(1);
        assertInstanceOf(TdLexiconScreen.class, l.mc.f_91080_);
        assertTrue(screen(false).contains("Arrow Tower · Lv 1/4"), screen(false));
        l.run("close");

        l.run("key key.rkdcommand.td.map");
        l.tick(1);
        assertTrue(screen(false).contains("Minimap: on"));
        // The second-to-last widget toggles the minimap. It is clicked twice so the minimap ends
        // up on again.
        l.mc.clickWidget(l.mc.widgets().size() - 2);
        assertTrue(screen(false).contains("Minimap: off"), screen(false));
        l.mc.clickWidget(l.mc.widgets().size() - 2);
        clickMap(5, 10, 1); // right click: ping
        l.tick(2);
        clickMap(5.5, 10.5, 0); // left click on empty field: teleport there
        l.tick(3);
        assertNull(l.mc.f_91080_);
        // The player may land up to 1.5 blocks from the cell centre's world x and z.
        assertEquals(TdClientState.wx(5.5), l.player.m_20185_(), 1.5);
        assertEquals(TdClientState.wz(10.5), l.player.m_20189_(), 1.5);
    }

    @Test
    @Order(7)
    void blocksOfTheArenaCannotBeBrokenNorTdItemsDroppedInAGame() {
        BlockPos floor = BlockPos.m_274561_(TdClientState.wx(3), TdClientState.floorY, TdClientState.wz(3));
        String before = l.player.m_9236_().m_8055_(floor).asString();
        l.run("gamemode creative"); // the op tries; only the mod's LeftClickBlock and BreakEvent cancels are left
        l.run("slot 5");
        // The block is attacked twice, once through the launcher's attack command and once through
        // a raw block attack. It must be unchanged after both.
        l.run("attack " + floor.m_123341_() + " " + floor.m_123342_() + " " + floor.m_123343_());
        l.player.attackBlockStub(floor, Direction.UP); // as a client without the mod would send it
        assertEquals(before, l.player.m_9236_().m_8055_(floor).asString());
        l.run("gamemode adventure");

        // The inventory is captured as text before the drop, so it can be compared as a whole
        // afterwards.
        String items = l.player.m_150109_().f_35974_.toString();
        l.run("slot 0");
        l.run("drop"); // Q: the tower item comes straight back
        assertEquals("arrow", TdItems.towerId(l.player.m_150109_().m_8020_(0)));
        assertEquals(items, l.player.m_150109_().f_35974_.toString());
        // No ItemEntity may exist around the player, so the drop left nothing on the ground.
        assertTrue(l.player.m_9236_().m_6443_(ItemEntity.class, new AABB(l.player.m_20183_()).m_82400_(3), e -> true).isEmpty());
    }

    @Test
    @Order(8)
    void theGameEndsInTheEndScreenAndLeaveGivesInventoryAndPositionBack() {
        // Ticks up to 8000 times until the end screen opens, pressing the next key at i = 0, 200,
        // 400 and so on, so the waves are called early rather than waited for.
        for (int i = 0; i < 8000 && !(l.mc.f_91080_ instanceof TdEndScreen); i++) {
            l.tick(1);
            if (i % 200 == 0) l.run("key key.rkdcommand.td.next");
        }
        assertInstanceOf(TdEndScreen.class, l.mc.f_91080_);
        // 3/3 shows that all three waves were played.
        assertTrue(screen(false).contains("3/3"), screen(false));
        l.mc.clickWidget(1); // leave
        l.tick(3);
        // Leaving must restore homeLevel, the position within 0.5 of home, survival mode and the
        // five iron ingots, and must remove every item TdItems.tool recognises.
        assertSame(homeLevel, l.player.m_9236_());
        assertTrue(home.m_82554_(l.player.m_20182_()) < 0.5, home + " vs " + l.player.m_20182_());
        assertEquals(GameType.SURVIVAL, l.player.f_8941_.m_9290_());
        assertTrue(l.player.m_150109_().f_35974_.stream().anyMatch(s -> s.toString().equals("5 iron_ingot")));
        assertTrue(l.player.m_150109_().f_35974_.stream().noneMatch(s -> TdItems.tool(s) != null));
    }
}
