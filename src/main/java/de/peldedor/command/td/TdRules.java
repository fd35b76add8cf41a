/*
 * Holds the settings of one tower-defense session: a difficulty preset, player count, gold
 * handling, map and wave choices, perk bonuses and balance numbers, plus per-wave formulas built
 * from them. applyPreset copies a Difficulty's numbers into the mutable fields, and apply then
 * overrides single options by key. encode writes the options as space-separated key=value tokens
 * that parse reads back, applying the difficulty token before all others so explicit values win;
 * copy relies on this round trip. problem checks the chosen layout size, map, tower set and wave
 * set against the built-in TdData tables.
 */
package de.peldedor.command.td;

import java.util.Locale;

public final class TdRules {

    /**
     * Constants pass values in constructor order (waves, hpGrowth, armorPer10, speed, lives,
     * startGold, bounty, interest, breakTime, powerupCap), which is not the field declaration
     * order; HARD thus means 60 waves, growth 1.115, 3 armor per ten waves, speed 1.1, 30 lives
     * and 250 start gold.
     */
    public enum Difficulty {
        EASY(30, 1.08, 1, 0.9, 80, 400, 1.30, 0.040, 30, 0),
        NORMAL(50, 1.10, 2, 1.0, 50, 300, 1.00, 0.030, 25, 100),
        HARD(60, 1.115, 3, 1.1, 30, 250, 0.85, 0.020, 20, 80),
        NIGHTMARE(80, 1.13, 4, 1.2, 20, 220, 0.70, 0.010, 15, 60),
        /**
         * Zero waves is what endless() reads as having no wave limit.
         */
        ENDLESS(0, 1.10, 2, 1.0, 50, 300, 1.00, 0.030, 25, 0);

        public final int waves;
        public final int armorPer10;
        public final int lives;
        public final int startGold;
        public final int breakTime;
        public final int powerupCap;
        public final double hpGrowth;
        public final double speed;
        public final double bounty;
        public final double interest;

        Difficulty(int waves, double hpGrowth, int armorPer10, double speed,
                   int lives, int startGold, double bounty, double interest,
                   int breakTime, int powerupCap) {
            this.waves = waves;
            this.hpGrowth = hpGrowth;
            this.armorPer10 = armorPer10;
            this.speed = speed;
            this.lives = lives;
            this.startGold = startGold;
            this.bounty = bounty;
            this.interest = interest;
            this.breakTime = breakTime;
            this.powerupCap = powerupCap;
        }

        /**
         * Lower-case constant name as written by encode; each id is also a case in parse, so it
         * reads back.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Case-insensitive and accepts German names, English names and short aliases; anything
         * else throws IllegalArgumentException, and a null argument fails on toLowerCase.
         */
        public static Difficulty parse(String s) {
            switch (s.toLowerCase(Locale.ROOT)) {
                case "leicht": case "easy": case "e":
                    return EASY;
                case "normal": case "n":
                    return NORMAL;
                case "schwer": case "hard": case "h":
                    return HARD;
                case "albtraum": case "nightmare": case "x":
                    return NIGHTMARE;
                case "endlos": case "endless": case "inf":
                    return ENDLESS;
                default:
                    throw new IllegalArgumentException("unknown difficulty " + s);
            }
        }
    }

    /**
     * SHARED gives the whole group one wallet, PLAYER one wallet per player, as counted by
     * accounts().
     */
    public enum GoldMode { SHARED, PLAYER }

    /**
     * A fresh instance is labelled NORMAL without applyPreset having run, so every field keeps its
     * own default until a preset is applied.
     */
    public Difficulty difficulty = Difficulty.NORMAL;

    public int waves = 50;
    public int players = 1;
    public GoldMode goldMode = GoldMode.SHARED;
    public boolean autoStart = false;

    public String map = "klassisch";
    public String towerSet = "classic";
    public long mapSeed = 1;

    public boolean fair = false;
    public boolean meta = true;
    public double perkStartGold = 0;
    public double perkUpgradeDiscount = 0;
    public int perkLives = 0;
    public int perkInterestCap = 0;
    public int perkRelicChoices = 0;
    public int perkFreeRerolls = 0;
    public String relicPools = "base";
    public int width = 0;
    public int length = 0;
    public String waveSet = "classic";

