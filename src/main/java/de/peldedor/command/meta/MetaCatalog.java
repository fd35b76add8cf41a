package de.peldedor.command.meta;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.peldedor.command.td.TdData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Definition der Permanent-Perks, datengetrieben aus {@code data/rkdcommand/meta/perks.json}
 *  (Classpath, sonst ueber {@code TdData.resources}). */
public final class MetaCatalog {

    /** Kategorie entscheidet, WAS ein Perk bewirkt und ob er FairPlay beeinflusst. */
    public enum Category {
        /** Numerischer Bonus — wird unter FairPlay unterdrueckt. */
        GAMEPLAY,
        /** Aendert den Loot-Pool fuer alle Teilnehmer. */
        POOL,
        /** Kosmetik (z.B. Title) — wird beim Anwenden nie beruecksichtigt. */
        COSMETIC;

        public static Category parse(String s) {
            // Accepts any letter case, e.g. "pool". Locale.ROOT keeps upper-casing independent of
            // the server locale. An unknown name throws IllegalArgumentException.
            return Category.valueOf(s.toUpperCase(Locale.ROOT));
        }
    }

    /** Perk-Definition. Rang 0 im Profil bedeutet ungekauft. */
    public static final class Perk {
        public String id;
        public String mode = "td";          // mode-Schluessel, oder "*" fuer modeuebergreifend
        public String effect = "";          // Effekt-Schluessel (oder Pool-Schluessel bei POOL)
        public String icon = "minecraft:nether_star";
        public String requires;             // Perk-ID, die vorher Rang >=1 haben muss
        public String slot = "";            // nur COSMETIC: namensraum wie "title"
        public Category category = Category.GAMEPLAY;
        public int max = 1;
        public int minLevel = 1;
        /** Kosten pro Rang (Index 0 = Rang 1). Faellt auf den letzten Eintrag zurueck. */
        public int[] costs = {100};
        /** Zahlenwert pro Rang (Gameplay-Bonus). */
        public double value;

        public int cost(int nextLevel) {
            // Clamps the rank into the array. With costs {100, 250}: rank 1 costs 100, rank 2 and
            // every later rank cost 250, and rank 0 or below costs 100. costs must hold at least
            // one entry.
            return costs[Math.max(0, Math.min(costs.length - 1, nextLevel - 1))];
        }
    }

    private final Map<String, Perk> perks = new LinkedHashMap<>();

    private static volatile MetaCatalog builtin;

    public static MetaCatalog builtin() {
        // Double-checked locking. The field is volatile so other threads see a fully read catalog.
        // The catalog is built once; if the resource is absent it stays empty and is never
        // retried.
        MetaCatalog c = builtin;
        if (c == null) synchronized (MetaCatalog.class) {
            if (builtin == null) {
                MetaCatalog n = new MetaCatalog();
                InputStream in = MetaCatalog.class.getClassLoader()
                        .getResourceAsStream("data/rkdcommand/meta/perks.json");
                if (in == null && TdData.resources != null) {
                    in = TdData.resources.apply("data/rkdcommand/meta/perks.json");
                }
                if (in != null) {
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        n.read(r);
                    } catch (IOException ignored) {
                        // Only closing can throw here; the perks already read stay.
                    }
                }
                // Published only after reading, so no caller sees a half-filled map.
                builtin = n;
            }
            c = builtin;
        }
        return c;
    }

    public void read(Reader r) {
        JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
        // The root must be an object with a "perks" array. A missing "id" or a mistyped value
        // throws mid-loop, and perks registered before that point stay.
        for (JsonElement e : root.getAsJsonArray("perks")) {
            JsonObject o = e.getAsJsonObject();
            Perk p = new Perk();
            p.id = o.get("id").getAsString();
            if (o.has("mode")) p.mode = o.get("mode").getAsString();
            if (o.has("effect")) p.effect = o.get("effect").getAsString();
            if (o.has("icon")) p.icon = o.get("icon").getAsString();
            if (o.has("requires")) p.requires = o.get("requires").getAsString();
            if (o.has("slot")) p.slot = o.get("slot").getAsString();
            if (o.has("category")) p.category = Category.parse(o.get("category").getAsString());
            if (o.has("max")) p.max = o.get("max").getAsInt();
            if (o.has("minLevel")) p.minLevel = o.get("minLevel").getAsInt();
            if (o.has("value")) p.value = o.get("value").getAsDouble();
            if (o.has("costs")) {
                JsonArray a = o.getAsJsonArray("costs");
                // A given "costs" array replaces the default completely.
                p.costs = new int[a.size()];
                for (int i = 0; i < a.size(); i++) p.costs[i] = a.get(i).getAsInt();
            }
            register(p);
        }
    }

    /**
     * A duplicate id replaces the earlier perk but keeps its original iteration position.
     */
    public void register(Perk p) { perks.put(p.id, p); }

    public Perk perk(String id) { return perks.get(id); }

    public List<Perk> all() { return Collections.unmodifiableList(new ArrayList<>(perks.values())); }

    public List<Perk> forMode(String mode) {
        List<Perk> l = new ArrayList<>();
        for (Perk p : perks.values()) {
            // Perks with mode "*" are returned for every mode.
            if (p.mode.equals(mode) || p.mode.equals("*")) l.add(p);
        }
        return l;
    }

    // ---- Kaufen / Auswaehlen (reine Profil-Mutation — Persistenz liegt in MetaProfiles) ----

    /** Kauft den naechsten Rang. Liefert null bei Erfolg oder einen Fehler-Codeschluessel:
     *  {@code max, level, requires, coins, unknown}. */
    public String buy(MetaProfile p, String id) {
        Perk k = perks.get(id);
        if (k == null) return "unknown";
        // The order of the checks decides which code is reported when several apply. Nothing is
        // mutated before all checks pass.
        int lvl = p.perk(id);
        if (lvl >= k.max) return "max";
        if (p.level() < k.minLevel) return "level";
        // A null or empty "requires" means no prerequisite.
        if (k.requires != null && !k.requires.isEmpty() && p.perk(k.requires) <= 0) return "requires";
        int cost = k.cost(lvl + 1);
        if (p.coins < cost) return "coins";
        p.coins -= cost;
        p.perks.put(id, lvl + 1);
        if (k.category == Category.COSMETIC) {
            p.cosmetics.add(id);
            // Buying a cosmetic overrides whatever was selected in that slot.
            if (!k.slot.isEmpty()) p.selected.put(k.slot, id); // automatisch auswaehlen
        }
        return null;
    }

    /** Kosmetik wechselt; leere oder fehlende {@code id} entfernt den Slot wieder. Null bei Erfolg sonst Fehlercode. */
    public String select(MetaProfile p, String slot, String id) {
        if (id == null || id.isEmpty()) {
            p.selected.remove(slot);
            return null;
        }
        Perk k = perks.get(id);
        // Unknown, unowned and wrong-slot ids all give the same code.
        if (k == null || !p.cosmetics.contains(id) || !k.slot.equals(slot)) return "not_owned";
        p.selected.put(slot, id);
        return null;
    }
}
