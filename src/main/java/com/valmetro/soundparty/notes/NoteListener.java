package com.valmetro.soundparty.notes;

/**
 * Receives presses and releases of notes.
 *
 */
public interface NoteListener {

    /**
     * Shared listener that ignores every press and release.
     */
    public static final NoteListener NO_OP = new Note(-1) {
        @Override
        public void onPress(int note) { }
        @Override
        public void onPress(int note, int velocity) { }
        // Both release variants are empty, like the press variants, so NO_OP never reacts.
        @Override
        public void onRelease(int note) { }
        @Override
        public void onRelease(int note, int velocity) { }
        @Override
        public void setProgram(int program) { }
        @Override
        public void setVolume(int volume) { }
    };

    /**
     * Called when a note is pressed.
     *
     * @param note note
     */
    public void onPress(int note);

    /**
     * Called when a note is pressed.
     *
     * @param note note
     * @param velocity velocity
     */
    public void onPress(int note, int velocity);

    /**
     * Called when a note is released.
     *
     * @param note note
     */
    public void onRelease(int note);

    /**
     * Called when a note is released.
     *
     * @param note note
     */
    public void onRelease(int note, int velocity);

    /**
     * Called when the voice changes its instrument.
     *
     * @param program program number
     */
    public void setProgram(int program);

    /**
     * Called when the voice changes its volume.
     *
     * @param volume volume
     */
    public void setVolume(int volume);

}
