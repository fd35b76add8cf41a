/*
 * Tests RoomBook directly, without a running game, with four fixed UUIDs as players. Its methods
 * return null on success or a short reason such as no_room, password, private, full, not_host,
 * not_ready, teams or running. Each test checks that code together with the room state left
 * behind. JUnit makes a new instance for each test, so every test gets a fresh book.
 */
package de.peldedor.command.lobby;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class RoomBookTest {
    private static final UUID HOST = new UUID(0, 1), P2 = new UUID(0, 2), P3 = new UUID(0, 3), P4 = new UUID(0, 4);

    private final RoomBook book = new RoomBook();

    @Test
    void creatingOrJoiningMovesThePlayerOutOfTheOldRoom() {
        // A blank name of one space falls back to the host's name.
        Room a = book.create(HOST, "Host", " ", Room.Mode.TD_COOP);
        assertEquals("Host", a.name);
        assertNull(book.join(P2, "Two", a.id, ""));
        Room b = book.create(P2, "Two", "Mine", Room.Mode.TD_COOP);
        assertSame(b, book.roomOf(P2));
        assertFalse(a.members.containsKey(P2));
        // HOST joining b leaves a empty, so a dissolves. Joining it afterwards gives no_room, and
        // a later room gets a different id.
        assertNull(book.join(HOST, "Host", b.id, ""));
        assertNull(book.room(a.id), "last member leaving dissolves the room");
        assertEquals("no_room", book.join(P3, "Three", a.id, ""));
        assertNotEquals(a.id, book.create(P3, "Three", "x", Room.Mode.TD_SOLO).id, "ids are not reused");
    }

    @Test
    void joinChecksPasswordCapacityAndPrivacyButInvitesBypassLockAndPrivacy() {
        Room r = book.create(HOST, "Host", "r", Room.Mode.TD_COOP);
        // Arguments after the player are mode, settings map, player cap, password, a flag and
        // name. Here the cap is 2, the password is "pw" and the flag is false, and that flag makes
        // uninvited joins fail as private below.
        assertNull(book.settings(HOST, null, null, 2, "pw", false, null));
        Room other = book.create(P2, "Two", "o", Room.Mode.TD_COOP);
        // The password is checked before privacy: a wrong or null password gives password, and the
        // right one gets as far as private.
        assertEquals("password", book.join(P2, "Two", r.id, "nope"));
        assertEquals("password", book.join(P2, "Two", r.id, null));
        assertEquals("private", book.join(P2, "Two", r.id, "pw"));
        assertSame(other, book.roomOf(P2), "a failed join keeps the old seat");
        // The invitation lets P2 in with no password and is then used up. P2's former room, where
        // P2 was alone, dissolves.
        assertNull(book.invite(HOST, P2));
        assertNull(book.join(P2, "Two", r.id, null));
        assertFalse(r.invited.contains(P2), "invitation is used up");
        assertNull(book.room(other.id));
        book.invite(HOST, P3);
        // P3 is invited, but with HOST and P2 seated the cap of 2 is reached, so the join reports
        // full.
        assertEquals("full", book.join(P3, "Three", r.id, "pw"));
        book.online(P2, false);
        assertNull(book.join(P2, "Two", r.id, "wrong"), "returning member skips the checks");
        assertTrue(r.members.get(P2).online);
    }

    @Test
    void settingsAreHostOnlyAndOnlyWhileWaiting() {
        Room r = book.create(HOST, "Host", "r", Room.Mode.TD_COOP);
        book.join(P2, "Two", r.id, "");
        book.join(P3, "Three", r.id, "");
        // P2 is made ready here so the mode swap below can be shown to clear it.
        book.setReady(P2, true);
        assertEquals("not_host", book.settings(P2, Room.Mode.TD_SOLO, null, 1, "x", false, "n"));
        assertEquals(Room.Mode.TD_COOP, r.mode);
        assertEquals("not_in_room", book.settings(P4, null, null, 0, null, true, null));

        // Name and password of 40 characters are cut to 32. A requested cap of 1 is raised to 3,
        // the members present.
        assertNull(book.settings(HOST, Room.Mode.TD_SOLO, Map.of("difficulty", "hard"), 1, "a".repeat(40), true, "b".repeat(40)));
        assertEquals(3, r.maxPlayers, "cap never below the members present");
        assertFalse(r.members.get(P2).ready, "a mode swap voids readiness");
        assertEquals(32, r.password.length());
        assertEquals(32, r.name.length());
        // A cap of 0 gives 8, and null password and settings keep the current ones. Next, 99 is
        // clamped to 8, an empty password unlocks, and an empty map clears the settings.
        assertNull(book.settings(HOST, Room.Mode.TD_COOP, null, 0, null, true, null));
        assertEquals(8, r.maxPlayers);
        assertTrue(r.locked(), "null keeps the password");
        assertEquals("hard", r.setting("difficulty", "normal"));
        assertNull(book.settings(HOST, null, Map.of(), 99, "", true, null));
        assertEquals(8, r.maxPlayers);
        assertFalse(r.locked());
        assertTrue(r.settings.isEmpty());

        book.start(HOST, true);
        assertEquals("running", book.settings(HOST, null, null, 4, null, true, null));
    }

    @Test
    void startNeedsHostReadinessAndBothTeamsUnlessForced() {
        Room r = book.create(HOST, "Host", "r", Room.Mode.BATTLE_TDM);
        book.join(P2, "Two", r.id, "");
        book.join(P3, "Three", r.id, "");
        // P2 lands on team 1 and P3 on team 0.
        assertEquals(1, r.members.get(P2).team);
        assertEquals(0, r.members.get(P3).team);
        assertEquals("not_host", book.start(P2, false));
        assertEquals("not_ready", book.start(HOST, false));
        book.setReady(P2, true);
        book.setTeam(P2, 0);
        // A request for team 7 leaves P3 on team 1.
        book.setTeam(P3, 7);
        assertEquals(1, r.members.get(P3).team);
        book.online(P3, false);
        assertEquals("teams", book.start(HOST, false), "offline members neither block readiness nor fill a team");
        book.online(P3, true);
        // Start needs every online member ready and both teams filled. On success the room goes to
        // STARTING, and later starts and team changes report running.
        assertEquals("not_ready", book.start(HOST, false));
        book.setReady(P3, true);
        book.setTeam(P3, 0);
        assertEquals("teams", book.start(HOST, false));
        book.setTeam(P3, 1);
        assertNull(book.start(HOST, false));
        assertEquals(Room.State.STARTING, r.state);
        assertEquals("running", book.start(HOST, true));
        assertEquals("running", book.setTeam(P2, 1));
    }

    @Test
    void forcedStartSkipsReadyAndTeamChecksAndEndResetsReadiness() {
        Room r = book.create(HOST, "Host", "r", Room.Mode.BATTLE_BASES);
        book.join(P2, "Two", r.id, "");
        book.setTeam(P2, 0);
        // A forced start ignores that P2 is unready and both members are on team 0.
        assertNull(book.start(HOST, true));
        book.running(r, 7);
        // ended puts the room back into WAITING with gameId -1 and stores the result. A null
        // result keeps the previous one but still clears readiness.
        book.ended(r, "won");
        assertEquals(Room.State.WAITING, r.state);
        assertEquals(-1, r.gameId);
        assertEquals("won", r.lastResult);
        book.setReady(P2, true);
        book.ended(r, null);
        assertEquals("won", r.lastResult);
        assertFalse(r.members.get(P2).ready);
    }

    @Test
    void leavingHostHandsOverToTheFirstOnlineMember() {
        Room r = book.create(HOST, "Host", "r", Room.Mode.TD_COOP);
        book.join(P2, "Two", r.id, "");
        book.join(P3, "Three", r.id, "");
        book.online(P2, false);
        // With P2 offline, the host's leaving passes the room to P3 and skips P2.
        book.leave(HOST);
        assertEquals(P3, r.host);
        // kick requires the host, refuses a host kicking themselves with no_player, and takes the
        // kicked member out of every room.
        assertEquals("not_host", book.kick(P2, P3));
        assertEquals("no_player", book.kick(P3, P3));
        assertNull(book.kick(P3, P2));
        assertNull(book.roomOf(P2));
    }

    @Test
    void offlineMembersAreDroppedAfterTheKeepTimeOnlyWhileWaiting() {
        Room r = book.create(HOST, "Host", "r", Room.Mode.TD_COOP);
        book.join(P2, "Two", r.id, "");
        book.online(HOST, false);
        assertNull(book.start(HOST, true));
        // HOST goes offline and the game starts. While it runs, OFFLINE_KEEP + 10 ticks drop
        // nobody.
        for (int i = 0; i < RoomBook.OFFLINE_KEEP + 10; i++) assertTrue(book.tick().isEmpty());
        book.ended(r, "x");
        // After the game ends, OFFLINE_KEEP ticks still drop nobody. The next tick returns HOST
        // and hands the host role to P2.
        for (int i = 0; i < RoomBook.OFFLINE_KEEP; i++) assertTrue(book.tick().isEmpty());
        assertEquals(List.of(HOST), book.tick());
        assertEquals(P2, r.host);
        assertEquals(1, r.members.size());
    }
}
