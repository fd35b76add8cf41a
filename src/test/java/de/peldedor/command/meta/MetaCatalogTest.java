/*
 * Checks the built-in catalog's buy and select rules on hand-made profiles. buy charges coins and
 * either raises a perk rank or grants and wears a cosmetic, and select changes a cosmetic slot.
 * Both return null on success or a reason such as max or not_owned.
 */
package de.peldedor.command.meta;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MetaCatalogTest {
    private final MetaCatalog cat = MetaCatalog.builtin();

    private static MetaProfile profile(long coins, long xp) {
        MetaProfile p = new MetaProfile();
        p.coins = coins;
        p.xp = xp;
        return p;
    }

    @Test
    void eachRankCostsItsOwnPriceUpToTheMaximum() {
        MetaProfile p = profile(400, 0);
        // From 400 coins, rank 1 costs 120 and rank 2 costs 200, leaving 80. At rank 2 buying is
        // refused as max and nothing is charged.
        assertNull(cat.buy(p, "td_free_rerolls"));
        assertEquals(280, p.coins);
        assertNull(cat.buy(p, "td_free_rerolls"));
        assertEquals(80, p.coins);
        assertEquals(2, p.perk("td_free_rerolls"));
        p.coins = 10_000;
        assertEquals("max", cat.buy(p, "td_free_rerolls"));
        assertEquals(10_000, p.coins);
        assertEquals(2, p.perk("td_free_rerolls"));
    }

    @Test
    void boughtCosmeticsAreOwnedAndWornAndOnlyOwnedOnesCanBeSelected() {
        MetaProfile p = profile(1000, 1000);
        assertEquals("not_owned", cat.select(p, "title", "title_defender"));
        assertNull(cat.buy(p, "title_defender"));
        assertEquals("title_defender", p.selected.get("title"));
        assertNull(cat.buy(p, "title_warlord"));
        assertEquals("title_warlord", p.selected.get("title"), "a new purchase takes over the slot");
        assertNull(cat.select(p, "title", "title_defender"));
        assertEquals("title_defender", p.selected.get("title"));
        // Selecting an owned cosmetic in a slot it does not belong to reports not_owned. An empty
        // id clears the slot while ownership remains.
        assertEquals("not_owned", cat.select(p, "victory", "title_defender"));
        assertNull(cat.select(p, "title", ""));
        assertFalse(p.selected.containsKey("title"));
        assertTrue(p.cosmetics.contains("title_warlord"));
    }
}
