package com.valmetro.soundparty.undo;

/**
 * An edit that can be recorded by an UndoTarget and kept by an UndoManager.
 */
public interface Undoable {
}
