/*
 * Collects the error messages that library loading reports through its listener callbacks, so a
 * screen can show them later. Failures from selecting one song go into a map keyed by song name,
 * where a newer error for the same name replaces the older one. Load, save, remove and
 * empty-storage failures are appended to one text, separated by a blank line. The take methods
 * hand a message over and clear it, so each message is handed out once.
 */
package com.valmetro.soundparty.android.shared.errors;

import com.valmetro.soundparty.core.library.Listener;
import com.valmetro.soundparty.library.store.SongStore;
import com.valmetro.soundparty.song.xml.XmlSongException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the errors that the library reports while loading: one message per song, and the
 * library-wide ones joined, until they are taken.
 */
public class LoadErrorReporter implements Listener {

    /**
     * Maps a song name to its latest message; takeSongError removes the entry, and returns null
     * when there is none.
     */
    private final Map<String, String> songErrors = new HashMap<>();
    private final StringBuilder libraryErrors = new StringBuilder();

    private void addLibraryError(String message) {
        // The blank-line separator goes only between messages, so two errors A and B give "A\n\nB"
        // with nothing leading.
        if (libraryErrors.length() > 0) {
            libraryErrors.append("\n\n");
        }
        libraryErrors.append(message);
    }

    public boolean hasSongError(String name) {
        return songErrors.containsKey(name);
    }

    public String takeSongError(String name) {
        return songErrors.remove(name);
    }

    public boolean hasLibraryErrors() {
        return libraryErrors.length() > 0;
    }

    public String takeLibraryErrors() {
        String errors = libraryErrors.toString();
        libraryErrors.setLength(0);
        return errors;
    }

    @Override
    public void onLoadFormatError(String path, XmlSongException ex) {
        addLibraryError("Library \"" + path + "\": " + ex.getMessage());
    }

    @Override
    public void onLoadIoError(String path, IOException ex) {
        addLibraryError("Library \"" + path + "\": " + ex.getMessage());
    }

    @Override
    public void onSelectFormatError(String name, XmlSongException ex) {
        songErrors.put(name, "Song \"" + name + "\": " + ex.getMessage());
    }

    @Override
    public void onSelectIoError(String name, IOException ex) {
        songErrors.put(name, "Song \"" + name + "\": " + ex.getMessage());
    }

    @Override
    public void onSaveIoError(String name, IOException ex) {
        addLibraryError("Song \"" + name + "\" could not be saved: " + ex.getMessage());
    }

    @Override
    public void onRemoveIoError(String name, IOException ex) {
        addLibraryError("Song \"" + name + "\" could not be deleted: " + ex.getMessage());
    }

    @Override
    public void onStorageEmpty(SongStore storage) {
        addLibraryError("No library \"Default\" found.");
    }
}
