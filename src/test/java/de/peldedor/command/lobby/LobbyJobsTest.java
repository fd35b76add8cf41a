/*
 * Runs the lobby end to end inside one shared test game. Dev, the client player, acts through the
 * lobby screens with launcher commands such as click, type and tick. A second logged-in player,
 * Lobbo, has no client and acts by calling the server's Act handler directly. Each test builds a
 * room through the create helper or Lobbo's acts, then checks both the server-side room book and
 * the client's mirrored room view. After every test both players leave and the book must be empty,
 * so each test starts from a lobby with no rooms.
 */
package de.peldedor.command.lobby;

import static launcher.TestGame.screen;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.lobby.client.LobbyBrowserScreen;
import de.peldedor.command.lobby.client.LobbyClient;
import de.peldedor.command.lobby.client.RoomScreen;
import de.peldedor.command.meta.MetaProfiles;
import de.peldedor.command.td.mc.TdManager;

import java.util.Map;

import launcher.Launcher;
import launcher.Out;
import launcher.TestGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The lobby jobs as the launcher does them: Dev through the screens, Lobbo (no client) through commands and its packets. */
class LobbyJobsTest {
    /**
     * Set once for the whole class and reused by every test; bob is Lobbo's server-side player.
     */
    static Launcher l;
    static ServerPlayer bob;

    @BeforeAll
    static void setUp() {
        l = TestGame.get();
        l.run("login Lobbo");
        // Lobbo must be logged in before it can be fetched from the server by that name; every act
        // for bob relies on this lookup.
        bob = l.server.m_6846_().m_11255_("Lobbo");
    }

    /** Every test leaves its room (rooms dissolve when empty) and closes the screen. */
    @AfterEach
    void leaveRooms() {
        // Both players leave even when a test already left, and the two ticks let the client see
        // the change before the empty-book check below.
        act(l.player, LobbyNet.Kind.LEAVE, 0, "", "");
        act(bob, LobbyNet.Kind.LEAVE, 0, "", "");
        l.tick(2);
        l.run("close");
        assertTrue(LobbyManager.get().book().rooms().isEmpty());
    }

    @AfterAll
    static void cleanUp() {
        // Closes any open screen and switches back to creative for whatever shares this game after
        // the class.
        l.run("close");
        l.run("gamemode creative");
    }

    /** What Lobbo's client would send: the server's handler for the Act packet. */
    static void act(ServerPlayer p, LobbyNet.Kind k, int room, String a, String b) {
        // The kind travels as its ordinal inside the Act record, the same form Lobbo's client
        // packet would carry.
        LobbyManager.get().act(p, new LobbyNet.Act(k.ordinal(), room, a, b));
    }

    /** Browser: Create room, name, mode button (0 td_coop … 3 battle_tdm), Create. */
    static LobbyNet.RoomView create(String name, int mode) {
        // Browser widget indexes: click 0 opens room creation, field 7 takes the name, 8 + mode
        // picks a mode button (mode 3 gives click 11), and click 14 confirms. The ticks let the
        // server answer before the room screen is checked, and the returned view is the client's
        // copy of the room.
        l.run("/command lobby");
        l.tick(2);
        l.run("click 0");
        l.run("type 7 " + name);
        l.run("click " + (8 + mode));
        l.run("click 14");
        l.tick(2);
        assertInstanceOf(RoomScreen.class, l.mc.f_91080_);
        return LobbyClient.room;
    }

    static boolean printedSince(int from, String line) {
        // Looks only at log lines added from index from onward, holding the log's lock while the
        // sublist is read so other threads cannot append in between.
        synchronized (Out.LOG) { return Out.LOG.subList(from, Out.LOG.size()).contains(line); }
    }

    /**
     * Ticks one at a time until the condition holds and fails once maxTicks ticks have passed; if
     * the condition is already true, it returns without ticking.
     */
    static void tickUntil(java.util.function.BooleanSupplier done, int maxTicks) {
        for (int t = 0; !done.getAsBoolean(); t++) {
            assertTrue(t < maxTicks, "not within " + maxTicks + " ticks");
            l.tick(1);
        }
    }

