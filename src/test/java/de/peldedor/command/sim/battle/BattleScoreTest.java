/*
 * Pins down how BattleScore keeps score in a match. It covers kill crediting per mode, conquest
 * flag ticks, and winner choice under a score limit, a timeout and base elimination. It also
 * covers ranking players by their stats and the respawn delay. Each test builds a fresh
 * BattleScore from a mode and a team count. Most tests then read or write its scores array and
 * stats map directly, so those fields must stay reachable from this package.
 */
package de.peldedor.command.sim.battle;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import de.peldedor.command.sim.battle.BattleSettings.Mode;
import org.junit.jupiter.api.Test;

class BattleScoreTest {
    /**
     * Fixed player ids; the first test registers A and C on team 0 and B on team 1.
     */
    private static final UUID A = new UUID(0, 1), B = new UUID(0, 2), C = new UUID(0, 3);

    @Test
    void killsScoreForTheKillerTeamButTeamKillsOnlyCountTheDeath() {
        BattleScore s = new BattleScore(Mode.TDM, 2);
        s.stats(A, "a", 0);
        s.stats(B, "b", 1);
        s.stats(C, "c", 0);
        // kill takes killer, killer team, victim and victim team, and returns the points the
        // killer's team gains: a kill across teams scores 1, while a teamkill, a kill with no
        // killer and a killer team out of range for two teams all score 0.
        assertEquals(1, s.kill(A, 0, B, 1));
        assertEquals(0, s.kill(A, 0, C, 0));
        assertEquals(0, s.kill(null, -1, C, 0));
        assertEquals(0, s.kill(B, 5, A, 0));
        // Only A's kill of B reached the team scores, so team 0 has 1 point and team 1 has none.
        assertArrayEquals(new int[] {1, 0}, s.scores);
        assertEquals(1, s.stats.get(A).kills);
        // B's kill with the out-of-range team 5 is not credited to B, though A's death from it
        // still counts.
        assertEquals(0, s.stats.get(B).kills);
        // C died twice, once to a teammate and once with no killer, and both deaths are recorded.
        assertEquals(2, s.stats.get(C).deaths);
        assertEquals(1, s.stats.get(A).deaths);
        // In BASES mode kills give no team points at all.
        BattleScore bases = new BattleScore(Mode.BASES, 2);
        assertEquals(0, bases.kill(A, 0, B, 1));
        assertArrayEquals(new int[] {0, 0}, bases.scores);
    }

    @Test
    void conquestTicksCreditHeldFlagsInConquestOnly() {
        BattleScore s = new BattleScore(Mode.CONQUEST, 2);
        // Each entry is the owner of one flag: teams 1, 1 and 0 earn a point each, while -1 and
        // team 2 (absent in a two-team game) are skipped, which gives {1, 2}.
        s.conquestTick(new int[] {1, 1, 0, -1, 2});
        assertArrayEquals(new int[] {1, 2}, s.scores);
        BattleScore tdm = new BattleScore(Mode.TDM, 2);
        // Outside CONQUEST, conquestTick leaves scores unchanged.
        tdm.conquestTick(new int[] {0, 0});
        assertArrayEquals(new int[] {0, 0}, tdm.scores);
    }

    @Test
    void scoreLimitAndTimeoutDecideTheWinner() {
        BattleScore s = new BattleScore(Mode.TDM, 3);
        boolean[] all = {true, true, true};
        s.scores[1] = 24;
        // winner takes the score limit, a timeout flag and which teams are present, and returns -1
        // while the match is still open; 24 is below the limit of 25.
        assertEquals(-1, s.winner(25, false, all));
        s.scores[1] = 25;
        s.scores[2] = 30;
        assertEquals(1, s.winner(25, false, all), "lowest index at the limit wins");
        assertEquals(2, s.winner(0, true, all), "0 disables the limit; highest score wins on time");
        s.scores[2] = 25;
        // With a limit of 0 and a timeout, a 25 to 25 tie at the top gives DRAW.
        assertEquals(BattleScore.DRAW, s.winner(0, true, all));
        s.scores[0] = 26;
        s.scores[1] = 26;
        s.scores[2] = 27;
        assertEquals(2, s.winner(0, true, all), "a later higher score clears an earlier tie");
        assertEquals(1, s.winner(0, true, new boolean[] {false, true, false}), "absent teams are ignored");
        assertEquals(BattleScore.DRAW, s.winner(0, true, new boolean[3]));
    }

    @Test
    void basesAreDecidedByEliminationAndStandingHqs() {
        BattleScore s = new BattleScore(Mode.BASES, 3);
        // Losing one of three HQs does not end a BASES match.
        s.eliminate(1);
        assertEquals(-1, s.winner(0, false, new boolean[] {true, true, true}));
        s.eliminate(2);
        assertEquals(0, s.winner(0, false, new boolean[] {true, true, true}));
        assertEquals(-1, s.winner(0, false, new boolean[] {true, false, false}), "a lone team never wins by elimination");

        BattleScore t = new BattleScore(Mode.BASES, 3);
        boolean[] all = {true, true, true};
        t.scores[0] = 3;
        t.scores[1] = 2;
        t.scores[2] = 40;
        t.eliminate(2);
        // Team 2 has the most points but its HQ is down, and without a timeout the match stays
        // open.
        assertEquals(-1, t.winner(0, false, all));
        // On timeout only teams with a standing HQ count, so team 2's 40 points are ignored and
        // team 0 wins.
        assertEquals(0, t.winner(0, true, all), "standing HQ beats score on timeout");
        t.eliminate(0);
        t.eliminate(1);
        assertEquals(BattleScore.DRAW, t.winner(30, false, all), "all HQs down is a draw, whatever the score");
    }

    @Test
    void rankingOrdersByMvpValueThenName() {
        BattleScore s = new BattleScore(Mode.TDM, 2);
        BattleScore.Stats a = s.stats(A, "zed", 0);
        a.kills = 3; a.captures = 1; a.unitKills = 4; a.buildingDamage = 420; a.deaths = 2;
        // This mix of counters (3 kills, 1 capture, 4 unit kills, 420 building damage, 2 deaths)
        // must give exactly 50, so any change to how mvpValue weighs them shows up here.
        assertEquals(50, a.mvpValue());
        s.stats(B, "bob", 1).kills = 4;
        s.stats(C, "al", 1).kills = 4;
        // zed ranks first with 50; bob and al tie at 4 kills and are ordered by name, so al comes
        // before bob.
        assertEquals(List.of("zed", "al", "bob"), s.ranking().stream().map(x -> x.name).toList());
        // Calling stats for a known id returns the same entry: a null name keeps the old name, the
        // team is updated to 1 and the counters are kept.
        BattleScore.Stats again = s.stats(A, null, 1);
        assertEquals("zed", again.name);
        assertEquals(1, again.team);
        assertEquals(3, again.kills);
    }

    @Test
    void respawnDelayGrowsWithDeathsUpToDouble() {
        // respawnTicks takes base seconds and a death count: 5 s gives 100 ticks at 2 deaths and
        // 160 at 9, and stops at 200 (twice 100) by 40 deaths; 0 s still yields 20 ticks.
        assertEquals(100, BattleScore.respawnTicks(5, 2));
        assertEquals(160, BattleScore.respawnTicks(5, 9));
        assertEquals(200, BattleScore.respawnTicks(5, 40));
        assertEquals(20, BattleScore.respawnTicks(0, 40));
    }
}
