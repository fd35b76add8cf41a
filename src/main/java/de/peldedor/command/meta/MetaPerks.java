package de.peldedor.command.meta;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Uebersetzt die Perk-Raenge aller uebergebenen Profile in wirksame Werte.
 *
 *  Fairness: unter {@code fair=true} werden {@link MetaCatalog.Category#GAMEPLAY}-Boni
 *  nicht uebernommen, Pool-Perks bleiben aktiv. Kosmetik-Perks werden nie angewendet. */
public final class MetaPerks {

    private MetaPerks() {}

    public static final class Applied {
        /** Effekt-Schluessel -> Ausspielbetrag (nur GAMEPLAY). */
        public final Map<String, Double> effects = new HashMap<>();
        /** Aktive Loot-Pool-Schluessel. */
        public final Set<String> pools = new LinkedHashSet<>();
        /** Ob GAMEPLAY-Perks unterdrueckt wurden (Fairplay aktiv). */
        public final boolean fair;

        Applied(boolean fair) { this.fair = fair; }

        public double get(String effect) { return effects.getOrDefault(effect, 0.0D); }
        public int getInt(String effect) { return (int) Math.round(get(effect)); }
    }

    /** Aggregat fuer einen mehrspielerischen Match (z.B. TD-Lobby):
     *  GAMEPLAY-Bonus wird gemittelt, POOL ist ein OR. */
    public static Applied applyFor(String mode, Collection<MetaProfile> profiles, boolean fair) {
        return applyFor(MetaCatalog.builtin(), mode, profiles, fair);
    }

    public static Applied applyFor(MetaCatalog cat, String mode,
                                   Collection<MetaProfile> profiles, boolean fair) {
        Applied a = new Applied(fair);
        // Returning early also avoids dividing by zero below.
        if (profiles.isEmpty()) return a;
        for (MetaProfile p : profiles) {
            // The mode list is rebuilt for every profile.
            for (MetaCatalog.Perk k : cat.forMode(mode)) {
                int lvl = p.perk(k.id);
                if (lvl <= 0) continue;
                switch (k.category) {
                    case GAMEPLAY -> {
                        // Divides by the number of all profiles, owners or not, so the merged sum
                        // is the lobby mean. Example: value 0.1, rank 2, one owner among 4 players
                        // gives 0.2 / 4 = 0.05.
                        if (!fair) a.effects.merge(k.effect, k.value * lvl / profiles.size(), Double::sum);
                    }
                    // One owner is enough to enable the pool for everyone.
                    case POOL -> a.pools.add(k.effect); // OR ueber alle
                    case COSMETIC -> { } // bewusst nie angewendet
                }
            }
        }
        return a;
    }
}
