/*
 * Mutable record of one voice's instrument, note set, volume and transpose, kept apart from the
 * NotePlayer that plays it. It can be captured from a player's getters or copied from another
 * setting, and set replaces all four values at once. The copies share the NoteSet reference and do
 * not duplicate the set.
 */
package com.valmetro.soundparty.model;

public class VoiceSetting {
    private static final Instrument DEFAULT_INSTRUMENT = Instrument.None;
    private static final NoteSet DEFAULT_NOTES = NoteSet.NONE;
    private static final Transpose DEFAULT_PITCH = Transpose.Normal;

    private Instrument instrument;
    private NoteSet notes;
    private int volume;
    private Transpose pitch;

    /**
     * Defaults to no instrument, the NONE note set, volume 5 (60 at the listener with SCALE 1.0)
     * and no transpose.
     */
    public VoiceSetting() {
        this(DEFAULT_INSTRUMENT, DEFAULT_NOTES, 5, DEFAULT_PITCH);
    }

    public VoiceSetting(final Instrument instrument, final NoteSet notes, final int volume, final Transpose pitch) {
        this.instrument = instrument;
        this.notes = notes;
        this.volume = volume;
        this.pitch = pitch;
    }

    /**
     * Takes the player's current values; getNotes returns the set the player plays, so this
     * setting refers to that same object.
     */
    public VoiceSetting(final NotePlayer np) {
        this(np.getInstrument(), np.getNotes(), np.getVolume(), np.getPitch());
    }

    public VoiceSetting(final VoiceSetting other) {
        this.instrument = other.getInstrument();
        this.notes = other.getNotes();
        this.volume = other.getVolume();
        this.pitch = other.getPitch();
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setVolume(final int volume) {
        this.volume = volume;
    }

    public void setNotes(final NoteSet notes) {
        this.notes = notes;
    }

    public void setPitch(final Transpose pitch) {
        this.pitch = pitch;
    }

    public void setInstrument(final Instrument instrument) {
        this.instrument = instrument;
    }

    public void set(final Instrument instrument, final NoteSet notes, final int volume, final Transpose pitch) {
        this.instrument = instrument;
        this.notes = notes;
        this.volume = volume;
        this.pitch = pitch;
    }

    public NoteSet getNotes() {
        return notes;
    }

    public int getVolume() {
        return volume;
    }

    public Transpose getPitch() {
        return pitch;
    }

    /**
     * The instrument appears under the key "sound".
     */
    @Override
    public String toString() {
        return "VoiceSetting{" +
                "sound=" + instrument +
                ", notes=" + notes +
                ", volume=" + volume +
                ", pitch=" + pitch +
                '}';
    }
}
