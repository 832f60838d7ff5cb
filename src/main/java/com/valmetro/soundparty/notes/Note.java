package com.valmetro.soundparty.notes;

/**
 * Base implementation of the NoteListener
 */
public abstract class Note implements NoteListener {

    /**
     * The MIDI channel; NO_OP uses -1.
     */
    private final int channel;

    protected Note(int channel) {
        this.channel = channel;
    }

    @Override
    public void onPress(int note) {
        onPress(note, 127);
    }

    @Override
    public void onRelease(int note) {
        onRelease(note, 127);
    }

    public int getChannel() {
        return channel;
    }
}
