/*
 * Exercises the meta shop in the shared test game. Dev opens the shop from the lobby browser and
 * buys or selects through its buttons, or sends META_BUY packets directly for buttons the screen
 * greys out. Tests set profile fields directly through MetaProfiles, then check the profile, the
 * screen text, the HUD and the saved file. cleanUp wipes perks, cosmetics and selections and
 * saves, so later runs start from an unbought profile.
 */
package de.peldedor.command.meta;

import static launcher.TestGame.screen;
import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.lobby.LobbyNet;
import de.peldedor.command.lobby.client.MetaShopScreen;
import de.peldedor.command.td.TdRules;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import launcher.Launcher;
import launcher.TestGame;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The meta shop jobs as the launcher does them: Dev through the shop screen and its packets. */
class MetaShopJobsTest {
    static Launcher l;

    @BeforeAll
    static void setUp() {
        l = TestGame.get();
    }

    @AfterAll
    static void cleanUp() {
        MetaProfile p = MetaProfiles.get(l.player);
        p.perks.clear();
        p.cosmetics.clear();
        p.selected.clear();
        MetaProfiles.save(l.player);
        l.run("close");
        l.run("gamemode creative");
    }

    static MetaProfile dev() { return MetaProfiles.get(l.player); }

    static void openShop(int tab) {
        l.run("/command lobby");
        l.tick(2);
        // Browser button 3 opens the shop and the tab argument clicks a tab button. In these tests
        // tab 0 holds Nest Egg and tab 2 the Defender title.
        l.run("click 3");
        l.run("click " + tab);
        l.tick(2);
        assertInstanceOf(MetaShopScreen.class, l.mc.f_91080_);
    }

    @Test
    void buyTheNextRankSavesTheProfileUnderTheWorld() {
        dev().perks.remove("td_start_gold");
        dev().coins = 100;
        openShop(0);
        // With the rank removed first, one purchase takes 30 of 100 coins and the screen shows 1
        // of 5 ranks.
        l.run("click 3"); // Nest Egg, 30
        l.tick(2);
        assertEquals(1, dev().perk("td_start_gold"));
        assertEquals(70, dev().coins);
        assertTrue(screen().contains("Nest Egg  1/5"), screen());
        // The profile is saved as the player's UUID plus .json under the world's rkdcommand/meta
        // folder. A new MetaStore on that folder reads back the same rank and coins.
        Path dir = l.server.m_129843_(LevelResource.f_78182_).resolve("rkdcommand").resolve("meta");
        assertTrue(Files.exists(dir.resolve(l.player.m_20148_() + ".json")));
        MetaProfile read = new MetaStore(dir).get(l.player.m_20148_(), "");
        assertEquals(1, read.perk("td_start_gold"));
        assertEquals(70, read.coins);
    }

    @Test
    void aPartlyWrittenProfileIsSetAsideAndNotOverwritten() throws Exception {
        Path dir = Files.createTempDirectory("meta");
        UUID id = UUID.randomUUID();
        String torn = "{\"coins\": 500, \"xp\": 12";
        Files.writeString(dir.resolve(id + ".json"), torn);
        MetaStore store = new MetaStore(dir);
        // The truncated JSON makes the store fall back to a fresh profile with 0 coins. Saving
        // then keeps the broken text unchanged in a file named with ".json.corrupt-" after the
        // UUID instead of writing over it.
        assertEquals(0, store.get(id, "Bob").coins);
        store.save(id);
        try (var files = Files.list(dir)) {
            Path aside = files.filter(f -> f.getFileName().toString().startsWith(id + ".json.corrupt-"))
                    .findFirst().orElseThrow();
            assertEquals(torn, Files.readString(aside));
        }
    }

    @Test
    void buyMistakesAreRefusedWithTheirReason() {
        dev().xp = 0;
        dev().coins = 10;
        // the shop greys these buttons; their packets as the client would send them:
        LobbyNet.toServer(LobbyNet.Kind.META_BUY, 0, "td_lives", "");
        TestGame.until(s -> s.equals("[actionbar Dev] Not enough coins."), 2);
        dev().coins = 1000;
        LobbyNet.toServer(LobbyNet.Kind.META_BUY, 0, "title_warlord", "");
        TestGame.until(s -> s.equals("[actionbar Dev] Your level is too low."), 2);
        dev().xp = 300; // level 3
        LobbyNet.toServer(LobbyNet.Kind.META_BUY, 0, "td_relic_choices", "");
        TestGame.until(s -> s.equals("[actionbar Dev] Another perk is needed first."), 2);
        assertEquals(1000, dev().coins);
    }

    @Test
    void selectAndClearACosmetic() {
        dev().coins = 30;
        openShop(2);
        // 30 coins buy the Defender title, which is worn at once. The next click takes it off and
        // a third wears it again.
        l.run("click 3"); // Defender: bought and worn
        l.tick(2);
        assertEquals("title_defender", dev().selected.get("title"));
        assertTrue(screen().contains("Selected ✔"), screen());
        l.run("click 3");
        l.tick(2);
        assertNull(dev().selected.get("title"));
        l.run("click 3");
        l.tick(2);
        assertEquals("title_defender", dev().selected.get("title"));
    }

    @Test
    void perksAreAppliedWhenATdGameStarts() {
        // One rank each of start gold and lives is set directly. Dev then creates a TD Solo room
        // and starts it with button 15.
        dev().perks.put("td_start_gold", 1);
        dev().perks.put("td_lives", 1);
        l.run("/command lobby");
        l.tick(2);
        l.run("click 0");
        l.run("click 9"); // TD Solo
        l.run("click 14");
        l.tick(2);
        TestGame.until(s -> s.startsWith("[chat Dev] Welcome to Command TD"), 2000, "click 15");
        l.tick(2);
        TdRules r = TdRules.preset(TdRules.Difficulty.NORMAL);
        r.players = 1;
        String hud = String.join("\n", l.mc.describeHud());
        // The HUD must show the NORMAL preset's start gold for one player times 1.05, and lives
        // plus 5.
        assertTrue(hud.contains("◆ " + Math.round(r.startGoldPerAccount() * 1.05)), hud);
        assertTrue(hud.contains("♥ " + (r.lives + 5) + "/"), hud);
        // The game is stopped and Dev leaves the room, so nothing is left running or seated
        // afterwards.
        l.run("/command td stop");
        l.tick(2);
        l.run("close");
        l.run("/command lobby");
        l.tick(2);
        TestGame.click("Leave");
        l.tick(2);
    }
}
