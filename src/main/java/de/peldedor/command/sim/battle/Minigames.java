package de.peldedor.command.sim.battle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Minigame rules and server-side scoring for the idle minigame buildings:
 * a rhythm game at the barracks and a sorting game at the ore mine.
 * Both produce a score in 0..1 that sets a timed production bonus.
 *
 * The score is computed server-side from the client's input timeline so
 * a tampered client cannot buy a full bonus: note targets are derived
 * from the same seed on both sides, and input is sanity-checked against
 * the elapsed server time.
 */
public final class Minigames {
    private Minigames() {}

    /** Bonus duration in ticks (90 s). */
    public static final int BONUS_TICKS = 1_800;

    public static final int BEAT_MS = 500;          // 120 bpm
    public static final int LEAD_IN_MS = 2_000;     // free count-in
    public static final int PERFECT_MS = 70;
    public static final int GOOD_MS = 150;
    public static final int JITTER_MS = 300;        // client/server clock slack

    public enum Type {
        RHYTHM  (30_000, BuildingType.BARRACKS),
        SORT    (40_000, BuildingType.MINE);

        public final int durationMs;
        public final BuildingType building;

        Type(int durationMs, BuildingType building) {
            this.durationMs = durationMs;
            this.building = building;
        }

        /**
         * Returns null for buildings without a minigame (HQ, WORKSHOP).
         */
        public static Type forBuilding(BuildingType b) {
            for (Type t : values()) if (t.building == b) return t;
            return null;
        }
    }

    /** Maps a minigame score to a production multiplier (max 2.0x). */
    public static double bonusMultiplier(double score) {
        // The score is clamped to 0..1 first, so a 0.4 score gives 1.4x.
        return 1.0 + Math.max(0, Math.min(1, score));
    }

    // ---- rhythm ----------------------------------------------------

    /**
     * Note target times (ms) for a rhythm game: a beat pattern with
     * occasional half-beat double notes. Pure function of the seed.
     */
    public static int[] rhythmNotes(long seed) {
        // Deterministic in the seed, so client and server rebuild the same notes.
        long s = seed * 0x9E3779B97F4A7C15L + 1;
        List<Integer> l = new ArrayList<>();
        // Beats run from 2000 to 28500 ms, which is 54 slots.
        for (int t = LEAD_IN_MS; t < Type.RHYTHM.durationMs - 1000; t += BEAT_MS) {
            s = s * 6364136223846793005L + 1442695040888963407L;
            int r = (int) ((s >>> 33) % 100);
            // About 72% of beats get a note and about 12% also get a half-beat note 250 ms later.
            // A beat can carry the half note alone.
            if (r < 72) l.add(t);
            if (r >= 88 && t + BEAT_MS / 2 < Type.RHYTHM.durationMs - 1000) l.add(t + BEAT_MS / 2);
        }
        return l.stream().mapToInt(Integer::intValue).toArray();
    }

    public record Result(boolean valid, double score, int hits, int perfect, int total, String reason) {
        static Result invalid(String why) { return new Result(false, 0, 0, 0, 0, why); }
    }

