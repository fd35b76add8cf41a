package de.peldedor.command.meta;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Spielerbezogenes, lobby-uebergreifendes Fortschrittsprofil. Persistiert als JSON
 *  (siehe {@link MetaStore}). */
public final class MetaProfile {

    /** Format-Version des Schemas. */
    public int format = 1;

    // Identitaet
    public String uuid = "";
    public String name = "";

    // Waehrungen
    public long xp;
    public long coins;

    /** Perk-Schluessel -> gekaufte Raenge. */
    public final Map<String, Integer> perks = new LinkedHashMap<>();

    /** Gekaufte Kosmetik-Perk-Schluessel. */
    public final Set<String> cosmetics = new LinkedHashSet<>();

    /** Slot -> aktuell getragene Perk-ID (z.B. {@code "title" -> ...}). */
    public final Map<String, String> selected = new LinkedHashMap<>();

    /** Modus-Schluessel -> Statistiken. */
    public final Map<String, ModeStats> stats = new LinkedHashMap<>();

    public static final class ModeStats {
        public int games, wins, bestWave, kills;
        public long coinsEarned;
    }

    // Summenformel: Level n kostet 100*n XP -> kumuliert
    //   xpFor(L) = 100 * L * (L+1) / 2
    /** Aktuelles Level. */
    public int level() {
        int n = 0;
        while (100L * (n + 1) * (n + 2) / 2 <= xp) n++;
        return n + 1;
    }

    /** Gesamt-XP-Schwelle fuer das naechste Level. */
    public long xpForNext() {
        int l = level();
        // Example: at level 2 the next threshold is 100 * 2 * 3 / 2 = 300 total XP.
        return 100L * l * (l + 1) / 2;
    }

    public int perk(String id) { return perks.getOrDefault(id, 0); }

    public ModeStats stats(String mode) {
        // Even a read creates and stores an empty entry, which is persisted on the next save.
        return stats.computeIfAbsent(mode, k -> new ModeStats());
    }

    // ---- JSON ----
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public String toJson() { return GSON.toJson(this); }

    public static MetaProfile fromJson(String json) {
        MetaProfile p = GSON.fromJson(json, MetaProfile.class);
        // Gson yields null for empty input; a fresh profile is returned instead.
        return p != null ? p : new MetaProfile();
    }
}