    /**
     * No apply key exists for hpGrowth2, soloFactor, speedGrowth, speedMax, bountyGrowth,
     * waveGoldGrowth, fullRefundTime, buildTime or maxTowerLevel; only code or, for speedGrowth,
     * applyPreset changes them.
     */
    public int startGold = 300;
    public int lives = 50;
    public double hpBase = 60;
    public double hpGrowth = 1.095;
    public double hpGrowth2 = 1.13;
    public double hpPerPlayer = 0.70;
    public double soloFactor = 0.85;
    public int armorPer10 = 2;
    public double speed = 1.0;
    public double speedGrowth = 0.0;
    public double speedMax = 1.6;
    public double bounty = 1.0;
    public double bountyGrowth = 0.25;
    public double waveGold = 10;
    public double waveGoldGrowth = 2;
    public double interest = 0.03;
    public int interestCap = 60;
    public int breakTime = 25;
    public int firstBreak = 45;
    public double sellRefund = 0.75;
    public double fullRefundTime = 5;
    public double buildTime = 1;
    public int powerupCap = 100;
    public int maxTowerLevel = 5;

    public TdRules() {
    }

    public static TdRules preset(Difficulty d) {
        TdRules r = new TdRules();
        r.applyPreset(d);
        return r;
    }

    public void applyPreset(Difficulty d) {
        difficulty = d;
        waves = d.waves;
        hpGrowth = d.hpGrowth;
        armorPer10 = d.armorPer10;
        speed = d.speed;
        lives = d.lives;
        startGold = d.startGold;
        bounty = d.bounty;
        interest = d.interest;
        breakTime = d.breakTime;
        // The first break is the preset break plus 20 seconds, e.g. HARD gives 20 + 20 = 40.
        firstBreak = d.breakTime + 20;
        powerupCap = d.powerupCap;
        // The interest cap is not a Difficulty field: EASY 80, HARD 50, NIGHTMARE 40, and NORMAL
        // and ENDLESS both 60.
        interestCap = d == Difficulty.EASY ? 80 : d == Difficulty.HARD ? 50
                : d == Difficulty.NIGHTMARE ? 40 : 60;
        speedGrowth = d == Difficulty.ENDLESS ? 0.010 : 0.0;
    }

    public boolean endless() {
        // apply clamps waves to 0..500, so waves=0 makes any difficulty endless.
        return waves <= 0;
    }

    public double playerFactor() {
        // Solo play scales HP down to soloFactor; each extra player adds hpPerPlayer, e.g. 3
        // players give 1 + 0.70 * 2 = 2.4.
        return players <= 1 ? soloFactor : 1.0 + hpPerPlayer * (players - 1);
    }

    public double goldFactor() {
        // Solo gold stays at 1.0 and is not cut by soloFactor; groups earn with the same factor as
        // enemy HP.
        return players <= 1 ? 1.0 : playerFactor();
    }

    /** wallets in play: shared mode has one, own mode has one per player */
    public int accounts() {
        return goldMode == GoldMode.SHARED ? 1 : Math.max(1, players);
    }

    /** starting gold per account — shared mode pays for the group, so it scales */
    public int startGoldPerAccount() {
        if (goldMode == GoldMode.PLAYER) return startGold;
        // Shared mode pays the group one larger purse: 3 players with 300 gold get 300 * (1 + 0.5
        // * 2) = 600 in one wallet, while PLAYER mode gives each wallet the plain startGold.
        return (int) Math.round(startGold * (1.0 + 0.5 * (Math.max(1, players) - 1)));
    }

    public double waveHpScale(int w) {
        // Wave 1 yields hpBase exactly; the exponent stops at 49, and each wave past 50 multiplies
        // by hpGrowth2 instead, so wave 52 is hpBase * hpGrowth^49 * hpGrowth2^2.
        double s = hpBase * Math.pow(hpGrowth, Math.min(w, 50) - 1);
        if (w > 50) s *= Math.pow(hpGrowth2, w - 50);
        return s;
    }

    public double waveBounty(int w) {
        // Per-kill reward: wave 10 with bounty 1.0 and bountyGrowth 0.25 gives (2 + 2.5) = 4.5
        // solo, or 4.5 * 2.4 = 10.8 for three players.
        return (2.0 + w * bountyGrowth) * bounty * goldFactor();
    }

