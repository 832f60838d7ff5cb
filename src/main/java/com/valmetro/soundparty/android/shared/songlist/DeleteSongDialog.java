/*
 * Asks the user to confirm deleting one song by name before the listener's deleteSong is called.
 * displayDeleteConfirm stores the name in the argument Bundle under SONG_NAME, targets the host's
 * fragment and shows the dialog under delete_song. The builder reads the name back to form the
 * message, and the Delete button calls the listener before calling dismiss().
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

public class DeleteSongDialog extends DialogFragment {
	public static void displayDeleteConfirm(final DeleteSongListener handler, final String songName) {
		final DeleteSongDialog dialog = new DeleteSongDialog();
		final Bundle arguments = new Bundle();

		arguments.putString("SONG_NAME", songName);
		dialog.setArguments(arguments);

		dialog.setTargetFragment(handler.getFragment(), 0);
		dialog.show(handler.getFragmentManager(), "delete_song");
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final Bundle arguments = getArguments();
		// The name is used only in the message text; deleteSong takes no arguments, so the
		// listener decides what is actually removed.
		final String songName = arguments.getString("SONG_NAME");

		final String msg = getString(R.string.delete) + " \"" + songName + "\"?";
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(msg)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						((DeleteSongListener) getTargetFragment()).deleteSong();
						dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dismiss();
					}
				}).create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				// Checked each time the dialog appears; a result other than PERMISSION_GRANTED
				// leads to the same dismiss() call that both buttons make.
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
	 * getFragment and getFragmentManager supply what displayDeleteConfirm needs to target and show
	 * the dialog.
	 */
	public interface DeleteSongListener {
		void deleteSong();
		FragmentManager getFragmentManager();
		Fragment getFragment();
	}
}
