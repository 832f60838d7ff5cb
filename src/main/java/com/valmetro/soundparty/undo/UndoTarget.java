package com.valmetro.soundparty.undo;

/**
 * This is the mechanism used by an "undo enabled" document or similar object for
 * creating and storing "undo events".
 */
public interface UndoTarget {

    /**
     * Stores a finished edit; Edit.execute calls this after recording has been switched off.
     */
    public void record(Undoable undo);
    public void setRecording(boolean recording);
}
