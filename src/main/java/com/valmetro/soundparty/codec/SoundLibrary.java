package com.valmetro.soundparty.codec;

import com.valmetro.soundparty.core.NaturalComparator;
import com.valmetro.soundparty.model.NoteSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A named set of sounds and chords, looked up by name or by code.
 */
public class SoundLibrary  {

    /**
     * Shared empty library with no sounds and no chords.
     */
    public final static SoundLibrary EMPTY = new SoundLibrary("NULL", "", "");

    /** Library key, used to bind sound pattern to sound library. */
    private final String name;

    /** The library's version, as its file gives it. */
    private final String version;

    /** Name of the chord a new pattern starts with. */
    private String defaultChordName;

    /** Sounds and chords, by name (naturally sorted) and by code. */
    private final Map<String, NoteSet> soundsByName;
    /**
     * The code maps use hashing, while the name maps are TreeMaps sorted by NaturalComparator.
     */
    private final Map<String, NoteSet> soundsByKey;
    private final Map<String, Chord> chordsByName;
    private final Map<String, Chord> chordsByKey;

    /**
     * Creates an empty library.
     */
    public SoundLibrary(String name, String version, String defaultChord) {
        this.name = name;
        this.version = version;
        this.defaultChordName = defaultChord;

        // Name maps are ordered so getSounds and getChords return naturally sorted lists.
        soundsByName = new TreeMap<>(NaturalComparator.INSTANCE);
        soundsByKey = new HashMap<>();
        chordsByName = new TreeMap<>(NaturalComparator.INSTANCE);
        chordsByKey = new HashMap<>();
    }

    public NoteSet findSoundByName(String name) {
        // NONE is never stored; it is matched before lookup.
        if (name.equals(NoteSet.NONE.getName())) {
            return NoteSet.NONE;
        }
        return soundsByName.get(name);
    }

    public String getName() {
        return name;
    }

    public void addChord(Chord chord) {
        // A chord with the same name or code replaces the earlier one in that map only, so the two
        // maps can then disagree.
        chordsByName.put(chord.getName(), chord);
        chordsByKey.put(chord.getCode(), chord);
    }

    public void addSound(NoteSet sound) {
        soundsByName.put(sound.getName(), sound);
        soundsByKey.put(sound.getCode(), sound);
    }

    public String getDefaultChordName() {
        return defaultChordName;
    }

    public NoteSet findSoundByKey(String key) {
        // The NONE sound is matched by its code, in the same way findSoundByName matches it by
        // name.
        if (key.equals(NoteSet.NONE.getCode())) {
            return NoteSet.NONE;
        }
        return soundsByKey.get(key);
    }

    public Chord findChordByName(String name) {
        return chordsByName.get(name);
    }

    public Collection<NoteSet> getSounds() {
        // Returns a view of the map in natural name order, not a copy.
        return soundsByName.values();
    }

    public Collection<Chord> getChords() {
        return chordsByName.values();
    }

    public Chord findChordByKey(String key) {
        return chordsByKey.get(key);
    }

    @Override
    public String toString() {
        return name;
    }
}
