/*
 * Checks how Key maps a pitch written against C4 into a given key. Scale degrees (C, E, G) are
 * altered by the key's quality and suffix, every pitch is shifted by the key root's distance from
 * middle C, and other pitches are only shifted. Also checks that malformed key strings are
 * rejected and that KeyList parses a comma-separated list.
 */
package com.valmetro.soundparty.codec;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class KeyTest {

    @Test
    public void toPitchChangesTheScaleDegreesThenAddsTheOffset() {
        // pattern pitches C4, E4, G4 and D4 (not a scale degree)
        assertPitches("c4", 60, 64, 67, 62);
        // "cn4maj" gives the same four pitches as "c4", so a plain key behaves as major.
        assertPitches("cn4maj", 60, 64, 67, 62);
        // min lowers E, the third, by one (64 to 63); dim also lowers G to 66; aug raises G to 68.
        assertPitches("c4min", 60, 63, 67, 62);
        assertPitches("c4dim", 60, 63, 66, 62);
        assertPitches("c4aug", 60, 64, 68, 62);
        // -7 lowers the C degree: "c4maj-7" gives 59 and "c4min-7" or "c4-7" give 58, while D
        // stays 62.
        assertPitches("c4maj-7", 59, 64, 67, 62);
        assertPitches("c4min-7", 58, 63, 67, 62);
        assertPitches("c4-7", 58, 64, 67, 62);
        // offset from middle C, with flats and sharps
        assertPitches("d4", 62, 66, 69, 64);
        // "ef4min": the root is 3 above C, so C gives 63 and E gives 63 + 3 = 66.
        assertPitches("ef4min", 63, 66, 70, 65);
        // "fs3" is 54, 6 below middle C, so every pitch drops by 6: E gives 58.
        assertPitches("fs3", 54, 58, 61, 56);
        // degrees are recognised in every octave
        assertEquals(46, new Key("c4-7").toPitch(48));
        assertEquals(75, new Key("c4min").toPitch(76));
        assertEquals(80, new Key("c4aug").toPitch(79));
    }

    @Test
    public void rejectsInvalidKeyStrings() {
        // Each string is rejected: empty, no octave, unknown letter, upper case, unknown quality,
        // an inner space, or an unknown suffix.
        for (String bad : new String[] {"", "c", "h4", "C4", "c4major", "c4 min", "cs4-9"}) {
            try {
                new Key(bad);
                fail("accepted \"" + bad + "\"");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void keyListParsesCommaSeparatedKeys() {
        // Spaces around each entry are trimmed.
        KeyList keys = KeyList.parse(" c4, g4-7 ,a3min");
        assertEquals(3, keys.size());
        // "g4-7": C becomes 58, plus 7 for G, so 60 gives 65.
        assertEquals(65, keys.get(1).toPitch(60));
        // "a3min": E becomes 63, minus 3 for A3, so 64 gives 60.
        assertEquals(60, keys.get(2).toPitch(64));
        // A bad key or an empty entry makes parse return null instead of throwing.
        assertNull(KeyList.parse("c4,h4"));
        assertNull(KeyList.parse("c4,,e4"));
        // a blank line ends the list; what follows it is ignored
        assertEquals(1, KeyList.parse("c4,\n\nzz,e4").size());
    }

    private static void assertPitches(String key, int c, int e, int g, int d) {
        Key k = new Key(key);
        assertEquals(key + " C", c, k.toPitch(60));
        assertEquals(key + " E", e, k.toPitch(64));
        assertEquals(key + " G", g, k.toPitch(67));
        assertEquals(key + " D", d, k.toPitch(62));
    }
}