    /**
     * Dev's room as the server sees it, or null when Dev belongs to no room.
     */
    static Room room() { return LobbyManager.get().book().roomOf(l.player.m_20148_()); }

    @Test
    void commandConsoleAndKeyOpenTheBrowser() {
        l.run("/command lobby");
        l.tick(2);
        assertInstanceOf(LobbyBrowserScreen.class, l.mc.f_91080_);
        l.run("close");
        l.run("give rkdcommand:rkd_console");
        Inventory inv = l.player.m_150109_();
        // Scans the first 36 inventory slots for the console item and stores the matching index in
        // the inventory before "use". If several slots match, the last one is kept.
        for (int i = 0; i < 36; i++) if (inv.f_35974_.get(i).m_41720_() == LobbyRegistry.CONSOLE.get()) inv.f_35977_ = i;
        l.run("use");
        l.tick(2);
        assertInstanceOf(LobbyBrowserScreen.class, l.mc.f_91080_);
        l.run("close");
        l.run("key key.rkdcommand.lobby");
        l.tick(2);
        assertInstanceOf(LobbyBrowserScreen.class, l.mc.f_91080_);
    }

    @Test
    void createRoomWithNameAndModeAndAnEmptyNameTakesTheHosts() {
        LobbyNet.RoomView v = create("Alpha", 0);
        assertEquals("Alpha", v.name());
        assertEquals("td_coop", v.mode());
        assertTrue(screen().contains("Alpha  ·  TD Co-op"), screen());
        l.run("close");
        // Dev leaves explicitly before the second room is made. The empty name then falls back to
        // the host's name, Dev, and mode 3 gives battle_tdm.
        act(l.player, LobbyNet.Kind.LEAVE, 0, "", "");
        v = create("", 3);
        assertEquals("Dev", v.name());
        assertEquals("battle_tdm", v.mode());
    }

    @Test
    void filterHidesTheOtherModes() {
        // Lobbo's room makes a td_coop entry in Dev's list. Button 5 cycles the filter: first to
        // tower defense, where the room stays visible, then to battles, where it is hidden.
        act(bob, LobbyNet.Kind.CREATE, 0, "td_coop", "Towers");
        l.run("/command lobby");
        l.tick(2);
        assertTrue(screen().contains("Towers"), screen());
        l.run("click 5");
        l.tick(1);
        assertTrue(screen().contains("Show: tower defense") && screen().contains("Towers"), screen());
        l.run("click 5");
        l.tick(1);
        assertTrue(screen().contains("Show: battles") && !screen().contains("Towers"), screen());
    }

    @Test
    void joinALockedRoomWithItsPassword() {
        act(bob, LobbyNet.Kind.CREATE, 0, "td_coop", "Locked");
        // Lobbo locks its room through the "_pw" settings key rather than a password field.
        act(bob, LobbyNet.Kind.SETTINGS, 0, "_pw=secret", "");
        l.run("/command lobby");
        l.tick(2);
        l.run("click 174 89"); // the first row
        l.tick(1);
        assertTrue(screen().contains("⚿ Locked") && screen().contains("(Password)"), screen());
        l.run("type 6 wrong");
        // A wrong password is refused with an actionbar line to Dev. Retyping field 6 and clicking
        // again with the right one joins, which leaves two members.
        TestGame.until(s -> s.equals("[actionbar Dev] Wrong password."), 2, "click 1");
        l.run("type 6 secret");
        l.run("click 1");
        l.tick(2);
        assertInstanceOf(RoomScreen.class, l.mc.f_91080_);
        assertEquals(2, LobbyClient.room.members().size());
    }

