package de.peldedor.command.sim.battle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Parsed arena-battle configuration, e.g.
 *
 * <pre>size=384 teams=4 mode=conquest score=400 time=15 respawn=5 rts=true ore=300</pre>
 *
 * Unknown {@code k=v} keys are forwarded to the map generator,
 * so every map knob stays available. {@code mode=} is consumed here.
 */
public final class BattleSettings {

    public enum Mode {
        TDM, CONQUEST, BASES;

        public String id() { return name().toLowerCase(Locale.ROOT); }
    }

    public Mode mode = Mode.TDM;
    /** Score limit; -1 = mode default. */
    public int score = -1;
    /** Time limit in minutes; -1 = mode default. */
    public int timeMinutes = -1;
    /** Respawn delay in seconds. */
    public int respawnSeconds = 5;
    /** Allow RTS base building mid-match. */
    public boolean rts = true;
    /** Starting ore per team. */
    public int startOre = 300;
    /** Unit cap per team. */
    public int unitCap = 20;
    /** Unconsumed tokens passed to the map generator. */
    public String mapSpec = "";

    public BattleSettings() {}

    /**
     * Explicit values win, including 0. In winner(), 0 turns the score limit off, which is BASES's
     * default.
     */
    public int effectiveScore() {
        if (score >= 0) return score;
        return switch (mode) {
            case TDM -> 25;
            case CONQUEST -> 300;
            case BASES -> 0;
        };
    }

    public int effectiveMinutes() {
        if (timeMinutes >= 0) return timeMinutes;
        return switch (mode) {
            case TDM -> 10;
            case CONQUEST -> 15;
            case BASES -> 25;
        };
    }

    public static BattleSettings parse(String text) {
        BattleSettings s = new BattleSettings();
        List<String> map = new ArrayList<>();
        boolean sizeGiven = false;
        boolean teamsGiven = false;
        // Blank or all-whitespace text yields one empty token, which is skipped. Keys are
        // case-insensitive, values are not. A non-numeric number field throws
        // NumberFormatException.
        for (String tok : text.trim().split("\\s+")) {
            if (tok.isEmpty()) continue;
            int eq = tok.indexOf('=');
            // Tokens without '=' get an empty key and fall through to the map generator.
            String key = eq < 0 ? "" : tok.substring(0, eq).toLowerCase(Locale.ROOT);
            String v = eq < 0 ? tok : tok.substring(eq + 1);
            switch (key) {
                case "mode" -> s.mode = parseMode(v);
                case "score" -> s.score = Math.max(0, Integer.parseInt(v));
                // "min" must be stripped before "m", or "15min" would leave "in" behind.
                case "time" -> s.timeMinutes = Math.max(0, Integer.parseInt(v.replace("min", "").replace("m", "")));
                // Clamped to 0..120 seconds, and a trailing "s" is allowed, as in "5s".
                case "respawn" -> s.respawnSeconds = Math.max(0, Math.min(120, Integer.parseInt(v.replace("s", ""))));
                // Anything other than true, on or 1 turns RTS off.
                case "rts" -> s.rts = Boolean.parseBoolean(v) || v.equals("on") || v.equals("1");
                case "ore" -> s.startOre = Math.max(0, Integer.parseInt(v));
                case "units", "unitcap" -> s.unitCap = Math.max(0, Math.min(100, Integer.parseInt(v)));
                default -> {
                    // Bare number (or any size token) sets the map size.
                    if (eq < 0 && !sizeGiven && v.matches("\\d+")) sizeGiven = true;
                    if (key.equals("size")) sizeGiven = true;
                    if (key.equals("teams")) teamsGiven = true;
                    map.add(tok);
                }
            }
        }
        // The default size goes first and the default team count goes last. Tokens given
        // explicitly are forwarded unchanged.
        if (!sizeGiven) map.add(0, "size=384");
        if (!teamsGiven) map.add("teams=2");
        s.mapSpec = String.join(" ", map);
        return s;
    }

    /**
     * Accepts case-insensitive aliases. Anything else throws IllegalArgumentException.
     */
    static Mode parseMode(String v) {
        return switch (v.toLowerCase(Locale.ROOT)) {
            case "tdm", "deathmatch", "team" -> Mode.TDM;
            case "conquest", "cq", "eroberung" -> Mode.CONQUEST;
            case "bases", "base", "hq", "basis" -> Mode.BASES;
            default -> throw new IllegalArgumentException("mode must be tdm|conquest|bases");
        };
    }

    /** Canonical token form of these settings. */
    public String encode() {
        // Writes effective values, so re-parsing the output pins the mode defaults as explicit
        // values. mapSpec already contains size and teams.
        return ("mode=" + mode.id()
            + " score=" + effectiveScore()
            + " time=" + effectiveMinutes()
            + " respawn=" + respawnSeconds
            + " rts=" + rts
            + " ore=" + startOre
            + " units=" + unitCap + " " + mapSpec).trim();
    }
}
