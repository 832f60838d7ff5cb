/*
 * Holds a named set of channel settings together with a chord, a tempo and the name of the sound
 * library it belongs to. The library and four-argument constructors both build nine fresh
 * VoiceSetting objects, while the copy constructor builds one from each channel of its template.
 * Channel getters and setters delegate by index to the VoiceSetting in that slot. Equality,
 * hashing and ordering all go by name alone.
 */
package com.valmetro.soundparty.codec;

import com.valmetro.soundparty.core.NaturalComparator;
import com.valmetro.soundparty.core.library.Named;
import com.valmetro.soundparty.metronome.Tempo;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NoteSet;
import com.valmetro.soundparty.model.Transpose;
import com.valmetro.soundparty.model.VoiceSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * A named pattern of channel settings with a chord and a tempo,
 * bound to a sound library by the library's name.
 */
public class Pattern implements Named {

    /** Default empty pattern. */
    public static final Pattern DEFAULT = new Pattern("", "Default", new Chord(), Tempo.Normal);

    /**
     * No method adds or removes channels after construction, so valid indices stay 0 to
     * getChannelCount() - 1; any other index makes the channel methods throw
     * IndexOutOfBoundsException.
     */
    private final List<VoiceSetting> channels;
    /**
     * Final, so a pattern and all its copies stay bound to one library name.
     */
    private final String libraryName;
    private String name;
    private Chord chord;
    private Tempo tempo;

    /**
     * Initial pattern for current library.
     *
     * @param lib New Pattern uses this library
     */
    public Pattern(SoundLibrary lib) {
        channels = new ArrayList<VoiceSetting>(9);
        for (int i = 0; i < 9; i ++) {
            channels.add(new VoiceSetting());
        }
        this.name = "";
        this.libraryName = lib.getName();
        // Left null when the library holds no chord under its default chord name, because
        // findChordByName is a plain map lookup.
        this.chord = lib.findChordByName(lib.getDefaultChordName());
        this.tempo = Tempo.Normal;
    }

    /**
     * Copies a pattern; channel settings are copied, the chord is shared.
     *
     * @param tmpl Template for new pattern
     */
    public Pattern(Pattern tmpl) {
        this.name = tmpl.name;
        this.channels = new ArrayList<VoiceSetting>(tmpl.getChannelCount());
        // Builds a new VoiceSetting from each template channel, so the copy keeps the template's
        // channel count and order.
        for (VoiceSetting v : tmpl.channels) {
            this.channels.add(new VoiceSetting(v));
        }
        this.libraryName = tmpl.libraryName;
        this.chord = tmpl.chord;
        this.tempo = tmpl.tempo;
    }

    public Pattern(String name, String library, Chord chord, Tempo tempo) {
        this.name = name;
        this.channels = new ArrayList<VoiceSetting>(9);
        for (int i = 0; i < 9; i ++) {
            this.channels.add(new VoiceSetting());
        }
        this.libraryName = library;
        this.chord = chord;
        this.tempo = tempo;
    }

    public int compareByName(Named other) {
        return NaturalComparator.INSTANCE.compareNatural(name, other.getName());
    }

    public VoiceSetting getChannel(int i) {
        return channels.get(i);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setChannelSound(int channel, NoteSet sound) {
        channels.get(channel).setNotes(sound);
    }

    public void setChannelType(int channel, Instrument type) {
        channels.get(channel).setInstrument(type);
    }

    /**
     * Passes all four settings to that channel's VoiceSetting.set in a single call.
     */
    public void setChannelStep(int channel, Instrument type, NoteSet sound, int value, Transpose step) {
        channels.get(channel).set(type, sound, value, step);
    }

    public void setChannelValue(int channel, int channelValue) {
        channels.get(channel).setVolume(channelValue);
    }

    public void setChord(Chord chord) {
        this.chord = chord;
    }

    public void setTempo(Tempo tempo) {
        this.tempo = tempo;
    }

    @Override
    public void setName(String name) {
        // Renaming changes equals and hashCode, so a pattern held in a hash-based set or used as a
        // map key must be removed before renaming and re-added after.
        this.name = name;
    }

    public Instrument getChannelType(int channel) {
        return channels.get(channel).getInstrument();
    }

    public String getLibraryName() {
        return libraryName;
    }

    public int getChannelCount() {
        return channels.size();
    }

    public NoteSet getChannelSound(int channel) {
        return channels.get(channel).getNotes();
    }

    public Chord getChord() {
        return chord;
    }

    public int getChannelValue(int channel) {
        return channels.get(channel).getVolume();
    }

    public Tempo getTempo() {
        return tempo;
    }

    public Transpose getChannelStep(int channel) {
        return channels.get(channel).getPitch();
    }

    @Override
    public int compareTo(Named o) {
        return compareByName(o);
    }

    @Override
    public boolean equals(Object lhs) {
        // Patterns with the same name are equal whatever their library, chord, tempo or channels,
        // which matches hashCode using the name alone.
        return lhs instanceof Pattern ? ((Pattern) lhs).getName().equals(getName()) : false;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
