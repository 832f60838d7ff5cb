package com.valmetro.soundparty.undo;

/**
 * Abstract edit class that implements recording of an "undo event".
 * Edit implementations should override apply method.
 */
public abstract class Edit<T extends UndoTarget> implements Undoable {

    private final T target;

    protected abstract void apply(T target);

    protected Edit(T target) {
        this.target = target;
    }

    /**
     * Execute the edit
     */
    public void execute() {
        // Recording is on only while apply runs, then off before the edit itself is recorded.
        target.setRecording(true);
        apply(target);
        target.setRecording(false);
        // The edit is recorded after apply, so an exception thrown by apply leaves it unrecorded
        // and recording still on.
        target.record(this);

    }
}
