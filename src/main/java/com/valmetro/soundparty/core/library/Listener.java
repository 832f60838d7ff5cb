/*
 * Receives Library's storage events: read errors by path during reload, read errors by name during
 * load, save and delete errors, and the lack of a "Default" library. NO_OP ignores all of them and
 * is Library's default until setListener is called.
 */
package com.valmetro.soundparty.core.library;

import com.valmetro.soundparty.library.store.SongStore;
import com.valmetro.soundparty.song.xml.XmlSongException;

import java.io.IOException;

public interface Listener {

	Listener NO_OP = new Listener() {
		
		@Override
		public void onStorageEmpty(SongStore storage) {}
		
		@Override
		public void onSelectIoError(String name, IOException ex) {}
		
		@Override
		public void onSaveIoError(String name, IOException ex) {}
		
		@Override
		public void onRemoveIoError(String name, IOException ex) {}
		
		@Override
		public void onLoadIoError(String path, IOException ex) {}
		
		@Override
		public void onLoadFormatError(String path, XmlSongException ex) {}
		
		@Override
		public void onSelectFormatError(String name, XmlSongException ex) {}
	};
	
	void onLoadFormatError(String path, XmlSongException ex);

	void onLoadIoError(String path, IOException ex);

	void onSelectFormatError(String name, XmlSongException ex);

	void onSelectIoError(String name, IOException ex);

	void onSaveIoError(String name, IOException ex);

	void onRemoveIoError(String name, IOException ex);

	void onStorageEmpty(SongStore storage);
}
