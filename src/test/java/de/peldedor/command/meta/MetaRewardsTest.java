/*
 * Tests MetaRewards. compute prices a match result at a percentage rate without changing the
 * profile. apply also credits coins and xp, updates the mode's stats and reports the level before
 * and after.
 */
package de.peldedor.command.meta;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.meta.MetaRewards.MatchResult;
import de.peldedor.command.meta.MetaRewards.Reward;
import org.junit.jupiter.api.Test;

class MetaRewardsTest {

    /**
     * Builds a TD result with kills fixed at 7 and the final flag false.
     */
    private static MatchResult td(int waves, String difficulty, boolean won, boolean mvp) {
        return new MatchResult("td", won, waves, difficulty, 7, mvp, false);
    }

    @Test
    void tdPaysForWavesWinsAndMvpScaledByDifficultyAndRate() {
        MetaProfile p = new MetaProfile();
        // A hard 20-wave win with mvp at rate 100 pays 88 coins and 300 xp. Rate 75 scales the
        // coins to 66, and a negative rate gives 0.
        Reward r = MetaRewards.compute(p, td(20, "hard", true, true), 100);
        assertEquals(88, r.coins());
        assertEquals(300, r.xp());
        assertEquals(66, MetaRewards.compute(p, td(20, "hard", true, true), 75).coins());
        assertEquals(3, MetaRewards.compute(p, td(10, "easy", false, false), 100).coins());
        assertEquals(100, MetaRewards.compute(p, td(10, "easy", false, false), 100).xp());
        assertEquals(104, MetaRewards.compute(p, td(20, "nightmare", true, false), 100).coins());
        // An unknown difficulty still pays 52 coins for a 20-wave win, where nightmare pays 104.
        assertEquals(52, MetaRewards.compute(p, td(20, "???", true, false), 100).coins());
        assertEquals(0, MetaRewards.compute(p, td(20, "hard", true, true), -50).coins());
        assertEquals(0, p.coins, "compute leaves the profile alone");
        assertEquals(0, p.xp);
    }

    @Test
    void applyCreditsProfileStatsAndReportsTheLevelUp() {
        MetaProfile p = new MetaProfile();
        p.xp = 50;
        p.stats("td").bestWave = 25;
        Reward r = MetaRewards.apply(p, td(20, "hard", true, true), 100);
        // 50 xp plus 300 moves the level from 1 to 3.
        assertEquals(1, r.levelBefore());
        assertEquals(3, r.levelAfter());
        assertEquals(88, p.coins);
        assertEquals(350, p.xp);
        MetaProfile.ModeStats s = p.stats("td");
        assertEquals(1, s.games);
        assertEquals(1, s.wins);
        // The best wave keeps the higher value, 25 over 20, until the 30-wave game replaces it. A
        // loss adds a game but no win.
        assertEquals(25, s.bestWave);
        assertEquals(7, s.kills);
        assertEquals(88, s.coinsEarned);
        MetaRewards.apply(p, td(30, "normal", false, false), 100);
        assertEquals(30, s.bestWave);
        assertEquals(1, s.wins);
        assertEquals(2, s.games);
    }

    @Test
    void unknownModeGivesNothingButStillCountsTheGame() {
        MetaProfile p = new MetaProfile();
        // An unknown mode pays no coins or xp but still records the game and the win under that
        // mode's stats.
        Reward r = MetaRewards.apply(p, new MatchResult("nosuchmode", true, 9, "hard", 3, true, false), 100);
        assertEquals(0, r.coins());
        assertEquals(0, r.xp());
        assertEquals(0, p.coins);
        assertEquals(1, p.stats("nosuchmode").games);
        assertEquals(1, p.stats("nosuchmode").wins);
    }
}
