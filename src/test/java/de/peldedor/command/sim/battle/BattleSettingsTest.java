/*
 * Checks BattleSettings.parse, which reads space-separated options. Battle keys and mode aliases
 * are matched regardless of case, and numbers are clamped into their ranges. Every other token is
 * forwarded into mapSpec, which gets size and teams defaults when those are not given. The tests
 * also cover the per-mode defaults reported by effectiveScore and effectiveMinutes, and check that
 * encode produces a string that parses back to the same settings.
 */
package de.peldedor.command.sim.battle;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.command.sim.battle.BattleSettings.Mode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class BattleSettingsTest {

    @Test
    void optionsAreParsedClampedAndTheRestGoesToTheMap() {
        BattleSettings s = BattleSettings.parse(
            "MODE=CQ score=400 time=15min respawn=500s rts=off ore=-20 units=250 seed=7 terrain=city");
        assertEquals(Mode.CONQUEST, s.mode);
        assertEquals(400, s.score);
        assertEquals(15, s.timeMinutes);
        assertEquals(120, s.respawnSeconds);
        assertFalse(s.rts);
        assertEquals(0, s.startOre);
        assertEquals(100, s.unitCap);
        // The default size=384 goes first, the forwarded map tokens keep their order, and teams=2
        // is appended last.
        assertEquals("size=384 seed=7 terrain=city teams=2", s.mapSpec);
    }

    @Test
    void explicitSizeAndTeamsAreForwardedWithoutDefaults() {
        // A bare number counts as the map size, so no size=384 is added, and an explicit teams
        // value replaces the default.
        assertEquals("256 teams=4", BattleSettings.parse("256 teams=4").mapSpec);
        assertEquals("size=512 teams=2", BattleSettings.parse("  size=512 ").mapSpec);
        // Whitespace-only input still produces the default map spec.
        assertEquals("size=384 teams=2", BattleSettings.parse("   ").mapSpec);
        assertEquals(10, BattleSettings.parse("time=10m").timeMinutes);
        // "1" is read as true for a boolean option.
        assertTrue(BattleSettings.parse("rts=1").rts);
    }

    @ParameterizedTest
    @ValueSource(strings = {"mode=capture", "score=lots"})
    void badValuesAreRejected(String spec) {
        assertThrows(IllegalArgumentException.class, () -> BattleSettings.parse(spec));
    }

    @Test
    void modeDefaultsApplyUnlessAValueIsGivenIncludingZero() {
        BattleSettings tdm = BattleSettings.parse("");
        assertEquals(Mode.TDM, tdm.mode);
        // TDM defaults to 25 points and 10 minutes, the conquest alias "eroberung" to 300 points,
        // and BASES to no score limit (0) with 25 minutes.
        assertEquals(25, tdm.effectiveScore());
        assertEquals(10, tdm.effectiveMinutes());
        assertEquals(300, BattleSettings.parse("mode=eroberung").effectiveScore());
        BattleSettings bases = BattleSettings.parse("mode=HQ");
        assertEquals(0, bases.effectiveScore());
        assertEquals(25, bases.effectiveMinutes());
        BattleSettings zero = BattleSettings.parse("mode=tdm score=0 time=0");
        // An explicit 0 overrides the mode defaults, so the parser must tell a given 0 apart from
        // an unset value.
        assertEquals(0, zero.effectiveScore());
        assertEquals(0, zero.effectiveMinutes());
    }

    @Test
    void encodedSettingsParseBackToTheSameSettings() {
        BattleSettings s = BattleSettings.parse("mode=bases respawn=9 rts=false ore=50 units=7 320 teams=3 seed=5");
        String enc = s.encode();
        BattleSettings back = BattleSettings.parse(enc);
        // Encoding the reparsed settings reproduces the same string, so encode and parse
        // round-trip.
        assertEquals(enc, back.encode());
        assertEquals(Mode.BASES, back.mode);
        assertEquals(9, back.respawnSeconds);
        assertFalse(back.rts);
        assertEquals(s.mapSpec, back.mapSpec);
    }
}
