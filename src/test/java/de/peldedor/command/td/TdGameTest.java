/*
 * Runs the tower defence game with default solo rules. Waves are started by a call or an auto
 * timer. Gold comes from the start amount, early-call bonuses, interest and creep bounties.
 * Leaking creeps cost lives, and towers are placed, upgraded with branches, boosted by power-ups
 * and sold. Each test builds a game from TdRules and the built-in data, drives it with tick(), and
 * asserts on its fields and its Result codes.
 */
package de.peldedor.command.td;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.td.TdGame.Phase;
import de.peldedor.command.td.TdGame.Result;
import org.junit.jupiter.api.Test;

/** Default rules: solo, shared gold, map "klassisch" (32x48 field, spawn cols 14..17 at the top). */
class TdGameTest {

    /**
     * Every test uses the built-in data and the same third constructor argument, 1.
     */
    private static TdGame game(TdRules r) {
        return new TdGame(r, TdData.builtin(), 1);
    }

    /**
     * Stops at maxTicks so a game that never ends cannot hang the test.
     */
    private static void runUntilOver(TdGame g, int maxTicks) {
        for (int i = 0; i < maxTicks && !g.over(); i++) g.tick();
    }

    /**
     * Ticks until the current wave has spawned and every creep is gone, up to 6000 ticks. It then
     * asserts the wave number did not move, so no next wave began in between.
     */
    private static void runWave(TdGame g) {
        int w = g.wave;
        for (int i = 0; i < 6000 && (g.spawning() || !g.creeps.isEmpty()) && !g.over(); i++) g.tick();
        assertEquals(w, g.wave);
        assertTrue(g.creeps.isEmpty() || g.over(), "wave did not finish");
    }

    @Test
    void calledWavePaysTheRemainingBreakAndTheBreakFollowsSpawning() {
        TdGame g = game(new TdRules());
        assertEquals(Result.OK, g.callNextWave(0));
        assertEquals(1, g.wave);
        // 300 start + round(45 * 0.5 * 2.25) = 51 early-call bonus + 12 wave gold
        assertEquals(363, g.account(0).gold);
        // Ten creeps are queued for wave 1, and a second call fails while they spawn.
        assertEquals(10, g.pendingCount());
        assertEquals(Result.NOT_NOW, g.callNextWave(0), "no call while the wave is spawning");
        for (int i = 0; i < 400 && g.spawning(); i++) g.tick();
        assertFalse(g.spawning());
        // The 25 s break timer starts only once spawning is done.
        assertEquals(25.0, g.timer, 1e-9);
        assertEquals(10, g.spawned);
    }

    @Test
    void wavesWaitForTheCallUnlessAutoStartIsOn() {
        TdGame manual = game(new TdRules());
        for (int i = 0; i < 1000; i++) manual.tick();
        assertEquals(0, manual.wave);
        // Without autoStart, 1000 ticks pass with no wave and the timer stays at 0.
        assertEquals(0.0, manual.timer);

        TdRules r = new TdRules();
        r.autoStart = true;
        r.firstBreak = 3;
        r.breakTime = 3;
        TdGame auto = game(r);
        for (int i = 0; i < 58; i++) auto.tick();
        // After 58 ticks the 3 s first break is still running; within 3 more ticks wave 1 starts.
        assertEquals(0, auto.wave);
        for (int i = 0; i < 3; i++) auto.tick();
        assertEquals(1, auto.wave, "starts once the 3 s break has run out");
        // Wave 1 spawns and its 3 s break elapses within 400 ticks.
        for (int i = 0; i < 400 && auto.wave == 1; i++) auto.tick();
        assertEquals(2, auto.wave, "the next wave follows its break");
    }

    @Test
    void laterWavesPayInterestBeforeWaveGold() {
        TdGame g = game(new TdRules());
        // Wave 1 is started with the starting gold, and the balance is set to 1000 before wave 2.
        g.startNextWave();
        TdGame.Account a = g.account(0);
        a.gold = 1000;
        g.startNextWave();
        // floor(1000 * 0.03) = 30 interest, then (10 + 2 * 2) = 14 wave gold
        assertEquals(1044, a.gold);
        assertEquals(30, a.interest);
        a.gold = 10_000;
        g.startNextWave();
        // 3% of 10,000 would be 300 but is capped at 78, and wave 3 adds 10 + 2 × 3 = 16.
        assertEquals(10_000 + 78 + 16, a.gold, "interest capped at 60 * 1.3");
    }

    @Test
    void leakingCreepsCostTheirLivesAndLastWaveClearedWins() {
        TdRules r = new TdRules();
        // With a single wave, that wave is the boss finale.
        r.waves = 1;
        TdGame g = game(r);
        g.callNextWave(0);
        assertTrue(g.currentWaveDef().boss, "the last wave is the finale");
        runUntilOver(g, 6000);
        assertEquals(Phase.WON, g.phase);
        // finale: one warlord worth 10 lives and 8 grunts worth 1 each
        assertEquals(9, g.leaks);
        assertEquals(50 - 10 - 8, g.lives);
        assertEquals(0, g.kills);
        assertEquals(Result.OVER, g.callNextWave(0));
        // After a win, calling a wave and placing a tower both return OVER.
        assertEquals(Result.OVER, g.place(0, "arrow", 4, 10));
    }

