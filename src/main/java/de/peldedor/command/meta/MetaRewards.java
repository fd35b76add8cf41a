package de.peldedor.command.meta;

import java.util.HashMap;
import java.util.Map;

/** Payout-Regeln: XP/Coin-Belohnung je Modus-Ergebnis. Modi registrieren sich via
 *  {@link #register(String, Rule)}. */
public final class MetaRewards {

    /** Modus-uebergreifender Eingangswert (kompakter Abschluss-Schnappschuss eines Matches). */
    public record MatchResult(
            String mode,
            boolean won,
            int waves,
            String difficulty,
            int kills,
            boolean mvp,
            boolean fair
    ) {}

    public record Reward(long coins, long xp, int levelBefore, int levelAfter) {}

    public interface Rule {
        /** @return {@code [coins, xp]} */
        long[] coinsAndXp(MatchResult r);
    }

    /**
     * A plain HashMap; registering a mode again replaces its rule.
     */
    private static final Map<String, Rule> RULES = new HashMap<>();

    static {
        // TD: Welle als Haupt-Faktor, Bonus auf Sieg, skaliert nach Schwierigkeit.
        register("td", r -> {
            // difficulty must not be null, since a String switch throws on null. Unknown names
            // count as 1.0.
            double d = switch (r.difficulty()) {
                case "easy" -> 0.5;
                case "hard" -> 1.5;
                case "nightmare" -> 2.0;
                default -> 1.0;
            };
            // Example: 20 waves on "hard", won, MVP gives 20*0.6*1.5 + 40*1.5 + 10 = 18 + 60 + 10
            // = 88 coins.
            long coins = Math.round(r.waves() * 0.6 * d + (r.won() ? 40 * d : 0) + (r.mvp() ? 10 : 0));
            // XP ignores difficulty: 20 waves and a win give 200 + 100 = 300.
            long xp = r.waves() * 10L + (r.won() ? 100 : 0);
            return new long[]{coins, xp};
        });
    }

    private MetaRewards() {}

    public static void register(String mode, Rule rule) { RULES.put(mode, rule); }

    /** Berechnet die Belohnung, ohne das Profil zu veraendern. */
    public static Reward compute(MetaProfile p, MatchResult r, int coinRatePercent) {
        Rule rule = RULES.get(r.mode());
        // An unregistered mode gives zero reward, though apply still counts the game in the stats.
        long[] cx = (rule == null) ? new long[]{0, 0} : rule.coinsAndXp(r);
        // Integer division truncates: 88 coins at 75 % give 66. The result is never negative.
        long coins = Math.max(0, cx[0] * coinRatePercent / 100);
        int before = p.level();
        return new Reward(coins, cx[1], before, before); // levelAfter wird in apply() befuellt
    }

    /** Wendet ein {@link Reward} sofort auf das Profil an — XP/Coins/Stats, OHNE zu speichern. */
    public static Reward apply(MetaProfile p, MatchResult r, int coinRatePercent) {
        Reward w = compute(p, r, coinRatePercent);
        p.coins += w.coins();
        p.xp += w.xp();
        MetaProfile.ModeStats s = p.stats(r.mode());
        s.games++;
        if (r.won()) s.wins++;
        s.bestWave = Math.max(s.bestWave, r.waves());
        s.kills += r.kills();
        s.coinsEarned += w.coins();
        // levelAfter is recomputed after the XP is added.
        return new Reward(w.coins(), w.xp(), w.levelBefore(), p.level());
    }
}
