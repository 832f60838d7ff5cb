package com.valmetro.soundparty.undo;

import java.util.LinkedList;

/**
 * Undo and redo stacks.
 * As new edits are added push(Undoable) puts them on the undo stack
 * and clears the redo stack.
 *
 */
public class UndoManager {

    /**
     * LinkedList.push adds at the head, so index 0 of each list is the most recent edit.
     */
    private final LinkedList<Undoable> undoStack;
    private final LinkedList<Undoable> redoStack;

    public UndoManager() {
        undoStack = new LinkedList<Undoable>();
        redoStack = new LinkedList<Undoable>();
    }
    
    /**
     * Any new edit discards the redo history, so a redo can never follow a fresh edit.
     */
    public void push(Undoable edit) {
        undoStack.push(edit);
        redoStack.clear();
    }

    @Override
    public String toString() {
        // Lists each stack from index 0, which is the most recent edit.
        StringBuilder builder = new StringBuilder();
        builder.append("Undo (size=" + undoStack.size() + "):\n");
        for (int i = 0; i < undoStack.size(); i ++) {
            builder.append("  " + i + "="+undoStack.get(i) + "\n");
        }
        builder.append("Redo (size=" + redoStack.size() + "):\n");
        for (int i = 0; i < redoStack.size(); i ++) {
            builder.append("  " + i + "="+redoStack.get(i) + "\n");
        }
        return builder.toString();
    }
}
