package com.valmetro.soundparty.codec;

import com.valmetro.soundparty.core.library.Code;

/**
 * A Chord is a code pattern. The keys of the chord pattern are mapped to a stream of note pulses.
 * The sound output can be controlled by cycling through chord list.
 */
public class Chord extends Code {

    /**
     * Keys parsed from the key string; null if the string is invalid.
     */
    private KeyList keyList;

    public Chord() {
        // The default chord is the single key "c4", C major at middle C.
        this("", "c4");
    }

    public Chord(String name, String keys) {
        this(name, keys, "???");
    }

    public Chord(String name, String keys, String code) {
        super(name, keys, code);
        // keyList can be null when the keys are invalid, and then getKey and size throw
        // NullPointerException.
        keyList = KeyList.parse(keys);
    }

    /**
     * Returns the key at the given index
     *
     * @param i       Index
     * @return Key
     */
    public Key getKey(int i) {
        return keyList.get(i);
    }

    public int size() {
        return keyList.size();
    }

}
