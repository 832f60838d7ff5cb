/*
 * Storage contract for named songs and libraries: list, load, save and delete songs, and read a
 * library through readHeader. EMPTY is a no-op implementation for when no real store exists.
 */
package com.valmetro.soundparty.library.store;

import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.codec.SoundLibrary;
import com.valmetro.soundparty.song.xml.XmlSongException;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public interface SongStore {
	Collection<String> listSongs();

	Collection<String> listLibraries();

	void delete(String name) throws IOException;

	Pattern load(String name, SoundLibrary... more) throws IOException, XmlSongException;

	void save(Pattern data) throws IOException;

	/**
	 * Returns the SoundLibrary stored under name; the XML-backed base class reads it from
	 * openLibrary.
	 */
	SoundLibrary readHeader(String name) throws IOException, XmlSongException;

	/**
	 * A do-nothing store: loads give Pattern.DEFAULT, lists are empty, and save and delete are
	 * ignored.
	 */
	public static SongStore EMPTY = new SongStore() {

		@Override
		public Pattern load(String item, SoundLibrary... more) {
			return Pattern.DEFAULT;
		}

		@Override
		public Collection<String> listSongs() {
			return Collections.emptySet();
		}

		@Override
		public void save(Pattern data) {
		}

		@Override
		public Collection<String> listLibraries() {
			return Collections.emptySet();
		}

		@Override
		public void delete(String name) {
		}

		@Override
		public SoundLibrary readHeader(String name) {
			return SoundLibrary.EMPTY;
		}

	};
}
