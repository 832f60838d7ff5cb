/*
 * Splits a comma-separated string into Key objects in order; parse is the entry point and turns
 * any bad entry into a null result instead of an exception.
 */
package com.valmetro.soundparty.codec;

import java.util.ArrayList;
import java.util.List;

/**
 * Class encapsulates list of sound keys that make up a chord, pattern, or measure.
 */
public class KeyList {

    public static boolean debug = false;

    private final String source;
    private final List<Key> keys;

    private KeyList(String keyList) {
        this.source = keyList;
        String[] keyStrings = keyList.split(",");
        this.keys = new ArrayList<Key>(keyStrings.length);
        for (int i = 0; i < keyStrings.length; i ++) {
            // The first piece beginning with two newlines ends the list, dropping it and every
            // later piece; this check runs before trimming.
            if (keyStrings[i].startsWith("\n\n")) {
                break;
            }
            String keyString = keyStrings[i].trim();
            Key key = new Key(keyString);
            keys.add(key);
        }
    }

    /**
     * One invalid piece fails the whole list, as does an empty string, whose single empty piece
     * cannot form a Key.
     */
    public static KeyList parse(String keyList) {
        try {
            return new KeyList(keyList);
        } catch (IllegalArgumentException e) {
            if (debug) {
                System.out.println("Invalid key list string \"" + keyList + "\".");
            }
            return null;
        }
    }

    public int size() {
        return keys.size();
    }

    public Key get(int i) {
        return keys.get(i);
    }
}