    @Test
    void runningOutOfLivesLosesTheGame() {
        TdRules r = new TdRules();
        r.lives = 22;
        TdGame g = game(r);
        g.callNextWave(0);
        runWave(g);
        assertEquals(Phase.RUNNING, g.phase);
        // All ten wave 1 grunts leak, so 22 lives fall to 12.
        assertEquals(12, g.lives);
        g.callNextWave(0);
        runUntilOver(g, 6000);
        assertEquals(Phase.LOST, g.phase, "the twelfth grunt of wave 2 takes the last life");
        assertEquals(0, g.lives);
    }

    @Test
    void towerKillsPayTheCreepBountyAndOnlyLeaksCostLives() {
        TdGame g = game(new TdRules());
        g.account(0).gold = 10_000;
        // Seven rows of arrow towers at x 11 and 19 flank the spawn columns 14 to 17, so some
        // creeps die.
        for (int y = 8; y <= 44; y += 6) {
            assertEquals(Result.OK, g.place(0, "arrow", 11, y));
            assertEquals(Result.OK, g.place(0, "arrow", 19, y));
        }
        g.callNextWave(0);
        TdGame.Account a = g.account(0);
        int gold = a.gold, earned = a.earned;
        runWave(g);
        assertTrue(g.kills > 0);
        // Each of the 10 creeps is either killed or leaks.
        assertEquals(10, g.kills + g.leaks);
        assertEquals(50 - g.leaks, g.lives);
        // wave 1 grunt bounty: round((2 + 0.25) * 1.0) = 2
        assertEquals(gold + 2 * g.kills, a.gold);
        assertEquals(earned + 2 * g.kills, a.earned);
        // Every kill is credited to one tower and to player 0's stats.
        assertEquals(g.kills, g.towers.values().stream().mapToInt(t -> t.kills).sum());
        assertEquals(g.kills, g.stats(0).kills);
    }

    @Test
    void meteorKillsPayBountyAndRespectCooldown() {
        TdGame g = game(new TdRules());
        // Before any wave is called the meteor is refused with NOT_NOW.
        assertEquals(Result.NOT_NOW, g.useAbility(0, Ability.METEOR, 16, 5));
        g.callNextWave(0);
        // 45 ticks are enough for the first creep to be on the field.
        for (int i = 0; i < 45; i++) g.tick();
        TdGame.Creep first = g.creeps.get(0);
        int gold = g.account(0).gold;
        assertEquals(Result.OK, g.useAbility(0, Ability.METEOR, first.x, first.y));
        assertTrue(g.kills >= 1);
        assertEquals(gold + 2 * g.kills, g.account(0).gold);
        assertNull(g.creepById(first.id), "killed creeps are removed at once");
        // A second meteor right away hits the cooldown.
        assertEquals(Result.COOLDOWN, g.useAbility(0, Ability.METEOR, first.x, first.y));
    }

    @Test
    void placementIsRefusedOffTheBuildFieldOrWhenItWouldCutThePath() {
        TdGame g = game(new TdRules());
        TdGame.Account a = g.account(0);
        a.gold = 10_000;
        assertEquals(Result.UNKNOWN, g.place(0, "nope", 4, 10));
        assertEquals(Result.NOT_IN_SET, g.place(0, "ember", 4, 10));
        // x = 31 is outside the 32-wide field, and x = -1 is left of it.
        assertEquals(Result.OUTSIDE, g.place(0, "arrow", 31, 10));
        assertEquals(Result.OUTSIDE, g.place(0, "arrow", -1, 10));
        assertEquals(Result.NOT_BUILDABLE, g.place(0, "arrow", 14, 0), "spawn gate");
        assertEquals(Result.NOT_BUILDABLE, g.place(0, "arrow", 14, 51), "goal gate");
        assertEquals(Result.OK, g.place(0, "arrow", 4, 10));
        // An arrow tower at (4, 10) also covers (5, 11), so the overlapping spot is taken.
        assertEquals(Result.OCCUPIED, g.place(0, "arrow", 5, 11));
        // Fifteen towers at x 0 to 28 fill row 20 except the last two columns; one at x 30 would
        // seal the path, so it is refused and not built.
        for (int x = 0; x < 30; x += 2) assertEquals(Result.OK, g.place(0, "arrow", x, 20));
        assertEquals(Result.BLOCKS_PATH, g.place(0, "arrow", 30, 20));
        assertEquals(-1, g.towerAtCell(30, 20));
        // Sixteen towers were placed at 50 each (one at (4, 10) and fifteen on row 20); no refusal
        // took gold.
        assertEquals(10_000 - 16 * 50, a.gold, "refusals cost nothing");
        a.gold = 49;
        // 49 gold is short of the 50 price, and the balance is untouched.
        assertEquals(Result.NO_GOLD, g.place(0, "arrow", 4, 30));
        assertEquals(49, a.gold);
    }