    @Test
    void settingsAreForTheHostOnly() {
        create("Set", 0);
        act(bob, LobbyNet.Kind.JOIN, room().id, "", "");
        l.tick(2);
        l.run("click 1"); // map
        l.tick(2);
        l.run("click 4"); // waves
        l.tick(2);
        // The client holds settings as one encoded string, which decode turns back into a
        // key-to-value map.
        Map<String, String> s = LobbyManager.decode(LobbyClient.room.settings());
        assertNotEquals("klassisch", s.get("map"));
        assertEquals("10", s.get("waves"));
        // The log size taken before Lobbo acts marks where printedSince starts, so an earlier
        // refusal line cannot satisfy the check.
        int from = Out.LOG.size();
        act(bob, LobbyNet.Kind.SETTINGS, 0, "waves=80", "");
        assertTrue(printedSince(from, "[actionbar Lobbo] Only the host can do that."));
        assertEquals("10", room().setting("waves", ""));
    }

    @Test
    void maxPlayersWrapsInTdAndSwitchingToEndlessGivesItsDifficulty() {
        create("Max", 0);
        // Button 9 steps the player cap, and the assertion expects it to wrap to 1 in a TD room.
        l.run("click 9"); // Max players: 8
        l.tick(2);
        assertEquals(1, LobbyClient.room.max());
        l.run("click 0"); // Mode: TD Solo
        l.tick(2);
        // Clicking the mode button twice reaches TD Endless, and that switch must also set the
        // difficulty setting to endless.
        l.run("click 0"); // Mode: TD Endless
        l.tick(2);
        assertEquals("endless", room().setting("difficulty", ""));
    }

    @Test
    void passwordInviteAndAcceptByCommand() {
        create("Pw", 0);
        // Field 11 and button 12 set the password and lock the room.
        l.run("type 11 secret");
        l.run("click 12");
        l.tick(2);
        assertTrue(room().locked());
        int id = room().id;
        // Without an invitation, Lobbo's accept by room id is refused as a wrong password. After
        // Dev invites Lobbo by name through field 16 and button 17, the same accept joins the
        // locked room.
        TestGame.until(s -> s.equals("[actionbar Lobbo] Wrong password."), 2, "as Lobbo /command lobby accept " + id);
        l.run("type 16 Lobbo");
        TestGame.until(s -> s.startsWith("[chat Lobbo] Dev invites you to the room \"Pw\""), 2, "click 17");
        l.run("as Lobbo /command lobby accept " + id);
        l.tick(2);
        assertTrue(screen().contains("Lobbo"), screen());
        assertEquals(2, LobbyClient.room.members().size());
    }

    @Test
    void kickAndHostTransfer() {
        create("Kick", 0);
        act(bob, LobbyNet.Kind.JOIN, room().id, "", "");
        l.tick(2);
        // The kick sends Lobbo a NoRoom packet and leaves Dev as the only member.
        TestGame.until(s -> s.equals("[packet Lobbo] NoRoom"), 2, "click 14"); // ✖ next to Lobbo
        assertEquals(1, room().members.size());
        act(bob, LobbyNet.Kind.JOIN, room().id, "", "");
        l.tick(2);
        // Giving the star to Lobbo makes Lobbo host. On Dev's screen amHost turns false and the
        // mode button shows as inactive.
        l.run("click 13"); // ★ next to Lobbo
        l.tick(2);
        assertEquals(bob.m_20148_(), room().host);
        assertFalse(LobbyClient.amHost());
        assertTrue(screen().contains("\"Mode: TD Co-op\" inactive"), screen());
    }

    @Test
    void switchTeamInABattleRoom() {
        create("Teams", 3);
        act(bob, LobbyNet.Kind.JOIN, room().id, "", "");
        l.tick(2);
        // Lobbo, the second member of a battle room, lands on team 1. Dev's Switch button must
        // then put Dev on team 1 as well.
        assertEquals(1, room().members.get(bob.m_20148_()).team);
        l.run("click 5"); // Switch on Dev's row
        l.tick(2);
        assertEquals(1, room().members.get(l.player.m_20148_()).team);
    }

