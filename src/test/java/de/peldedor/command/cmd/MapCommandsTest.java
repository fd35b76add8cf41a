/*
 * Drives the map command through the shared test game. A valid generate request must print a
 * "ready:" line naming the requested size and leave the player in the rkdcommand:arena dimension
 * on a solid block. An oversized size must instead be refused with a line that mentions 192.
 */
package de.peldedor.command.cmd;

import static org.junit.jupiter.api.Assertions.*;

import launcher.Launcher;
import launcher.TestGame;
import org.junit.jupiter.api.Test;

class MapCommandsTest {

    @Test
    void generateReachesDoneAndPutsThePlayerOnTheMap() {
        Launcher l = TestGame.get();
        // Waits with a limit of 4000 for the first printed line containing "ready:" and returns
        // that line, so the size check below reads the completion message itself.
        String done = TestGame.until(s -> s.contains("ready:"), 4000, "/command map generate 256 seed=7 teams=2");
        assertTrue(done.contains("256"), done);
        assertEquals("rkdcommand:arena", l.player.m_9236_().m_46472_().m_135782_().toString());
        assertFalse(l.player.m_9236_().m_8055_(l.player.m_20183_().m_7495_()).m_60795_(), "stands on a solid block");
    }

    @Test
    void badOptionsStartNothing() {
        String line = TestGame.until(s -> s.contains("Invalid map options"), 0, "/command map generate size=99999");
        assertTrue(line.contains("192"), line);
    }
}
