package com.valmetro.soundparty.notes;

/**
 * Base implementation of the NoteListener
 */
public abstract class Note implements NoteListener {

    /**
     * The note number; NO_OP uses -1.
     */
    private final int number;

    protected Note(int number) {
        this.number = number;
    }

    @Override
    public void onPress(int note) {
        onPress(note, 127);
    }

    @Override
    public void onRelease(int note) {
        onRelease(note, 127);
    }

    public int getNumber() {
        return number;
    }
}
