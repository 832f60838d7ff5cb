package com.valmetro.soundparty.library.store;

import com.valmetro.soundparty.core.codec.SongPattern;
import com.valmetro.soundparty.codec.SoundLibrary;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public interface SongStore {
	Collection<String> listSongs();

	Collection<String> listLibraries();

	void delete(String name) throws IOException;

	SongPattern load(String name, SoundLibrary... more) throws IOException;

	void save(SongPattern data) throws IOException;

	SoundLibrary readHeader(String name) throws IOException;

	/**
	 * A do-nothing store: loads give SongPattern.DEFAULT, lists are empty, and save and delete are
	 * ignored.
	 */
	public static SongStore EMPTY = new SongStore() {

		@Override
		public SongPattern load(String item, SoundLibrary... more) {
			return SongPattern.DEFAULT;
		}

		@Override
		public Collection<String> listSongs() {
			return Collections.emptySet();
		}

		@Override
		public void save(SongPattern data) {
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
