/*
 * Keeps sound libraries and song patterns, each keyed by name in natural order, all read through
 * the current SongStore. reload lists every library and song. load reads a song's pattern on first
 * use and caches it. save and remove write through to storage. Storage errors go to the Listener
 * rather than being thrown.
 */
package com.valmetro.soundparty.core.library;

import com.valmetro.soundparty.core.NaturalComparator;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.codec.SoundLibrary;
import com.valmetro.soundparty.library.store.SongStore;
import com.valmetro.soundparty.song.xml.XmlSongException;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class Library {
	
	public static final Library INSTANCE = new Library();

	private final Map<String, SoundLibrary> entries;
	/**
	 * Maps a song name to its pattern; a null value means the song is listed but not yet loaded.
	 */
	private final TreeMap<String, Pattern> placeholders;
	private SongStore storage;
	private Listener listener;
	
	private SoundLibrary[] entryArray;
	private SoundLibrary current;
	
	public Library() {
		entries = new TreeMap<>(NaturalComparator.INSTANCE);
		placeholders = new TreeMap<>(NaturalComparator.INSTANCE);
		storage = SongStore.EMPTY;
		listener = Listener.NO_OP;
		entryArray = new SoundLibrary[0];
		current = SoundLibrary.EMPTY;
	}
	
	public SoundLibrary get(String name) {
		return entries.get(name);
	}
	
	public void reload() {
		entries.clear();
		placeholders.clear();
		Collection<String> paths = storage.listLibraries();
		Collection<String> names = storage.listSongs();
		for (String path : paths) {
			try {
				SoundLibrary library = storage.readHeader(path);
				// A header that fails to read is reported and skipped, so the other libraries
				// still load.
				entries.put(library.getName(), library);
			} catch (IOException ex) {
				listener.onLoadIoError(path, ex);
			} catch (XmlSongException ex) {
				listener.onLoadFormatError(path, ex);
			}
		}
		// A snapshot in natural name order, passed to storage.load for every song.
		entryArray = entries.values().toArray(new SoundLibrary[0]);
		current = entries.get("Default");
		// If there is no library named "Default", current falls back to SoundLibrary.EMPTY.
		if (current == null) {
			listener.onStorageEmpty(storage);
			current = SoundLibrary.EMPTY;
		}
		for (String name : names) {
			placeholders.put(name,  null);
		}
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void save(Pattern pattern) {
		try {
			storage.save(pattern);
		} catch (IOException ex) {
			listener.onSaveIoError(pattern.getName(), ex);
		}
		// The pattern is cached even if the save failed, so the in-memory copy stays current.
		placeholders.put(pattern.getName(), pattern);
	}
	
	public void setStorage(SongStore storage) {
		this.storage = storage;
	}

	public Collection<String> getNames() {
		return entries.keySet();
	}

	public void select(String name) {
		// An unknown name sets current to null.
		current = get(name);
	}

	public SoundLibrary getCurrent() {
		return current;
	}

	public Pattern load(String name) {
		Pattern pattern = placeholders.get(name);
		// This is also true for a name that was never listed, so any name is tried against
		// storage.
		if (pattern == null) {
			try {
				pattern = storage.load(name, entryArray);
			} catch (IOException ex) {
				listener.onSelectIoError(name, ex);
				// On failure Pattern.DEFAULT is returned and not cached, so the next load tries
				// storage again.
				return Pattern.DEFAULT;
			} catch (XmlSongException ex) {
				listener.onSelectFormatError(name, ex);
				return Pattern.DEFAULT;
			}
			placeholders.put(name, pattern);
		}
		return pattern;
	}
	
	public String previousName(String name) {
		String previous = placeholders.lowerKey(name);
		// Wraps around: the name before the first is the last. lastKey throws if there are no
		// songs.
		return previous == null ? placeholders.lastKey() : previous;
	}

	public Collection<String> getPlaceholderNames() {
		return placeholders.keySet();
	}

	public int size() {
		return placeholders.size();
	}
	
	public String nextName(String name) {
		String next = placeholders.higherKey(name);
		// Wraps around to the first name after the last.
		return next == null ? placeholders.firstKey() : next;
	}
	
	public Pattern remove(String name) {
		try {
			storage.delete(name);
		} catch (IOException ex) {
			listener.onRemoveIoError(name, ex);
		}
		// The cache entry is dropped even if the delete failed. The return is null for a song that
		// was never loaded.
		return placeholders.remove(name);
	}
}