    public int waveGold(int w) {
        // Wave-clear gold scales with group size only in shared mode: wave 10 with defaults gives
        // 10 + 20 = 30, or 72 for three players sharing, while PLAYER mode pays each wallet 30.
        return (int) Math.round((waveGold + w * waveGoldGrowth) * bounty
                * (goldMode == GoldMode.SHARED ? goldFactor() : 1.0));
    }

    public int interestCap(int w) {
        // w / 10.0 is floating division, so the cap rises each wave: a cap of 60 at wave 15
        // becomes 60 * 2.5 = 150.
        return (int) Math.round(interestCap * (1.0 + w / 10.0));
    }

    public double speedFactor(int w) {
        // Under ENDLESS's 0.010 growth, wave 30 moves at 1.3 times speed; from wave 60 on the
        // factor stays at speedMax 1.6.
        return speed * Math.min(1.0 + speedGrowth * w, speedMax);
    }

    public int armorBonus(int w) {
        // Integer division makes armor rise in steps of ten waves: wave 25 with 2 per step gives
        // 4.
        return (w / 10) * armorPer10;
    }

    public TdField.Layout layout() {
        TdData.MapDef m = TdData.builtin().maps.get(map);
        // A map name missing from the built-in table falls back to the cooperative field layout
        // instead of failing.
        return m != null ? TdField.Layout.parse(m.layout) : TdField.Layout.COOP_FIELD;
    }

    public TdField field() {
        return TdField.forPlayers(layout(), players, width, length, mapSeed);
    }

    public String encode() {
        // Locale.ROOT keeps '.' as the decimal sign so parse's Double.parseDouble reads the values
        // back; doubles are rounded to the shown digits, so a copy can differ slightly in those
        // fields.
        return String.format(Locale.ROOT,
                "difficulty=%s waves=%d players=%d gold=%s auto=%b map=%s towers=%s mapseed=%d fair=%b meta=%b width=%d length=%d set=%s "
                        + "startgold=%d lives=%d hpbase=%.1f hpgrowth=%.4f armor10=%d speed=%.2f bounty=%.2f "
                        + "interest=%.3f interestcap=%d break=%d first=%d refund=%.2f pucap=%d hpplayer=%.2f wavegold=%.1f "
                        + "pgold=%.3f pupg=%.3f plives=%d pint=%d prelic=%d preroll=%d pools=%s",
                difficulty.id(), waves, players, goldMode.name().toLowerCase(Locale.ROOT), autoStart, map, towerSet, mapSeed, fair, meta, width, length, waveSet,
                startGold, lives, hpBase, hpGrowth, armorPer10, speed, bounty,
                interest, interestCap, breakTime, firstBreak, sellRefund, powerupCap, hpPerPlayer, waveGold,
                perkStartGold, perkUpgradeDiscount, perkLives, perkInterestCap, perkRelicChoices, perkFreeRerolls, relicPools);
    }

    @Override
    public String toString() {
        return encode();
    }

    public static TdRules parse(String text) {
        TdRules r = new TdRules();
        // Null text yields plain defaults; empty text splits into one empty token, which the loop
        // below skips.
        if (text == null) return r;
        String[] toks = text.trim().split("\\s+");
        // difficulty first so explicit options override its preset
        for (String t : toks) {
            // Only the exact difficulty= key is taken in this pass; a diff= token is applied in
            // order by the second loop and resets any preset fields set before it.
            if (t.toLowerCase(Locale.ROOT).startsWith("difficulty=")) {
                r.applyPreset(Difficulty.parse(t.substring("difficulty=".length())));
            }
        }
        for (String t : toks) {
            if (t.isEmpty()) continue;
            int eq = t.indexOf('=');
            // Bare words without '=' reject the whole text rather than being skipped.
            if (eq < 0) throw new IllegalArgumentException("expected key=value: " + t);
            String k = t.substring(0, eq).toLowerCase(Locale.ROOT);
            // Skipped here because the first pass already applied it.
            if (k.equals("difficulty")) continue;
            r.apply(k, t.substring(eq + 1));
        }
        return r;
    }

