/*
 * Drives the map designer screen through clicks and typing and checks what reaches the server. One
 * test changes the size, the terrain and the seed, presses Generate, and checks the generation
 * line and the finished map. The other cancels and checks that no generation line follows.
 */
package de.peldedor.command.client;

import static org.junit.jupiter.api.Assertions.*;

import launcher.Launcher;
import launcher.Out;
import launcher.TestGame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The map designer: /command map lobby opens it, its choices go to the server in the Generate packet. */
class LobbyScreenTest {

    @AfterAll
    static void backToTheOverworld() {
        Launcher l = TestGame.get();
        l.run("close");
        l.run("/command map leave");
        l.run("gamemode creative");
        l.tick(1);
    }

    @Test
    void generateSendsTheChosenOptionsAndTheServerBuildsThatMap() {
        Launcher l = TestGame.get();
        TestGame.until(s -> s.equals("[screen] LobbyScreen Map Designer"), 0, "/command map lobby");
        assertInstanceOf(LobbyScreen.class, l.mc.f_91080_);
        // size 512 -> 768 -> 1024 -> 256, terrain continental -> islands
        for (String line : new String[] {"click 0", "click 0", "click 0", "click 4"}) l.run(line);
        assertEquals("Size: 256²", message(l, 0));
        assertEquals("Terrain: Islands", message(l, 4));
        // Widget 13 is the seed field; the letters typed next are refused, so the seed stays 4242.
        l.run("type 13 4242");
        // letters are no seed: the seed stays 4242
        l.run("type 13 abc");

        // Widget 15 is Generate; the returned log line carries the chosen options.
        String gen = TestGame.until(s -> s.contains("Generating map"), 5, "click 15");
        assertNull(l.mc.f_91080_, "Generate closes the designer");
        assertTrue(gen.contains("size=256 seed=4242") && gen.contains("terrain=islands"), gen);
        // Building the map takes much longer than starting it, so this wait is far longer.
        String done = TestGame.until(s -> s.contains("ready:"), 4000);
        assertTrue(done.contains("256²"), done);
    }

    @Test
    void cancelClosesAndGeneratesNothing() {
        Launcher l = TestGame.get();
        TestGame.until(s -> s.equals("[screen] LobbyScreen Map Designer"), 0, "/command map lobby");
        int from = Out.LOG.size();
        // Widget 16 is Cancel; 20 ticks are allowed for a generation line that must not come.
        l.run("click 16");
        l.tick(20);
        assertNull(l.mc.f_91080_);
        assertTrue(Out.LOG.subList(from, Out.LOG.size()).stream().noneMatch(s -> s.contains("Generating map")));
    }

    private static String message(Launcher l, int widget) {
        // The message of the widget at this index in the screen's widget list.
        return l.mc.widgets().get(widget).m_6035_().getString();
    }
}