    @Test
    void chatReachesTheRoom() {
        create("Chat", 0);
        // Text typed into field 13 is sent with enter and comes back in the room chat as "name:
        // text".
        l.run("type 13 hello all");
        l.run("press enter");
        l.tick(2);
        assertTrue(LobbyClient.room.chat().contains("Dev: hello all"), LobbyClient.room.chat().toString());
    }

    @Test
    void leaveGoesBackToTheBrowser() {
        create("Bye", 0);
        act(bob, LobbyNet.Kind.JOIN, room().id, "", "");
        // Dev's leaving returns Dev's screen to the browser. The room survives with Lobbo as its
        // host.
        TestGame.click("Leave");
        l.tick(2);
        assertInstanceOf(LobbyBrowserScreen.class, l.mc.f_91080_);
        assertNull(room());
        assertEquals(bob.m_20148_(), LobbyManager.get().book().roomOf(bob.m_20148_()).host);
    }

    @Test
    void spectateARunningTdRoom() {
        act(bob, LobbyNet.Kind.CREATE, 0, "td_solo", "Show");
        // Lobbo force-starts its solo TD room without a client. Dev then selects the first row and
        // uses button 2 to spectate the running game.
        act(bob, LobbyNet.Kind.START, 0, "force", "");
        TestGame.until(s -> s.startsWith("[chat Lobbo] Welcome to Command TD"), 2000);
        l.run("/command lobby");
        l.tick(2);
        l.run("click 174 89");
        l.tick(1);
        l.run("click 2");
        l.tick(2);
        assertTrue(TdManager.get().spectating(l.player.m_20148_()));
        l.run("/command td leave");
        l.run("as Lobbo /command td stop");
        // After the stop the room must be back in WAITING within 400 ticks, and Dev must end up in
        // the overworld.
        tickUntil(() -> LobbyManager.get().book().roomOf(bob.m_20148_()).state == Room.State.WAITING, 400);
        assertEquals("minecraft:overworld", l.player.m_9236_().m_46472_().m_135782_().toString());
    }

    @Test
    void readyStartAndTheResultWithRewards() {
        create("Run", 0);
        l.run("click 4"); // waves 10
        l.tick(2);
        act(bob, LobbyNet.Kind.JOIN, room().id, "", "");
        l.tick(2);
        // Button 16 marks Dev ready. Start, button 17, is refused until Lobbo readies as well.
        l.run("click 16");
        l.tick(2);
        assertTrue(room().members.get(l.player.m_20148_()).ready);
        TestGame.until(s -> s.equals("[actionbar Dev] Not everybody is ready."), 2, "click 17");
        act(bob, LobbyNet.Kind.READY, 0, "1", "");
        l.tick(2);
        l.run("click 17");
        TestGame.until(s -> s.startsWith("[chat Lobbo] Welcome to Command TD"), 2000);
        assertEquals(Room.State.RUNNING, room().state);
        long coins = MetaProfiles.get(l.player).coins;
        int from = Out.LOG.size();
        // Advances waves with td next and 100 ticks per round until the Defeat title is printed,
        // for at most 100 rounds.
        for (int i = 0; i < 100 && !printedSince(from, "[title] Defeat"); i++) {
            l.run("/command td next");
            l.tick(100);
        }
        // The end of the game must print a reward chat line and raise Dev's coins. The room then
        // returns to waiting with a "td|lost|" result, and the screen shows it.
        assertTrue(Out.LOG.subList(from, Out.LOG.size()).stream()
                .anyMatch(x -> x.startsWith("[chat Dev] +") && x.contains(" coins, ")));
        assertTrue(MetaProfiles.get(l.player).coins > coins);
        tickUntil(() -> room().state == Room.State.WAITING, 2000);
        assertTrue(room().lastResult.startsWith("td|lost|"), room().lastResult);
        assertTrue(screen().contains("Last game: lost at wave"), screen());
    }
}
