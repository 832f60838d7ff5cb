/*
 * Maps note names to integers through a static table filled once when the class loads and read
 * only through noteNumber. Numbers rise by one per semitone and twelve per octave, from c0 at 12
 * to c9 at 120. Key looks up just a letter and an octave digit here, subtracts the c4 value of 60
 * to get its offset, and applies flats and sharps itself, so the '#' entries are not reached from
 * Key.
 */
package com.valmetro.soundparty.notes;

import java.util.HashMap;
import java.util.Map;

/**
 * Key strings contain the name of a note known to this class.
 * <p>
 * Note names are a lowercase letter, an optional '#' and an octave number,
 * looked up in a simple hash map.
 */
public class NoteNames {

    /**
     * Show notes not found as system.out
     */
    public static boolean debug = false;

    /**
     * This is the map of note name strings to numbers.
     */
    private static final Map<String, Integer> noteNumbers = new HashMap<String, Integer>();

    static {
        // Each octave adds twelve entries in the order c, c#, d, d#, e, f, f#, g, g#, a, a#, b, so
        // a name's number is 12 times (octave + 1) plus its semitone position; for example a4 is
        // 12 * 5 + 9 = 69.
        noteNumbers.put("c0", 12);
        noteNumbers.put("c#0", 13);
        noteNumbers.put("d0", 14);
        noteNumbers.put("d#0", 15);
        noteNumbers.put("e0", 16);
        noteNumbers.put("f0", 17);
        noteNumbers.put("f#0", 18);
        noteNumbers.put("g0", 19);
        noteNumbers.put("g#0", 20);
        noteNumbers.put("a0", 21);
        noteNumbers.put("a#0", 22);
        noteNumbers.put("b0", 23);
        noteNumbers.put("c1", 24);
        noteNumbers.put("c#1", 25);
        noteNumbers.put("d1", 26);
        noteNumbers.put("d#1", 27);
        noteNumbers.put("e1", 28);
        noteNumbers.put("f1", 29);
        noteNumbers.put("f#1", 30);
        noteNumbers.put("g1", 31);
        noteNumbers.put("g#1", 32);
        noteNumbers.put("a1", 33);
        noteNumbers.put("a#1", 34);
        noteNumbers.put("b1", 35);
        noteNumbers.put("c2", 36);
        noteNumbers.put("c#2", 37);
        noteNumbers.put("d2", 38);
        noteNumbers.put("d#2", 39);
        noteNumbers.put("e2", 40);
        noteNumbers.put("f2", 41);
        noteNumbers.put("f#2", 42);
        noteNumbers.put("g2", 43);
        noteNumbers.put("g#2", 44);
        noteNumbers.put("a2", 45);
        noteNumbers.put("a#2", 46);
        noteNumbers.put("b2", 47);
        noteNumbers.put("c3", 48);
        noteNumbers.put("c#3", 49);
        noteNumbers.put("d3", 50);
        noteNumbers.put("d#3", 51);
        noteNumbers.put("e3", 52);
        noteNumbers.put("f3", 53);
        noteNumbers.put("f#3", 54);
        noteNumbers.put("g3", 55);
        noteNumbers.put("g#3", 56);
        noteNumbers.put("a3", 57);
        noteNumbers.put("a#3", 58);
        noteNumbers.put("b3", 59);
        // c4 is 60, the value Key subtracts, so a plain "c4" Key returns toPitch inputs unchanged.
        noteNumbers.put("c4", 60);
        noteNumbers.put("c#4", 61);
        noteNumbers.put("d4", 62);
        noteNumbers.put("d#4", 63);
        noteNumbers.put("e4", 64);
        noteNumbers.put("f4", 65);
        noteNumbers.put("f#4", 66);
        noteNumbers.put("g4", 67);
        noteNumbers.put("g#4", 68);
        noteNumbers.put("a4", 69);
        noteNumbers.put("a#4", 70);
        noteNumbers.put("b4", 71);
        noteNumbers.put("c5", 72);
        noteNumbers.put("c#5", 73);
        noteNumbers.put("d5", 74);
        noteNumbers.put("d#5", 75);
        noteNumbers.put("e5", 76);
        noteNumbers.put("f5", 77);
        noteNumbers.put("f#5", 78);
        noteNumbers.put("g5", 79);
        noteNumbers.put("g#5", 80);
        noteNumbers.put("a5", 81);
        noteNumbers.put("a#5", 82);
        noteNumbers.put("b5", 83);
        noteNumbers.put("c6", 84);
        noteNumbers.put("c#6", 85);
        noteNumbers.put("d6", 86);
        noteNumbers.put("d#6", 87);
        noteNumbers.put("e6", 88);
        noteNumbers.put("f6", 89);
        noteNumbers.put("f#6", 90);
        noteNumbers.put("g6", 91);
        noteNumbers.put("g#6", 92);
        noteNumbers.put("a6", 93);
        noteNumbers.put("a#6", 94);
        noteNumbers.put("b6", 95);
        noteNumbers.put("c7", 96);
        noteNumbers.put("c#7", 97);
        noteNumbers.put("d7", 98);
        noteNumbers.put("d#7", 99);
        noteNumbers.put("e7", 100);
        noteNumbers.put("f7", 101);
        noteNumbers.put("f#7", 102);
        noteNumbers.put("g7", 103);
        noteNumbers.put("g#7", 104);
        noteNumbers.put("a7", 105);
        noteNumbers.put("a#7", 106);
        noteNumbers.put("b7", 107);
        noteNumbers.put("c8", 108);
        noteNumbers.put("c#8", 109);
        noteNumbers.put("d8", 110);
        noteNumbers.put("d#8", 111);
        noteNumbers.put("e8", 112);
        noteNumbers.put("f8", 113);
        noteNumbers.put("f#8", 114);
        noteNumbers.put("g8", 115);
        noteNumbers.put("g#8", 116);
        noteNumbers.put("a8", 117);
        noteNumbers.put("a#8", 118);
        noteNumbers.put("b8", 119);
        // The table ends here: c9 is the only octave-9 name, so "d9" and every higher name are
        // unknown, and Key cannot reach octaves above 9 because it reads one digit.
        noteNumbers.put("c9", 120);
    }

    /**
     * Looks up the number of a note name.
     *
     * @param key Note name.
     * @return number, or -1 if the name is unknown.
     */
    public static int noteNumber(String key) {
        // Lookups are exact and case-sensitive: "C4", "cs4" or "c4 " all miss and return -1, which
        // Key turns into an IllegalArgumentException.
        Integer number = noteNumbers.get(key);
        if (number != null) {
            return number;
        }
        // With debug set, each miss is also printed to standard output; the return value is the
        // same either way.
        if (debug) {
            System.out.println("Unknown note name \"" + key + "\".");
        }
        return -1;
    }
}
