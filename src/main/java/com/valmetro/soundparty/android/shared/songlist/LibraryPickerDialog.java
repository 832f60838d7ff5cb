/*
 * Shows the library names in a dialog so the user can pick where a new song goes.
 * displayLibraryPicker packs the names into a Bundle, sets the host's fragment as target and shows
 * the dialog under the tag add_song. The dialog builder reads the names back, and a tap on a row
 * passes that name to the listener's selectLibrary. Each time the dialog appears it checks the
 * storage permission again.
 */
package com.valmetro.soundparty.android.shared.songlist;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valmetro.soundparty.android.shared.R;

public class LibraryPickerDialog extends DialogFragment {
	public static void displayLibraryPicker(final LibraryPickerListener handler,
											final String[] libraryNames) {
		final LibraryPickerDialog dialog = new LibraryPickerDialog();
		final Bundle arguments = new Bundle();

		// The names travel in the arguments Bundle under LIBRARIES, the same key the builder below
		// reads.
		arguments.putStringArray("LIBRARIES",libraryNames);
		dialog.setArguments(arguments);

		dialog.setTargetFragment(handler.getFragment(), 0);
		dialog.show(handler.getFragmentManager(), "add_song");
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final LayoutInflater inflater = getActivity().getLayoutInflater();

		final View v = inflater.inflate(R.layout.dialog_add_song, null);
		final ListView libraryList = (ListView) v.findViewById(R.id.libraryListView);

		final Bundle arguments = getArguments();
		final String[] libraries = arguments.getStringArray("LIBRARIES");
		// A missing array leaves the list without an adapter, so the dialog shows no choices but
		// can still be cancelled.
		if (libraries != null) {
			libraryList.setAdapter(new ArrayAdapter<>(getContext(),
					android.R.layout.simple_list_item_1,
					libraries));
		}

		libraryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			                        final long id) {
				// Now create the song...
				final String libName = (String) libraryList.getItemAtPosition(position);

				((LibraryPickerListener) getTargetFragment()).selectLibrary(libName);

				dismiss();
			}
		});

		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage(getString(R.string.choose_library))
				.setView(v)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dismiss();
					}
				}).create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				// Checked when the dialog appears, not when it is built; a result other than
				// PERMISSION_GRANTED leads to the same dismiss() call the Cancel button makes.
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
	 * Implemented by SongListFragment; getFragment and getFragmentManager let displayLibraryPicker
	 * target and show the dialog without knowing the host's type.
	 */
	public interface LibraryPickerListener {
		void selectLibrary(final String libraryName);
		FragmentManager getFragmentManager();
		Fragment getFragment();
	}
}