    public void apply(String key, String v) {
        // Values are lower-cased before storing, so map, tower set, wave set and pool names always
        // end up lower case.
        String val = v.toLowerCase(Locale.ROOT);
        switch (key.toLowerCase(Locale.ROOT)) {
            case "difficulty": case "diff": applyPreset(Difficulty.parse(val)); break;
            case "waves": waves = Math.max(0, Math.min(500, Integer.parseInt(val))); break;
            case "players": players = Math.max(1, Math.min(8, Integer.parseInt(val))); break;
            // Values beginning with "p", or equal to "own", select PLAYER; any other value falls
            // back to SHARED.
            case "gold": goldMode = (val.startsWith("p") || val.equals("own"))
                    ? GoldMode.PLAYER : GoldMode.SHARED; break;
            case "auto": case "autostart": autoStart = val.equals("true") || val.equals("on") || val.equals("1"); break;
            // Any layout value containing "merge", or equal to "lanes", picks map "bahnen"; all
            // others pick "klassisch".
            case "layout": map = (val.contains("merge") || val.equals("lanes")) ? "bahnen" : "klassisch"; break;
            case "map": map = val; break;
            case "towers": case "towerset": towerSet = val; break;
            case "mapseed": mapSeed = Long.parseLong(val); break;
            case "fair": fair = val.equals("true") || val.equals("on") || val.equals("1"); break;
            case "meta": meta = val.equals("true") || val.equals("on") || val.equals("1"); break;
            case "pgold": perkStartGold = Double.parseDouble(val); break;
            case "pupg": perkUpgradeDiscount = Double.parseDouble(val); break;
            case "plives": perkLives = Integer.parseInt(val); break;
            case "pint": perkInterestCap = Integer.parseInt(val); break;
            case "prelic": perkRelicChoices = Integer.parseInt(val); break;
            case "preroll": perkFreeRerolls = Integer.parseInt(val); break;
            case "pools": relicPools = val; break;
            case "width": width = Integer.parseInt(val); break;
            case "length": length = Integer.parseInt(val); break;
            case "set": waveSet = val; break;
            // From here most values are clamped into fixed ranges; malformed numbers still throw
            // NumberFormatException from the parse call.
            case "startgold": startGold = Math.max(0, Integer.parseInt(val)); break;
            case "lives": lives = Math.max(1, Integer.parseInt(val)); break;
            case "hpbase": hpBase = Math.max(1, Double.parseDouble(val)); break;
            case "hpgrowth": hpGrowth = Math.max(1.0, Math.min(2.0, Double.parseDouble(val))); break;
            case "armor10": armorPer10 = Integer.parseInt(val); break;
            case "speed": speed = Math.max(0.2, Math.min(4.0, Double.parseDouble(val))); break;
            case "bounty": bounty = Math.max(0.0, Double.parseDouble(val)); break;
            case "interest": interest = Math.max(0.0, Math.min(0.5, Double.parseDouble(val))); break;
            case "interestcap": interestCap = Math.max(0, Integer.parseInt(val)); break;
            case "break": breakTime = Math.max(3, Integer.parseInt(val)); break;
            case "first": firstBreak = Math.max(3, Integer.parseInt(val)); break;
            case "refund": sellRefund = Math.max(0.0, Math.min(1.0, Double.parseDouble(val))); break;
            case "pucap": powerupCap = Math.max(0, Integer.parseInt(val)); break;
            case "wavegold": waveGold = Math.max(0.0, Double.parseDouble(val)); break;
            case "hpplayer": hpPerPlayer = Math.max(0.0, Math.min(2.0, Double.parseDouble(val))); break;
            // Unknown keys throw, so one misspelled option makes parse reject the whole text.
            default: throw new IllegalArgumentException("unknown option " + key);
        }
    }

    /** reason the rules cannot build, or null */
    public String problem() {
        // The first problem found is returned: layout and size, then map, then tower set, and the
        // wave set only when those three pass.
        String p = TdField.problem(layout(), width, length);
        if (p == null && !TdData.builtin().maps.containsKey(map)) p = "unknown map " + map;
        if (p == null && !TdData.builtin().sets.containsKey(towerSet)) p = "unknown tower set " + towerSet;
        if (p != null) return p;
        if (!TdData.builtin().waveSets.containsKey(waveSet)) return "unknown wave set " + waveSet;
        return null;
    }

    public TdRules copy() {
        // A copy holds only what encode writes, at its rounding; other fields return to their
        // defaults or the preset values.
        return parse(encode());
    }
}
