package com.valmetro.soundparty.android.shared.storage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the bundled libraries and, once, the sample
 * songs from the application's assets to storage.
 *
 */
public class SampleSongInstaller {
	
	/**
	 * Copies the input stream to the output file.
	 * @param in the stream to read from
	 * @param out the stream to write to
	 * @throws IOException when a read or write error occurs
	 */
	private void copyStream(InputStream in, FileOutputStream out) throws IOException {
		BufferedInputStream bIn = null;
		BufferedOutputStream bOut = null;
		try {
			bIn = new BufferedInputStream(in);
			bOut = new BufferedOutputStream(out);
		    // The loop stops at -1 for end of stream; read never returns 0 for a non-empty buffer,
		    // so a 0 would also end the copy.
		    byte[] buffer = new byte[8192];
		    int len = 0;
		    while((len = bIn.read(buffer)) > 0){
		        bOut.write(buffer, 0, len);
		    }
		    bOut.flush();
		    // Forces the bytes to the device before the caller records the install as done.
		    out.getFD().sync();
		    // Closing here lets a close error propagate; the finally block only covers earlier
		    // failures, and a repeated close has no effect.
		    bIn.close();
		    bOut.close();
		} finally {
			if(bOut != null) {
				try {
					bOut.close();
				} catch(IOException e) {
					// nothing to be done
				}
			}
			if(bIn != null) {
				try {
					bIn.close();
				} catch(IOException e) {
					// nothing to be done
				}
			}
		}
	}
	
	private boolean isLibraryFile(String fileName) {
		// The exact-name checks let the "Default.library_FULL" asset, which has no ".library"
		// suffix, count as a library and stay out of the songs directory.
		if(fileName.equals("Default.library")) { return true; }
		if(fileName.equals("Default.library_FULL")) { return true; }
		if(fileName.endsWith(".library")) { return true; }
		return false;
	}
	
	/**
	 * Copies the library assets to internal storage.
	 */
	private void installLibraries(Context context) throws IOException {
		final AssetManager assets = context.getAssets();
		// Libraries are copied again on every install call, overwriting existing copies.
		for(String asset : assets.list("xml")) {
			if(isLibraryFile(asset)) {
				final InputStream in = context.getAssets().open("xml" + File.separator + asset);
				final FileOutputStream out = context.openFileOutput(asset, Context.MODE_PRIVATE); 
		        
				copyStream(in, out);
			}
		}
	}
	
	private void installSampleSongs(Context context) throws IOException {
		
		final File externalAppData = context.getExternalFilesDir(null);
		if(externalAppData == null) {
			throw new IOException("Could not access external filesystem.");
		}
		final String appDataPath = externalAppData.getAbsolutePath();
		final File songsDirectory = new File(appDataPath + File.separator + "songs");
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean installed = prefs.getBoolean("SAMPLE_SONGS_INSTALLED", false);
		if(!installed) {
			// mkdir also returns false when the directory already exists, so only a missing
			// directory is an error; mkdir does not create parent directories.
			if(!songsDirectory.mkdir()) {
				if(!songsDirectory.isDirectory()) {
					throw new IOException("Could not create directory \"" + songsDirectory + "\".");
				}
			}
			
			final AssetManager assets = context.getAssets();
			for(String asset : assets.list("xml")) {
				// Every non-library asset in "xml" is taken as a song and copied under its asset
				// name.
				if(!isLibraryFile(asset)) {
					// Read the song from the app bundle
					final InputStream in = context.getAssets().open("xml" + File.separator + asset);
					// Write it to the songs directory under
					// the same file name
					final String destPath = songsDirectory.getAbsolutePath() + File.separator + asset;
					final FileOutputStream out = new FileOutputStream(destPath);
					
					copyStream(in, out);
				}
			}
			// Remember that the sample songs are installed
			final SharedPreferences.Editor editor = prefs.edit();
			// The flag is set only after every copy succeeded, so a failure makes the next install
			// retry all songs; apply writes asynchronously.
			editor.putBoolean("SAMPLE_SONGS_INSTALLED", true).apply();
			// One scan request covers the whole directory instead of each copied file.
			final Uri fileUri = Uri.fromFile(songsDirectory);
			final Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scanFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			scanFileIntent.setData(fileUri );
			context.sendBroadcast(scanFileIntent);
		}
	}
	
	/**
	 * Copies the library assets to internal storage and, if not
	 * done before, the sample songs to external storage.
	 */
	public void install(Context context) throws IOException {
		
		// Libraries go first so they are in place even when the external storage check in the song
		// step throws.
		installLibraries(context);
		installSampleSongs(context);
	}
}
