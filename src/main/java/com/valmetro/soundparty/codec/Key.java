/*
 * Turns a key string into a semitone offset from c4 and at most one chord-quality flag, then uses
 * both in toPitch to bend any octave's C, E or G and shift the result by the offset. The string is
 * a note letter, an optional 'f' or 's', one octave digit and an optional quality suffix. parse
 * runs once from the constructor and is the only writer of the fields, so a Key never changes
 * afterwards; every parse failure surfaces as IllegalArgumentException.
 */
package com.valmetro.soundparty.codec;

import com.valmetro.soundparty.notes.NoteNames;

/**
 * This class encapsulates a note and scale. The separation of scale
 * and note into two fields allows the mapping of a key to a chord to be
 * accomplished via simple offset mapping.
 */
public class Key {

    private boolean minor = false;
    private boolean diminished = false;
    private boolean augmented = false;
    private boolean major7 = false;
    private boolean minor7 = false;
    private boolean dominant7 = false;
    private int offset = 0;

    public Key(String key) {
        parse(key);
    }

    /**
     * Parse key string.
     */
    private void parse(String key) {
        // Strings too short for the charAt calls, such as "" or "cf", land in the catch below; a
        // null key is not caught.
        try {
            // Insert 'n' (natural) when no accidental is given; 'f' is flat, 's' is sharp
            if (Character.isDigit(key.charAt(1))) {
                key = key.substring(0, 1) + "n" + key.substring(1);
            }
            // After padding, length 3 means no suffix, so "c4" becomes "cn4" and then "cn4maj".
            if (key.length() == 3) {
                key = key + "maj";
            }

            // Keeps only the letter and the single octave digit, so "cs3" looks up "c3"; a
            // two-digit octave such as "c10" leaves "0" as the suffix, which the switch rejects.
            String nn = "" + key.charAt(0) + key.charAt(2);
            int no = NoteNames.noteNumber(nn);
            if (no == -1) {
                throw new IllegalArgumentException("Invalid note name \"" + nn + "\".");
            }
            if (key.charAt(1) == 'f') {
                no--;
            } else if (key.charAt(1) == 's') {
                no++;
            }
            // Makes the offset relative to c4: "ef3min" gives 52, minus 1 for the flat, minus 60,
            // so -9.
            no -= 60;
            offset = no;

            String scale = key.substring(3);
            switch (scale) {
                case "maj":
                    break;
                case "min":
                    minor = true;
                    break;
                case "aug":
                    augmented = true;
                    break;
                case "dim":
                    diminished = true;
                    break;
                case "maj-7":
                    major7 = true;
                    break;
                case "min-7":
                    this.minor7 = true;
                    break;
                case "-7":
                    dominant7 = true;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid key string: " + key);
            }

        } catch (StringIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Invalid key string. Key strings must contain the note name and octave (e.g. \"c4\" or \"cs3\").");
        }
    }

    private boolean isC(int no) {
        switch (no) {
            case 0:
            case 12:
            case 24:
            case 36:
            case 48:
            case 60:
            case 72:
            case 84:
            case 96:
            case 108:
            case 120:
                return true;
            default:
                return false;
        }
    }

    private boolean isE(int no) {
        switch (no) {
            case 4:
            case 16:
            case 28:
            case 40:
            case 52:
            case 64:
            case 76:
            case 88:
            case 100:
            case 112:
            case 124:
                return true;
            default:
                return false;
        }
    }

    private boolean isG(int no) {
        switch (no) {
            case 7:
            case 19:
            case 31:
            case 43:
            case 55:
            case 67:
            case 79:
            case 91:
            case 103:
            case 115:
            case 127:
                return true;
            default:
                return false;
        }
    }

    /**
     * Transpose a given number using this key's scale and name.
     *
     * @param no Number to transpose.
     * @return Transposed number.
     */
    public int toPitch(int no) {
        // The three sets are disjoint and lie within 0 to 127, so at most one bend applies. With
        // "g4-7" (offset 7, dominant7), toPitch(60) lowers C to 58 and returns 65, while
        // toPitch(62) matches nothing and returns 69.
        if (isC(no)) {
            if (major7) {
                no--;
            } else if (minor7 || dominant7) {
                no -= 2;
            }
        } else if (isE(no)) {
            if (minor || diminished || minor7) {
                no = no - 1;
            }
        } else if (isG(no)) {
            if (diminished) {
                no--;
            } else if (augmented) {
                no++;
            }
        }
        return no + offset;
    }
}