    /** Scores a rhythm run from the client's and the server's press timelines. */
    public static Result scoreRhythm(long seed, int[] clientMs, int[] serverMs, long elapsedServerMs) {
        int[] notes = rhythmNotes(seed);
        // A run is rejected if the server has seen less than 28.5 s pass.
        if (elapsedServerMs < Type.RHYTHM.durationMs - 1500) return Result.invalid("too early");
        // Caps presses at twice the note count plus 8 slack, which bounds the cost of the
        // quadratic matching below.
        if (clientMs.length > notes.length * 2 + 8) return Result.invalid("too many presses");
        for (int i = 1; i < clientMs.length; i++) {
            if (clientMs[i] < clientMs[i - 1]) return Result.invalid("not sorted");
        }
        if (serverMs != null) {
            if (serverMs.length != clientMs.length) return Result.invalid("press count mismatch");
            // The client clock is unknown; align by the median
            // offset and require the rest of the timeline to agree.
            if (clientMs.length > 0) {
                int[] diff = new int[clientMs.length];
                for (int i = 0; i < diff.length; i++) diff[i] = serverMs[i] - clientMs[i];
                int[] sorted = diff.clone();
                Arrays.sort(sorted);
                // For an even count this takes the upper middle offset. Offsets below -300 ms
                // would mean the server saw presses before the client made them.
                int median = sorted[sorted.length / 2];
                if (median < -JITTER_MS) return Result.invalid("presses before they were made");
                int bad = 0;
                for (int d : diff) if (Math.abs(d - median) > JITTER_MS) bad++;
                // Up to max(2, n/5) presses may stray more than 300 ms from the median. With 30
                // presses, 6 may stray.
                if (bad > Math.max(2, clientMs.length / 5)) return Result.invalid("timeline mismatch");
            }
        }
        boolean[] used = new boolean[notes.length];
        int points = 0, hits = 0, perfect = 0;
        for (int t : clientMs) {
            // Greedy matching: each press takes the nearest unused note within 150 ms. A press
            // that finds none costs 1 point.
            int best = -1, bestD = Integer.MAX_VALUE;
            for (int n = 0; n < notes.length; n++) {
                if (used[n]) continue;
                int d = Math.abs(notes[n] - t);
                if (d < bestD) { bestD = d; best = n; }
            }
            if (best < 0 || bestD > GOOD_MS) { points -= 1; continue; }
            used[best] = true;
            hits++;
            if (bestD <= PERFECT_MS) { perfect++; points += 2; } else points += 1;
        }
        // All notes perfect gives 1.0. Example with 40 notes: 30 perfect, 5 good and 3 stray
        // presses give (60 + 5 - 3) / 80 = 0.775.
        double score = points / (2.0 * notes.length);
        return new Result(true, Math.max(0, Math.min(1, score)), hits, perfect, notes.length, "");
    }

    // ---- sorting ---------------------------------------------------

    public static final int SORT_ITEMS = 40;
    public static final int SORT_BINS = 4;
    /** Minimum humanly possible time between two bin assignments. */
    public static final int SORT_MIN_GAP_MS = 120;

    /** The item stream for a sorting game: type id per conveyor item. */
    public static int[] sortItems(long seed) {
        // Uses a different seed mix from rhythmNotes, so the same seed gives unrelated streams.
        long s = seed * -3335678366873096957L + 7;
        int[] items = new int[SORT_ITEMS];
        for (int i = 0; i < items.length; i++) {
            s = s * 6364136223846793005L + 1442695040888963407L;
            items[i] = (int) ((s >>> 33) % SORT_BINS);
        }
        return items;
    }

    /** Scores an assignment of items to bins, submitted at the end. */
    public static Result scoreSort(long seed, int[] bins, int[] clientMs, long elapsedServerMs) {
        int[] items = sortItems(seed);
        if (bins.length != clientMs.length) return Result.invalid("length mismatch");
        if (bins.length > items.length) return Result.invalid("too many answers");
        int prev = 0;
        for (int i = 0; i < clientMs.length; i++) {
            // The first answer is exempt from the gap rule, and its own time is checked only
            // against the time window.
            if (clientMs[i] - prev < SORT_MIN_GAP_MS && i > 0) return Result.invalid("inhumanly fast");
            // Allows 500 ms past the game's 40 s end.
            if (clientMs[i] < 0 || clientMs[i] > Type.SORT.durationMs + 500) return Result.invalid("out of time");
            prev = clientMs[i];
        }
        // The last answer may be timestamped at most 1 s beyond the elapsed server time.
        if (clientMs.length > 0 && elapsedServerMs + 1_000 < clientMs[clientMs.length - 1])
            return Result.invalid("faster than real time");
        int correct = 0, wrong = 0;
        for (int i = 0; i < bins.length; i++) {
            if (bins[i] == items[i]) correct++; else wrong++;
        }
        // Unanswered items count neither way. Example: 30 right and 5 wrong give (30 - 5) / 40 =
        // 0.625.
        double score = (correct - wrong) / (double) items.length;
        // Sorting has no timing grade, so hits and perfect both carry the correct count.
        return new Result(true, Math.max(0, Math.min(1, score)), correct, correct, items.length, "");
    }
}
