package de.peldedor.command.sim.battle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Per-mode scoring and win logic for arena battles. */
public final class BattleScore {
    /** Per-player personal statistics within the current match. */
    public static final class Stats {
        /**
         * Entries persist for the whole match, keyed by player id; stats() refreshes team and name
         * on each lookup.
         */
        public final UUID id;
        public String name;
        public int team;
        public int kills;
        public int deaths;
        public int captures;
        public int unitKills;
        public int buildingDamage;

        Stats(UUID id, String name, int team) {
            this.id = id; this.name = name; this.team = team;
        }

        /** MVP score: rewards activity, not just k/d. */
        public int mvpValue() {
            // Can go negative. Example: 3 kills, 1 capture, 4 unit kills, 420 building damage and
            // 2 deaths give 30 + 8 + 12 + 8 - 8 = 50.
            return kills * 10 + captures * 8 + unitKills * 3
                 + buildingDamage / 50 - deaths * 4;
        }
    }

    public static final int CONQUEST_POINTS = 1;   // points per held flag per conquest tick
    public static final int CONQUEST_INTERVAL = 60;

    public final BattleSettings.Mode mode;
    public final int teams;
    public final int[] scores;
    public final boolean[] alive;      // BASES: team base still standing
    /**
     * Insertion order keeps ranking() ties stable when names are equal.
     */
    public final Map<UUID, Stats> stats = new LinkedHashMap<>();

    public BattleScore(BattleSettings.Mode mode, int teams) {
        this.mode = mode;
        this.teams = teams;
        this.scores = new int[teams];
        this.alive = new boolean[teams];
        Arrays.fill(alive, true);
    }

    public Stats stats(UUID id, String name, int team) {
        // A rejoining player keeps their counters but takes the team passed now. A null name never
        // overwrites a known one.
        Stats s = stats.computeIfAbsent(id, k -> new Stats(k, name, team));
        s.team = team;
        if (name != null) s.name = name;
        return s;
    }

    /** Records a kill. Returns points awarded to the killer's team. */
    public int kill(UUID killer, int killerTeam, UUID victim, int victimTeam) {
        // The victim's death counts even for team kills and kills with no valid killer team, such
        // as a negative team id.
        Stats v = stats.get(victim);
        if (v != null) v.deaths++;
        // Team kills and out-of-range killer teams award no points and no kill credit.
        if (killerTeam < 0 || killerTeam == victimTeam || killerTeam >= teams) return 0;
        if (killer != null) {
            Stats k = stats.get(killer);
            if (k != null) k.kills++;
        }
        int pts = switch (mode) {
            case TDM, CONQUEST -> 1;
            case BASES -> 0;              // no score points - bases decide
        };
        scores[killerTeam] += pts;
        return pts;
    }

    /** CONQUEST credit for held flags. */
    public void conquestTick(int[] flagOwner) {
        if (mode != BattleSettings.Mode.CONQUEST) return;
        // One point per flag per call, so a team holding 3 flags gains 3. Flags with a negative or
        // out-of-range owner score for nobody.
        for (int o : flagOwner) {
            if (o >= 0 && o < teams) scores[o] += CONQUEST_POINTS;
        }
    }

    /** A team's HQ was destroyed. */
    public void eliminate(int team) {
        if (team >= 0 && team < teams) alive[team] = false;
    }

    /** Winning team id, or -1 while the match continues, or {@link #DRAW}. */
    public static final int DRAW = 99;

    /**
     * Evaluates the end condition.
     *
     * @param scoreLimit  0 disables the score limit (BASES)
     * @param timeUp      total match time exhausted
     * @param present     which teams actually have players
     */
    public int winner(int scoreLimit, boolean timeUp, boolean[] present) {
        // present must have at least `teams` entries. Teams with no players never count as alive,
        // even if their HQ stands.
        int aliveCount = 0;
        int lastAlive = -1;
        for (int t = 0; t < teams; t++) {
            if (present[t] && alive[t]) { aliveCount++; lastAlive = t; }
        }
        int presentCount = 0;
        for (boolean p : present) if (p) presentCount++;
        // BASES: elimination wins. Requires at least two teams to have
        // participated - "one alive" must not declare a winner in a
        // match nobody joined.
        if (mode == BattleSettings.Mode.BASES && presentCount >= 2 && aliveCount == 1) return lastAlive;
        // Every present team has lost its HQ. This is checked before the score limit, so in BASES
        // a destroyed field overrides any score.
        if (mode == BattleSettings.Mode.BASES && presentCount >= 1 && aliveCount == 0) return DRAW;
        if (scoreLimit > 0) {
            for (int t = 0; t < teams; t++) {
                if (scores[t] >= scoreLimit) return t;
            }
        }
        // The score-limit check runs first, and the lowest team index wins if several have reached
        // the limit.
        if (!timeUp) return -1;
        // Time out: highest score wins; in BASES a standing HQ outweighs any score; a tie is a draw.
        int best = -1;
        int bestScore = Integer.MIN_VALUE;
        boolean tie = false;
        for (int t = 0; t < teams; t++) {
            if (!present[t]) continue;
            // In BASES the offset makes any team with a standing HQ outrank every fallen team. For
            // example, 3 points plus a standing HQ scores 1000003, which beats 40 points without
            // one.
            int s = scores[t] + (mode == BattleSettings.Mode.BASES && alive[t] ? 1_000_000 : 0);
            // A later, strictly higher score clears an earlier tie, so only a tie for the top
            // place gives a draw.
            if (s > bestScore) { bestScore = s; best = t; tie = false; }
            else if (s == bestScore) tie = true;
        }
        // No present team at all also yields DRAW.
        return tie || best < 0 ? DRAW : best;
    }

    /** All personal stats, MVP first. */
    public List<Stats> ranking() {
        List<Stats> l = new ArrayList<>(stats.values());
        // Highest MVP value first. Equal values sort by name, with a null name treated as empty.
        l.sort(Comparator.comparingInt(Stats::mvpValue).reversed()
            .thenComparing(s -> s.name == null ? "" : s.name));
        return l;
    }

    /** Respawn delay ticks for a player with the given death count. */
    public static int respawnTicks(int baseSeconds, int deaths) {
        // Non-positive base delays fall back to one second, which is 20 ticks.
        if (baseSeconds <= 0) return 20;
        // Grows slowly with death count, capped at double the base delay.
        int extra = Math.min(baseSeconds, deaths / 3);
        // Example: base 5 s with 9 deaths gives extra = min(5, 3) = 3, so 8 s or 160 ticks. From
        // 15 deaths on, the delay stays at 10 s.
        return (baseSeconds + extra) * 20;
    }
}
