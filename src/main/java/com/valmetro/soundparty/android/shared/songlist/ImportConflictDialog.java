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
import android.support.v4.content.ContextCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.valmetro.soundparty.android.shared.R;

public class ImportConflictDialog extends DialogFragment {
	public static void displayImportConflict(final ImportConflictListener handler,
											 final String songName, final String songData) {
		final ImportConflictDialog dialog = new ImportConflictDialog();
		final Bundle arguments = new Bundle();

		arguments.putString("SONG_NAME", songName);
		// Only strings go into the Bundle, so the raw text is kept and both follow-up paths parse
		// it again.
		arguments.putString("SONG_DATA", songData);
		dialog.setArguments(arguments);

		dialog.setTargetFragment(handler.getFragment(), 0);
		dialog.show(handler.getFragmentManager(), "import_exists");
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Bundle arguments = getArguments();
		final String songName = arguments.getString("SONG_NAME");
		final String songData = arguments.getString("SONG_DATA");

		final String importedSongIsNamed = getString(R.string.the_imported_song_is_named);
		final String alreadyHaveSongNamed = getString(R.string.you_already_have_a_song_with_this_name);

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(importedSongIsNamed + " \"" + songName + "\". " + alreadyHaveSongNamed)
					// Cancel
				.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dismiss();
					}
				})
					// Replace
				.setNegativeButton(getString(R.string.replace), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						((ImportConflictListener) getTargetFragment()).replaceSong(songData);
						dismiss();
					}
				})
					// Rename
				.setPositiveButton(getString(R.string.rename), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						((ImportConflictListener) getTargetFragment()).renameImportedSong(songName, songData);
						dismiss();
					}
				})
				.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				// Checked each time the dialog appears; a result other than PERMISSION_GRANTED
				// leads to the same dismiss() call the buttons make.
				final int hasStoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
					dismiss();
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
		void replaceSong(final String songData);
		void renameImportedSong(final String songName, final String songData);
		FragmentManager getFragmentManager();
		Fragment getFragment();
	}
}
