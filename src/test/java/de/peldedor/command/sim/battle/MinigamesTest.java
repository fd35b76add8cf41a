/*
 * Verifies the two minigames. The rhythm game takes its seeded note times from rhythmNotes, and
 * the sort game takes its seeded items from sortItems. scoreRhythm and scoreSort check the press
 * or answer timelines the client reports against the run's finish time. Each returns a Result with
 * a validity flag, a reason when invalid, hits, a score and totals. bonusMultiplier maps a score
 * to a production bonus, and Type.forBuilding picks a game for a building type.
 */
package de.peldedor.command.sim.battle;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MinigamesTest {
    /**
     * A fixed seed keeps the note and item sequences repeatable; DONE is a finish time in ms that
     * comes after the rhythm window.
     */
    private static final long SEED = 42;
    private static final long DONE = 30_000;

    /**
     * Adds by to each value, producing a timeline that is later or earlier by a constant.
     */
    private static int[] shift(int[] a, int by) {
        return Arrays.stream(a).map(v -> v + by).toArray();
    }

    @Test
    void notesAreSeededSortedAndInsideThePlayWindow() {
        // The same seed gives the same notes and another seed gives different ones; notes rise
        // strictly and lie between LEAD_IN_MS and 29 s.
        int[] notes = Minigames.rhythmNotes(SEED);
        assertArrayEquals(notes, Minigames.rhythmNotes(SEED));
        assertFalse(Arrays.equals(notes, Minigames.rhythmNotes(SEED + 1)));
        assertTrue(notes.length > 20);
        for (int i = 0; i < notes.length; i++) {
            assertTrue(notes[i] >= Minigames.LEAD_IN_MS && notes[i] < 29_000);
            if (i > 0) assertTrue(notes[i] > notes[i - 1]);
        }
    }

    @Test
    void rhythmScoreRewardsTimingAndPunishesStrayPresses() {
        int[] notes = Minigames.rhythmNotes(SEED);
        int n = notes.length;
        // Presses exactly on the notes score a perfect 1.0. The second timeline, a constant 5 s
        // later, is accepted.
        Minigames.Result perfect = Minigames.scoreRhythm(SEED, notes, shift(notes, 5_000), DONE);
        assertTrue(perfect.valid());
        assertEquals(1.0, perfect.score());
        assertEquals(n, perfect.hits());
        assertEquals(n, perfect.perfect());

        // Presses 100 ms late all count as hits but none as perfect, and each is worth half.
        Minigames.Result good = Minigames.scoreRhythm(SEED, shift(notes, 100), null, DONE);
        assertEquals(0.5, good.score(), 1e-9);
        assertEquals(n, good.hits());
        assertEquals(0, good.perfect());

        int[] half = Arrays.copyOf(notes, n / 2);
        int[] withStray = Arrays.copyOf(half, half.length + 1);
        withStray[half.length] = 29_900;
        double base = Minigames.scoreRhythm(SEED, half, null, DONE).score();
        // One stray press at 29.9 s lowers the score by 1 / (2n), half the value of a hit.
        assertEquals(base - 1.0 / (2 * n), Minigames.scoreRhythm(SEED, withStray, null, DONE).score(), 1e-9);
        // Two presses far from every note would go negative, but the score stops at 0.
        assertEquals(0.0, Minigames.scoreRhythm(SEED, new int[] {100, 200}, null, DONE).score());
    }

    @Test
    void tamperedRhythmRunsAreRejected() {
        int[] notes = Minigames.rhythmNotes(SEED);
        // A run that reports finishing at 28 s, before the notes end, is rejected.
        assertEquals("too early", Minigames.scoreRhythm(SEED, notes, null, 28_000).reason());
        int[] unsorted = notes.clone();
        unsorted[0] = notes[1];
        unsorted[1] = notes[0];
        assertEquals("not sorted", Minigames.scoreRhythm(SEED, unsorted, null, DONE).reason());
        int[] spam = new int[notes.length * 2 + 9];
        // 2n + 9 presses is over the allowed count.
        assertEquals("too many presses", Minigames.scoreRhythm(SEED, spam, null, DONE).reason());
        assertEquals("press count mismatch",
            Minigames.scoreRhythm(SEED, notes, Arrays.copyOf(notes, 3), DONE).reason());
        assertEquals("presses before they were made",
            Minigames.scoreRhythm(SEED, notes, shift(notes, -1_000), DONE).reason());
        int[] server = notes.clone();
        // Shifting max(2, n / 5) + 1 server times by 2 s is a mismatch; after one is restored,
        // max(2, n / 5) shifted presses are still tolerated.
        int bad = Math.max(2, notes.length / 5) + 1;
        for (int i = 0; i < bad; i++) server[i] += 2_000;
        assertEquals("timeline mismatch", Minigames.scoreRhythm(SEED, notes, server, DONE).reason());
        server[0] -= 2_000;
        assertTrue(Minigames.scoreRhythm(SEED, notes, server, DONE).valid(), "a few strays are tolerated");
    }

    @Test
    void sortScoreIsRightMinusWrongOverAllItems() {
        int[] items = Minigames.sortItems(SEED);
        int[] times = new int[30];
        // The 30 answers are 200 ms apart from 0.5 s. The first five are moved to the wrong bin,
        // giving 25 right and 5 wrong, and a score of (25 − 5) / 40 over all 40 items.
        for (int i = 0; i < times.length; i++) times[i] = 500 + i * 200;
        int[] answers = Arrays.copyOf(items, 30);
        for (int i = 0; i < 5; i++) answers[i] = (items[i] + 1) % Minigames.SORT_BINS;
        Minigames.Result r = Minigames.scoreSort(SEED, answers, times, 40_000);
        assertTrue(r.valid());
        assertEquals(25, r.hits());
        assertEquals((25 - 5) / 40.0, r.score(), 1e-9);
        assertEquals(Minigames.SORT_ITEMS, r.total());
    }

    @Test
    void impossibleSortRunsAreRejected() {
        int[] items = Minigames.sortItems(SEED);
        assertEquals("length mismatch", Minigames.scoreSort(SEED, new int[2], new int[] {500}, 40_000).reason());
        assertEquals("too many answers",
            Minigames.scoreSort(SEED, new int[41], new int[41], 40_000).reason());
        assertEquals("inhumanly fast",
            Minigames.scoreSort(SEED, Arrays.copyOf(items, 2), new int[] {1_000, 1_100}, 40_000).reason());
        assertEquals("out of time",
            Minigames.scoreSort(SEED, Arrays.copyOf(items, 1), new int[] {40_600}, 41_000).reason());
        assertEquals("faster than real time",
            Minigames.scoreSort(SEED, Arrays.copyOf(items, 2), new int[] {1_000, 5_000}, 3_000).reason());
        assertTrue(Minigames.scoreSort(SEED, Arrays.copyOf(items, 2), new int[] {50, 170}, 3_000).valid());
    }

    @Test
    void bonusMultiplierIsClampedBetweenOneAndTwo() {
        // The multiplier is 1 + score, kept between 1.0 and 2.0: 0.4 gives 1.4, 3 gives 2.0 and -1
        // gives 1.0.
        assertEquals(1.4, Minigames.bonusMultiplier(0.4), 1e-9);
        assertEquals(2.0, Minigames.bonusMultiplier(3));
        assertEquals(1.0, Minigames.bonusMultiplier(-1));
        // A mine uses the sort game, and an HQ has no minigame.
        assertEquals(Minigames.Type.SORT, Minigames.Type.forBuilding(BuildingType.MINE));
        assertNull(Minigames.Type.forBuilding(BuildingType.HQ));
    }
}
