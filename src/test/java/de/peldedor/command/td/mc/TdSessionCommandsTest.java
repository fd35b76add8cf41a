/*
 * Drives the session commands, the quick-start lobby screen and refused mistakes through the
 * launcher that TestGame shares across the JVM, reading each result from the printed log with
 * TestGame.until. The tests do not depend on their order: clean() runs after each one, stops any
 * game, closes the screen and returns to creative. The second player, Bob, is looked up before he
 * is joined, because he may already be on the shared server.
 */
package de.peldedor.command.td.mc;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.td.client.TdClientState;
import de.peldedor.command.td.client.TdLobbyScreen;
import launcher.Launcher;
import launcher.Out;
import launcher.TestGame;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The session commands (start with options and players, list, pause, next, stop, leave), the quick-start lobby and the harmless mistakes. */
class TdSessionCommandsTest {

    /**
     * Although this is an instance field, TestGame.get() returns the same launcher for every test,
     * so server and client state carry over from test to test.
     */
    final Launcher l = TestGame.get();

    @AfterEach
    void clean() {
        l.run("/command td stop");
        l.run("close");
        l.run("gamemode creative");
        l.tick(2);
    }

    static String welcome(String... lines) {
        // Runs the lines and waits up to 4000 ticks for the welcome chat line, the sign that a
        // game has started. Called with no lines, it only waits.
        return TestGame.until(s -> s.startsWith("[chat Dev] Welcome to Command TD"), 4000, lines);
    }

    @Test
    void aSecondPlayerJoinsAndListPauseNextAndStopWork() {
        ServerPlayer bob = l.server.m_6846_().m_11255_("Bob");
        // Joins Bob only when the lookup by name finds no Bob already there.
        if (bob == null) bob = l.join("Bob", false);
        var bobHome = bob.m_20182_();
        welcome("/command td start hard 0 map=bahnen Dev Bob");
        // A maxTicks of 0 means the list answer must already be in the log right after the command
        // runs; until checks once, then throws.
        String list = TestGame.until(s -> s.contains("RUNNING"), 0, "/command td list");
        assertTrue(list.contains("[Dev, Bob] – hard wave 0/60 lives 30"), list);
        assertEquals("bahnen", TdClientState.rules.map);
        assertEquals(GameType.ADVENTURE, bob.f_8941_.m_9290_());

        assertEquals("[chat Bob] Dev paused the game", TestGame.until(s -> s.startsWith("[chat Bob]"), 3, "/command td pause"));
        assertTrue(TdClientState.hud.paused());
        TestGame.until(s -> s.contains("resumed the game"), 3, "/command td pause");
        assertEquals("[actionbar Bob] Wave 1/60", TestGame.until(s -> s.startsWith("[actionbar Bob] Wave"), 3, "/command td next"));

        // Cuts the game id from the list line: the text between '#' and the next space. For
        // example, a line containing "#12 " gives 12.
        String id = list.substring(list.indexOf('#') + 1, list.indexOf(' ', list.indexOf('#')));
        TestGame.until(s -> s.equals("[chat Dev] Game #" + id + " stopped."), 3, "/command td stop " + id);
        assertEquals("[chat Dev] No games running.", TestGame.until(s -> s.contains("games"), 0, "/command td list"));
        // Stopping the game must also return Bob to bobHome and to survival.
        assertEquals(bobHome, bob.m_20182_());
        assertEquals(GameType.SURVIVAL, bob.f_8941_.m_9290_());
        assertFalse(TdClientState.active);
    }

    @Test
    void lobbyScreenStartsAGameWithTheChosenDifficultyAndWaves() {
        var home = l.player.m_20182_();
        l.run("/command td lobby");
        l.tick(2);
        assertInstanceOf(TdLobbyScreen.class, l.mc.f_91080_);
        String screen = TestGame.screen();
        assertTrue(screen.contains("\"Difficulty: Normal\"") && screen.contains("\"Waves: 50\""), screen);
        for (int i = 0; i < 4; i++) l.mc.clickWidget(0); // normal -> hard -> nightmare -> endless -> easy
        l.mc.clickWidget(1);
        screen = TestGame.screen();
        assertTrue(screen.contains("\"Difficulty: Easy\"") && screen.contains("\"Waves: 40\""), screen);
        // Widget 8 starts the game; the chat line confirms the chosen Easy difficulty and 40
        // waves.
        String start = TestGame.until(s -> s.contains("Command TD is starting"), 20, "click 8");
        assertEquals("[chat Dev] Command TD is starting: Easy, 40 waves, 1 player(s)", start);
        assertNull(l.mc.f_91080_);
        welcome();
        l.run("/command td leave");
        l.tick(3);
        assertEquals(home, l.player.m_20182_());
    }

    @Test
    void harmlessMistakesAreRefusedAndBreakNothing() {
        String bad = TestGame.until(s -> s.contains("Invalid options"), 0, "/command td start wobbly");
        assertEquals("[chat Dev] Invalid options: unknown difficulty wobbly", bad);

        // The log size is compared before and after, so pause and next outside a game must print
        // nothing at all.
        int from = Out.LOG.size();
        l.run("/command td pause"); // outside a game
        l.run("/command td next");
        l.tick(3);
        assertEquals(from, Out.LOG.size(), Out.LOG.subList(from, Out.LOG.size()).toString());

        // A free cell with too little gold: the client still asks, the server says why not.
        welcome("/command td start easy 3 startgold=40");
        l.run("slot 0");
        l.run("lookat " + TdClientState.wx(12.5) + " " + (TdClientState.floorY + 1) + " " + TdClientState.wz(40.5));
        l.tick(1);
        // With startgold=40, the gold is below the 50 the arrow tower costs in TdGameJobsTest, so
        // the server refuses the build and no tower appears.
        assertEquals("[actionbar Dev] Not enough gold", TestGame.until(s -> s.startsWith("[actionbar"), 3, "use"));
        assertTrue(TdClientState.towers.isEmpty());
    }
}
