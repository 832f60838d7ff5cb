/*
 * Plays one voice through a NoteListener: a NoteSet table gives, per tick, one cell per row, and
 * applyNotes turns the cells into note releases and presses. The sounding array remembers the
 * pitch each row currently holds, so a later cell can release it; slotNotes is the scratch column
 * filled each tick. Instrument, mute and enabled settings gate playback, and turning sound off
 * releases everything held. setNotes resizes both arrays to the new row count. Most methods lock
 * the instance, so settings may change from another thread between ticks.
 */
package com.valmetro.soundparty.model;

import com.valmetro.soundparty.codec.Key;
import com.valmetro.soundparty.notes.NoteListener;

import java.util.ArrayList;
import java.util.List;

public class NotePlayer {
    /**
     * The selectable levels 0 to 10; with SCALE at 1.0, setVolume turns the top level 10 into 120.
     */
    public static final Integer[] VOLUMES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    /**
     * Static, so one factor applies to the volume of every player.
     */
    private static double SCALE = 1.0D;
    private final NoteListener midi;
    private int channel;
    private Instrument instrument;
    private NoteSet notes;
    private int volume;
    private Transpose pitch;
    private boolean enabled;
    private boolean muted;
    /**
     * Pitch held by each row after key mapping; 0 or -1 means silent, because only values above 0
     * are ever released.
     */
    private int[] sounding;
    private int[] slotNotes;
    /**
     * Filled per tick, so that every release is sent before any press.
     */
    private final List<Integer> notesOff;
    private final List<Integer> notesOn;

    public NotePlayer(final NoteListener midi) {
        this.midi = midi;
        this.channel = -1;
        this.instrument = Instrument.None;
        this.notes = NoteSet.NONE;
        this.volume = 0;
        this.pitch = Transpose.Normal;
        this.enabled = true;
        this.muted = false;
        this.sounding = new int[notes.rowCount()];
        this.slotNotes = new int[notes.rowCount()];
        this.notesOff = new ArrayList<>(10);
        this.notesOn = new ArrayList<>(10);
        // Sends the starting volume of 0 to the listener, so a new player starts silent.
        setVolume(volume);
    }

    /**
     * Releases use velocity 127, and every row is reset to -1 whether or not it held a note.
     */
    private synchronized void releaseAll() {
        for (int ui = 0; ui < sounding.length; ui++) {
            if (sounding[ui] > 0)
                midi.onRelease(sounding[ui], 127);
            sounding[ui] = -1;
        }
    }

    private synchronized boolean canPlay() {
        return enabled && !muted && (instrument != Instrument.None);
    }

    public void setChannel(final int chan) {
        this.channel = chan;
    }

    /**
     * Cell values follow NoteTable: -1 ('*') stops the row's note, 0 ('-' or blank) leaves it
     * sounding, and a positive value starts a new note.
     */
    public synchronized void applyNotes(final int tick, final Key key) {
        if (canPlay()) {
            notesOff.clear();
            notesOn.clear();
            notes.fill(tick, slotNotes);
            for (int vi = 0; vi < slotNotes.length; vi++) {
                if (slotNotes[vi] == -1) {
                    if (sounding[vi] > 0) {
                        notesOff.add(sounding[vi]);
                        sounding[vi] = -1;
                    }
                } else if (slotNotes[vi] != 0 && slotNotes[vi] > 0) {
                    slotNotes[vi] = pitch.transpose(slotNotes[vi]);
                    if (sounding[vi] > 0) {
                        notesOff.add(sounding[vi]);
                    }
                    sounding[vi] = key.toPitch(slotNotes[vi]);
                    notesOn.add(sounding[vi]);
                }
            }
            // Releases go out before presses, so a row that strikes the same pitch again sends off
            // and then on rather than on and then off.
            for (int note : notesOff) {
                midi.onRelease(note, 63);
            }
            for (int note : notesOn) {
                midi.onPress(note, 63);
            }
        }
    }

    /**
     * Releases first, because replacing the arrays would lose the pitches still held; the copy
     * constructor re-parses the set's text into a new table.
     */
    public synchronized void setNotes(final NoteSet s) {
        releaseAll();
        this.notes = new NoteSet(s);
        this.sounding = new int[s.rowCount()];
        this.slotNotes = new int[s.rowCount()];
    }

    public synchronized void setPitch(final Transpose pitch) {
        this.pitch = pitch;
    }

    /**
     * Choosing None silences held notes and sends no program; any other choice sends its program,
     * e.g. Piano sends 0.
     */
    public synchronized void setInstrument(final Instrument instrument) {
        this.instrument = instrument;
        if (instrument == Instrument.None)
            releaseAll();
        else
            midi.setProgram(instrument.getProgram());
    }

    /**
     * Disabling stops held notes at once, not at the next tick.
     */
    public synchronized void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (!enabled)
            releaseAll();
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * The value passed to the listener is volume × 12 × SCALE; with SCALE at 1.0, volume 5 gives 60.
     */
    public void setVolume(final int volume) {
        synchronized (this) {
            this.volume = volume;
            double rel = volume * 12;
            final int midiVolume = (int) (rel * SCALE);
            midi.setVolume(midiVolume);
        }
    }

    public synchronized void setMuted(final boolean mute) {
        this.muted = mute;
        if (mute)
            releaseAll();
    }

    /**
     * NoteSet equality compares names only, so any set named "None" counts as having no sound.
     */
    public synchronized boolean hasSound() {
        return !NoteSet.NONE.equals(notes);
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized Instrument getInstrument() {
        return instrument;
    }

    public synchronized NoteSet getNotes() {
        return notes;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized Transpose getPitch() {
        return pitch;
    }

    public synchronized void stop() {
        releaseAll();
    }
}