    @Test
    void placementOnAWalkingCreepIsRefused() {
        TdGame g = game(new TdRules());
        g.callNextWave(0);
        TdGame.Creep c = null;
        // Ticks until the first creep has walked to row 8.
        for (int i = 0; i < 200 && (c == null || c.y < 8); i++) {
            g.tick();
            if (c == null && !g.creeps.isEmpty()) c = g.creeps.get(0);
        }
        assertNotNull(c);
        int cx = (int) Math.floor(c.x), cy = (int) Math.floor(c.y);
        // check gives the same answer as place without building anything.
        assertEquals(Result.CREEP_IN_WAY, g.check("arrow", cx, cy));
        assertEquals(Result.CREEP_IN_WAY, g.place(0, "arrow", cx, cy));
    }

    @Test
    void upgradesAreRefusedWithoutGoldAtMaxLevelOrWithoutABranch() {
        TdGame g = game(new TdRules());
        TdGame.Account a = g.account(0);
        a.gold = 50;
        g.place(0, "arrow", 4, 10);
        int arrow = g.lastTower.id;
        // Level 2 costs 60, so 59 is refused. 60 + 100 + 160 pays exactly for levels 2 to 4, and
        // invested becomes 50 + 320 = 370.
        a.gold = 59;
        assertEquals(Result.NO_GOLD, g.upgrade(0, arrow));
        assertEquals(1, g.towers.get(arrow).level);
        assertEquals(59, a.gold);
        a.gold = 60 + 100 + 160;
        for (int l = 2; l <= 4; l++) assertEquals(Result.OK, g.upgrade(0, arrow));
        assertEquals(0, a.gold);
        assertEquals(370, g.towers.get(arrow).invested);
        a.gold = 10_000;
        assertEquals(Result.MAX_LEVEL, g.upgrade(0, arrow));
        assertEquals(Result.UNKNOWN, g.upgrade(0, 999));

        g.place(0, "cannon", 8, 10);
        int cannon = g.lastTower.id;
        g.upgrade(0, cannon);
        g.upgrade(0, cannon);
        // After two upgrades the cannon is level 3. A plain upgrade and branch 2 both ask for a
        // branch choice, while branch 1 upgrades it, and it is then at max level.
        assertEquals(Result.CHOOSE_BRANCH, g.upgrade(0, cannon));
        assertEquals(Result.CHOOSE_BRANCH, g.upgrade(0, cannon, 2));
        assertEquals(3, g.towers.get(cannon).level);
        assertEquals(Result.OK, g.upgrade(0, cannon, 1));
        assertEquals(1, g.towers.get(cannon).branch);
        assertEquals(Result.MAX_LEVEL, g.upgrade(0, cannon, 0));
    }

    @Test
    void aRangePowerUpWidensStandingAurasAtOnce() {
        TdGame g = game(new TdRules());
        g.account(0).gold = 10_000;
        g.place(0, "aura", 4, 10);
        TdGame.Tower aura = g.lastTower;
        g.place(0, "arrow", 7, 11);
        TdGame.Tower arrow = g.lastTower;
        // Waits until the aura tower finishes building, then one more tick lets it act.
        for (int i = 0; i < 2000 && aura.buildLeft > 0; i++) g.tick();
        g.tick();
        assertEquals(0.0, arrow.auraDamage, "centres 3.16 apart, outside the aura's range of 3");
        for (int i = 0; i < 3; i++) assertEquals(Result.OK, g.buyPowerUp(0, PowerUp.RANGE));
        // One tick applies the wider range to the aura already standing.
        g.tick();
        assertEquals(0.15, arrow.auraDamage, 1e-9, "3 * 1.06 = 3.18 reaches it");
    }

    @Test
    void rulesCapTheTowerLevel() {
        TdRules r = new TdRules();
        r.maxTowerLevel = 2;
        TdGame g = game(r);
        g.account(0).gold = 10_000;
        g.place(0, "arrow", 4, 10);
        assertEquals(Result.OK, g.upgrade(0, g.lastTower.id));
        // The rules cap arrows at level 2, below their own level 4.
        assertEquals(Result.MAX_LEVEL, g.upgrade(0, g.lastTower.id));
    }

    @Test
    void sellingRefundsInFullOnlyDuringTheGracePeriod() {
        TdGame g = game(new TdRules());
        TdGame.Account a = g.account(0);
        g.place(0, "arrow", 4, 10);
        assertEquals(Result.OK, g.sell(0, g.lastTower.id));
        // Sold at once, the arrow refunds its full 50 and gold returns to 300.
        assertEquals(300, a.gold);
        assertEquals(Result.OK, g.place(0, "arrow", 4, 10), "the cells are free again");
        int id = g.lastTower.id;
        for (int i = 0; i < 101; i++) g.tick();
        assertEquals(Result.OK, g.sell(0, id));
        // After 101 ticks the grace period is over and the sale returns 37 of the 50 paid.
        assertEquals(250 + 37, a.gold);
        // A sold tower's id is gone, so selling it again returns UNKNOWN.
        assertEquals(Result.UNKNOWN, g.sell(0, id));
    }
}
