/*
 * Shared base for song stores that keep songs as XML, with subclasses supplying the streams
 * through openSong, openLibrary and openOutput. load and readHeader wrap a subclass stream and run
 * the single SongParser instance over it. They then take the song or library from that parser's
 * state. save writes through SongWriter and the XmlWriter given at construction.
 */
package com.valmetro.soundparty.library.store;

import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.codec.SoundLibrary;
import com.valmetro.soundparty.song.xml.SongParser;
import com.valmetro.soundparty.library.store.xml.SongWriter;
import com.valmetro.soundparty.library.store.xml.XmlWriteException;
import com.valmetro.soundparty.library.store.xml.XmlWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractSongStore implements SongStore {
	private final XmlWriter xmlWriter;
	private final SongParser reader;
	private final SongWriter writer;

	public AbstractSongStore(XmlWriter xmlWriter) throws IOException {
		this.xmlWriter = xmlWriter;
		this.reader = new SongParser();
		this.writer = new SongWriter();
	}

	/**
	 * Lists entry names ending in suffix with the suffix cut off; e.g. "song.xml" with ".xml"
	 * gives "song". A null listFiles result, as for a missing directory, gives an empty list.
	 */
	protected Collection<String> listNames(File dir, String suffix) {
		List<String> files = new ArrayList<>();
		File[] entries = dir.listFiles();
		if (entries != null) {
			for (File f : entries) {
				String name = f.getName();
				if (name.endsWith(suffix))
					files.add(name.substring(0, name.lastIndexOf(suffix)));
			}
		}
		return files;
	}

	@Override
	public Pattern load(String name, SoundLibrary... more) throws IOException {
		BufferedInputStream input = null;
		try {
			InputStream inputStream = openSong(name);
			input = new BufferedInputStream(inputStream);
			reader.parse(input, more);
			input.close();
		} catch (Throwable e) {
			if (input != null)
				try {
					input.close();
				} catch (IOException ignored) {
				}
			throw e;
		}
		Pattern data = reader.getSong();
		// A parse that yields no song is reported as an IOException instead of returning null.
		if (data == null)
			throw new IOException("No song could be loaded.");
		return data;
	}

	@Override
	public void save(Pattern data) throws IOException {
		String name = data.getName();
		// Any stored song with the same name is removed before the new one is written.
		delete(name);
		BufferedOutputStream output = null;
		try {
			OutputStream outputStream = openOutput(name);
			output = new BufferedOutputStream(outputStream);
			writer.write(data, xmlWriter, output);
			output.flush();
			// For file streams, this forces the flushed bytes to the storage device.
			if (outputStream instanceof FileOutputStream)
				((FileOutputStream) outputStream).getFD().sync();
		} catch (XmlWriteException e) {
			throw new IOException(e);
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (IOException e) {
				}

			try {
				xmlWriter.close();
			} catch (Exception e) {
			}
		}

	}

	protected abstract InputStream openSong(String item) throws FileNotFoundException;

	protected abstract InputStream openLibrary(String name) throws FileNotFoundException;

	@Override
	public SoundLibrary readHeader(String name) throws IOException {
		BufferedInputStream input = null;
		try {
			InputStream inputStream = openLibrary(name);
			input = new BufferedInputStream(inputStream);
			reader.parse(input);
			input.close();
		} catch (Throwable e) {
			if (input != null)
				try {
					input.close();
				} catch (IOException ignored) {
				}
			throw e;
		}

		return reader.getLibrary();
	}

	protected abstract OutputStream openOutput(String name) throws FileNotFoundException;
}
