/*
 * Tests how MetaPerks.applyFor turns a lobby's profiles into one Applied result for a mode.
 * Gameplay perks of that mode become effects averaged over all players. Pool perks are collected
 * as a set, and cosmetics add nothing. Fair play drops the effects but keeps the pools.
 */
package de.peldedor.command.meta;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MetaPerksTest {

    /**
     * Reads the arguments as alternating perk id and rank; an odd count would fail on the missing
     * rank.
     */
    private static MetaProfile with(String... perkRanks) {
        MetaProfile p = new MetaProfile();
        for (int i = 0; i < perkRanks.length; i += 2) p.perks.put(perkRanks[i], Integer.parseInt(perkRanks[i + 1]));
        return p;
    }

    /**
     * Four players: start gold at ranks 2 and 0, lives at rank 3 together with an arcane pool and
     * a cosmetic, and one empty profile.
     */
    private final List<MetaProfile> lobby = List.of(
        with("td_start_gold", "2", "title_defender", "1"),
        with("td_lives", "3", "td_pool_arcane", "1", "td_victory_fireworks", "1"),
        with(), with("td_start_gold", "0"));

    @Test
    void gameplayBonusesAreTheLobbyMeanAndPoolsAreSharedByOneOwner() {
        MetaPerks.Applied a = MetaPerks.applyFor("td", lobby, false);
        assertFalse(a.fair);
        // The totals 0.1 and 15 are divided by the four players, giving 0.025 and 3.75, and getInt
        // rounds 3.75 to 4.
        assertEquals(0.025, a.get("start_gold"), 1e-9);
        assertEquals(3.75, a.get("lives"), 1e-9);
        assertEquals(4, a.getInt("lives"));
        assertEquals(Set.of("start_gold", "lives"), a.effects.keySet(), "cosmetics and pools add no effects");
        assertEquals(Set.of("arcane"), a.pools);
    }

    @Test
    void fairPlaySuppressesGameplayButKeepsPools() {
        MetaPerks.Applied a = MetaPerks.applyFor("td", lobby, true);
        assertTrue(a.fair);
        assertTrue(a.effects.isEmpty());
        assertEquals(0.0, a.get("lives"));
        assertEquals(Set.of("arcane"), a.pools);
    }

    @Test
    void perksOfOtherModesAndEmptyLobbiesApplyNothing() {
        MetaPerks.Applied other = MetaPerks.applyFor("battle", lobby, false);
        assertTrue(other.effects.isEmpty());
        assertTrue(other.pools.isEmpty());
        MetaPerks.Applied none = MetaPerks.applyFor("td", List.of(), false);
        assertTrue(none.effects.isEmpty());
        assertTrue(none.pools.isEmpty());
    }
}
