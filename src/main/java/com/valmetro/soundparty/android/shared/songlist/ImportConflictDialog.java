/*
 * Resolves an import whose song name already exists, offering Cancel, Replace and Rename.
 * displayImportConflict stores both the clashing name and the raw imported text in the argument
 * Bundle, targets the host fragment and shows the dialog under import_exists. Replace passes the
 * raw text to replaceSong, which parses it again. Rename passes the name and the text to
 * renameImportedSong so a new name can be chosen.
 */
package com.valmetro.soundparty.android.shared.songlist;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.a.a_2;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.valmetro.soundparty.android.shared.AppResources;

public class ImportConflictDialog extends DialogFragment {
	public static void displayImportConflict(final ImportConflictListener handler,
											 final String songName, final String songData) {
		final ImportConflictDialog dialog = new ImportConflictDialog();
		final Bundle arguments = new Bundle();

		arguments.putString("SONG_NAME", songName);
		// Only strings go into the Bundle, so the raw text is kept and both follow-up paths parse
		// it again.
		arguments.putString("SONG_DATA", songData);
		dialog.g(arguments);

		dialog.setTargetFragment(handler.getFragment(), 0);
		dialog.show(handler.getFragmentManager(), "import_exists");
	}

	@Override
	public Dialog c(final Bundle savedInstanceState) {
		final Bundle arguments = j();
		final String songName = arguments.getString("SONG_NAME");
		final String songData = arguments.getString("SONG_DATA");

		final String importedSongIsNamed = b(AppResources.StringIds.the_imported_song_is_named);
		final String alreadyHaveSongNamed = b(AppResources.StringIds.you_already_have_a_song_with_this_name);

		final AlertDialog dialog = new AlertDialog.Builder(o())
				.b(importedSongIsNamed + " \"" + songName + "\". " + alreadyHaveSongNamed)
					// Cancel
				.c(b(AppResources.StringIds.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						c();
					}
				})
					// Replace
				.b(b(AppResources.StringIds.replace), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						((ImportConflictListener) l()).replaceSong(songData);
						c();
					}
				})
					// Rename
				.a(b(AppResources.StringIds.rename), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						((ImportConflictListener) l()).renameImportedSong(songName, songData);
						c();
					}
				})
				.b();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				// Checked each time the dialog appears; a result other than PERMISSION_GRANTED
				// leads to the same c() call the buttons make.
				final int hasStoragePermission = a_2.a(o(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
					c();
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	/**
	 * For renameImportedSong the first argument is the clashing song name and the second the raw
	 * text; replaceSong takes only the raw text.
	 */
	public interface ImportConflictListener {
		void replaceSong(final String ex);
		void renameImportedSong(final String error, final String songData);
		FragmentManager getFragmentManager();
		Fragment getFragment();
	}
}
