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

    public int getNumber() {
        return number;
    }
}
