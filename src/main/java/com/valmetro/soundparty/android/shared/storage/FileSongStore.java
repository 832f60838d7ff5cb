package com.valmetro.soundparty.android.shared.storage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valmetro.soundparty.codec.SoundLibrary;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.library.store.AbstractSongStore;
import com.valmetro.soundparty.library.store.xml.XmlWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * A song store that reads and writes song files to
 * an application specific subdirectory on the external
 * file system. The directory structure looks
 * like this:
 * <pre>
 * /Android/data/&lt;package-name&gt;
 * &nbsp;&nbsp; |-- files
 * &nbsp;&nbsp;&nbsp;&nbsp;       |-- songs
 *         |-- "songName".song
 *         |-- ...
 * </pre>
 * The .library files are read directly from the application's
 * files directory in internal memory.
 *
 */
public class FileSongStore extends AbstractSongStore {

	/**
	 * One serializer instance is shared by every store created in the process, since the field is
	 * static and XmlDocumentWriter keeps its serializer and encoding as state.
	 */
	private final static XmlWriter xmlWriter = new XmlDocumentWriter();
	private final File songsDirectory;
	private final Context context;
	
	/**
	 * Create a store that reads and stores files in the /songs
	 * subdirectory of the application-specific data directory
	 * on external storage.
	 * @param context the context used to access storage
	 * @throws IOException if the external storage cannot be accessed
	 */
	public FileSongStore(Context context) throws IOException {
		super(xmlWriter);
		this.context = context;
		// Returns null when external storage is not mounted or not available, so the constructor
		// fails instead of building a path under "null".
		final File externalDataDirectory = context.getExternalFilesDir(null);
		if(externalDataDirectory == null) {
			throw new IOException("Could not access external filesystem.");
		}
		final String appDataPath = externalDataDirectory.getAbsolutePath();
		// The directory is not created here; SampleSongInstaller creates it, and writes fail with
		// FileNotFoundException until it exists.
		songsDirectory = new File(appDataPath + File.separator + "songs");
	}
	
	/**
	 * Asks the media scanner to scan the file.
	 * @param file The file to register with the Android operating
	 * system so that it is scanned for changes.
	 */
	private void scanMediaFile(File file) {
		final Uri fileUri = Uri.fromFile(file);
		final Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanFileIntent.setData(fileUri);
		scanFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.sendBroadcast(scanFileIntent);
	}
	
	private String libraryFileName(String name) {
		return name + ".library";
	}
	
	private String songFilePath(String name) {
		return songsDirectory.getAbsolutePath() + File.separator + name + ".song";
	}
	
	/**
	 * Reads the contents of the song file and returns
	 * it as a Song object.
	 * @param name the name of the song file to read. If the file
	 * name does not match the song name, an exception is thrown.
	 */
	@Override
	public Pattern load(final String name, SoundLibrary... fallbackLibraries) throws IOException {
		final Pattern song = super.load(name, fallbackLibraries);
		// A song saved under a name other than its own would be written to a different file than
		// the one read, so a mismatch is rejected rather than returned.
		if(!song.getName().equals(name)) {
			throw new IOException("File name and song name mismatch. File \"" + name + ".song" + "\" contains song "
					+ "\"" + song.getName() + "\", but song \"" + song.getName() + "\" must be "
							+ "stored in a file named \"" + song.getName() + ".song" + "\".");
		}
		return song;
	}

	@Override
	protected InputStream openLibrary(String libraryName) throws FileNotFoundException {
		// Library archives are read from plain internal storage.
		return context.openFileInput(libraryFileName(libraryName));
	}

	@Override
	public Collection<String> listLibraries() {
		// Only names ending in ".library" are listed, so a "Default.library_FULL" copy installed
		// from assets is never reported here.
		return listNames(context.getFilesDir(), ".library");
	}

	/**
	 * Saves the song and asks the media scanner
	 * to scan its file.
	 * @throws IOException if a file access error occurred
	 */
	@Override
	public void save(Pattern song) throws IOException {
		// The file is written first so the scan broadcast refers to finished content.
		super.save(song);
		
		scanMediaFile(new File(songFilePath(song.getName())));
	}

	@Override
	protected InputStream openSong(String songName) throws FileNotFoundException {
		return new FileInputStream(songFilePath(songName));
	}

	@Override
	public Collection<String> listSongs() {
		return listNames(songsDirectory, ".song");
	}

	@Override
	protected OutputStream openOutput(String name) throws FileNotFoundException {
		return new FileOutputStream(songFilePath(name));
	}

	@Override
	public void delete(final String name) throws IOException {	
		final File file = new File(songFilePath(name));
		// A missing file is not an error, and no scan is requested for it.
		if(file.exists()) {
			if(!file.delete()) {
				throw new IOException("Cannot delete file \"" + file + "\".");
			}
			// The scan runs after deletion so the media index drops the removed file.
			scanMediaFile(file);
		}
	}
}
