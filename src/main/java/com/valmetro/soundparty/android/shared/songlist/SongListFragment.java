/*
 * Runs the song list screen. It loads the shared Library into a list adapter once storage access
 * allows it, and keeps the list, the selected-name label and the LibraryRepository in step as
 * songs are added, imported, renamed, replaced or deleted. onResume() drives startup: it requests the
 * write-storage permission, shows a settings prompt, or calls loadLibrary followed by
 * restoreSelection, and a granted permission result calls loadLibrary again. Clipboard imports are
 * parsed with SongStringCodec, and a name clash goes through ImportConflictDialog, the rename
 * dialog or the replace confirmation. Load errors gathered in errorHolder are shown when the list
 * appears or when a broken song is selected.
 */
package com.valmetro.soundparty.android.shared.songlist;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmetro.soundparty.android.shared.R;
import com.valmetro.soundparty.android.shared.MessageDialog;
import com.valmetro.soundparty.android.shared.errors.LoadErrorReporter;
import com.valmetro.soundparty.android.shared.storage.FileSongStore;
import com.valmetro.soundparty.android.shared.storage.SampleSongInstaller;
import com.valmetro.soundparty.codec.LoadException;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.codec.SongStringCodec;
import com.valmetro.soundparty.codec.UnknownKeysCodeException;
import com.valmetro.soundparty.codec.UnknownLibraryException;
import com.valmetro.soundparty.codec.UnknownNotesCodeException;
import com.valmetro.soundparty.core.library.Host;
import com.valmetro.soundparty.core.library.Library;
import com.valmetro.soundparty.core.library.LibraryRepository;
import com.valmetro.soundparty.library.store.SongStore;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This is a fragment containing the list of songs...
 */
public class SongListFragment extends Fragment implements AdapterView.OnItemClickListener, Host,
		MessageDialog.FragmentHost, LibraryPickerDialog.LibraryPickerListener, DeleteSongDialog.DeleteSongListener,
		ImportConflictDialog.ImportConflictListener, ImportedSongRenameDialog.RenameCallback,
		SongNameDialog.SongNameCallback {
	@Override
	public Fragment getFragment() {
		// Returned to the dialogs' static display methods, which set it as their target fragment
		// so their buttons can reach this class's listener methods.
		return this;
	}

	/**
	 * Bound to the thread that creates the fragment; restoreSelection posts its scroll through it
	 * so the scroll runs after the current call has finished.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set as Library.INSTANCE's listener in loadLibrary, so it gathers errors raised during
	 * reload; showSongList drains the library-wide errors and selectSongAt drains per-song ones.
	 */
	private final LoadErrorReporter errorHolder = new LoadErrorReporter();

	/**
	 * Per instance and never persisted: the first time onResume() finds storage not granted it asks the
	 * system, and every later time it shows the settings prompt instead.
	 */
	private boolean permissionRequested = false;
	/**
	 * Integer.MAX_VALUE means no limit until setSongLimit lowers it; add and import paths refuse
	 * once the count reaches it, and refreshAdapter warns when a loaded list already exceeds it.
	 */
	private int songLimit = Integer.MAX_VALUE;

	// UI
	private SongListView songListView = null;
	private TextView selectedSongNameView = null;

	// Resources
	private SongListAdapter songAdapter = null;
	/**
	 * Null until setSongLibrary is called; every add, select, rename and remove path dereferences
	 * it, so the host must set it before the user can act on songs.
	 */
	private LibraryRepository songLibrary = null;
	/**
	 * Starts as NO_OP so callbacks can be invoked before setCallbacks without null checks.
	 */
	private SongListListener callbacks = SongListListener.NO_OP;

	// Static so it is shared between instances.
	private final static SongListState selectionState = new SongListState();

	public SongListFragment() {
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_song_list, container, false);
		songListView = (SongListView) v.findViewById(R.id.songListView);

		// Starts empty with room for 100 names; refreshAdapter fills it from the library once
		// loading succeeds.
		final ArrayList<String> songList = new ArrayList<>(100);

		songAdapter = new SongListAdapter(songListView, getContext(), songList);
		songListView.setAdapter(songAdapter);

		// Single choice lets selectSongAt mark exactly one checked row through setItemChecked.
		songListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		songListView.setOnItemClickListener(this);

		selectedSongNameView = (TextView) v.findViewById(R.id.selectedSongNameTextView);
		return v;
	}

	/**
	 * This is called when requestPermissions completes...
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
	                                       final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Request code 1 matches the request made in onResume(), and only the first result is checked
		// because only one permission is asked for. On denial nothing happens here; the next onResume()
		// call shows the settings prompt because permissionRequested is already set.
		if (requestCode == 1 &&
			grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadLibrary();
		}
	}

	public void setSongLibrary(final LibraryRepository library) {
		songLibrary = library;
	}

	public void setCallbacks(final SongListListener listener) {
		callbacks = listener;
	}

	/**
	 * Returns true when the WRITE_EXTERNAL_STORAGE check does not equal PERMISSION_GRANTED, and
	 * onResume() treats true as the case that needs a request or the settings prompt.
	 */
	private boolean lacksStoragePermission() {
		final int hasStoragePermission = android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return hasStoragePermission != PackageManager.PERMISSION_GRANTED;
	}

	private boolean hasDefaultLibrary() {
		// The list counts as usable only when a library named "Default" exists; otherwise
		// loadLibrary reports an error.
		return Library.INSTANCE.get("Default") != null;
	}

	private void loadLibrary() {
		// The listener is set before reload so every error raised while reloading lands in
		// errorHolder.
		Library.INSTANCE.setListener(errorHolder);
		String storageError = "";
		try {
			SongStore store = new FileSongStore(getContext());

			// Sample songs are installed only into an empty store, so an existing collection is
			// never topped up.
			if (store.listSongs().isEmpty()) {
				new SampleSongInstaller().install(getContext());
			}
			Library.INSTANCE.setStorage(store);
		} catch (final IOException e) {
			storageError = "Storage could not be initialized.\n\nDetails [" + e.getMessage() + "]";
			// On any IOException in the try block the library gets the empty store, and the
			// message carries the exception text for the error screen.
			Library.INSTANCE.setStorage(SongStore.EMPTY);
		} finally {
			// Runs in finally so the library reloads against whichever store was set, the real one
			// or the empty one.
			Library.INSTANCE.reload();
		}

		// The Default check runs only when storage initialised, so a storage failure message is
		// never overwritten.
		if (storageError.isEmpty() && !hasDefaultLibrary()) {
			storageError = "Required library \"Default\" not found. No songs can be loaded.";
		}

		// Example: a storage IOException leaves a non-empty message and shows the error layout; a
		// working store that contains "Default" leaves it empty and shows the list.
		if (storageError.isEmpty()) {
			showSongList();
		} else {
			showStorageError(storageError);
		}
	}

	private void showSongList() {
		final View v = getView();
		// All three layout parts are set each time because the same view may previously have shown
		// the error screen or the settings prompt.
		v.findViewById(R.id.storageErrorLayout).setVisibility(View.GONE);
		v.findViewById(R.id.takeMeToSettingsButton).setVisibility(View.GONE);
		v.findViewById(R.id.normalLayout).setVisibility(View.VISIBLE);

		// Library-wide load errors appear once in a dialog; takeLibraryErrors is called only when
		// hasLibraryErrors reports some.
		if (errorHolder.hasLibraryErrors()) {
			final String errors = errorHolder.takeLibraryErrors();
			MessageDialog.show(this, getString(R.string.error), errors);
		}

		refreshAdapter();
		callbacks.onListShown(getSongCount());
	}

	private void showStorageSettingsPrompt() {
		final View v = getView();

		v.findViewById(R.id.normalLayout).setVisibility(View.GONE);
		v.findViewById(R.id.storageErrorLayout).setVisibility(View.VISIBLE);
		v.findViewById(R.id.takeMeToSettingsButton).setVisibility(View.VISIBLE);

		final TextView storageErrorTextView = (TextView) v.findViewById(R.id.storageErrorTextView);
		storageErrorTextView.setText(R.string.access_to_storage_is_needed);

		final Button button = (Button) v.findViewById(R.id.takeMeToSettingsButton);
		button.setText(R.string.take_me_to_settings);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Opens this app's system details page, addressed by a package URI, where the
				// storage permission can be granted by hand.
				final Uri pkgUri = Uri.fromParts("package", getContext().getPackageName(), null);
				final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkgUri);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// resolveActivity skips the start when no activity handles the intent, and the
				// catch covers a start that still throws ActivityNotFoundException; both cases
				// fall through to the toast.
				if (intent.resolveActivity(getContext().getPackageManager()) != null) {
					try {
						startActivity(intent);
						return;
					} catch (ActivityNotFoundException e) {
						// Do nothing, fall down.
					}
				}
				showToast(getString(R.string.unable_to_open_settings));
			}
		});

		callbacks.onStoragePromptShown();
	}

	private void saveSelection() {
		selectionState.saveState(songListView);
	}

	private void restoreSelection() {
		// restoreState returns INVALID_POSITION when there is nothing to restore, and the list is then left
		// unselected.
		final int position = selectionState.restoreState(songListView);

		if (position != ListView.INVALID_POSITION) {
			selectSongAt(position);
			// The scroll is posted rather than done inline so it runs after the current work on
			// the handler's thread has finished.
			handler.post(new Runnable() {
				@Override
				public void run() {
					songListView.scrollIntoView(position);
				}
			});
		}
	}

	private void refreshAdapter() {
		// Clearing first makes the adapter mirror Library.INSTANCE's placeholder names exactly,
		// with no stale entries.
		songAdapter.clear();
		songAdapter.addAll(Library.INSTANCE.getPlaceholderNames());
		final int songCount = songAdapter.getCount();
		// Warns only when strictly over the limit; a list exactly at the limit loads without a
		// message but blocks further adds.
		if (songCount > songLimit) {
			final String msg = getString(R.string.basic_version_song_limit_is) + " " + songLimit;
			MessageDialog.show(this, msg);
		}
	}

	/**
	 * Returns an empty string when there is no clipboard service, no primary clip, no items, or no
	 * text in the first item; otherwise only the first item is read, trimmed. importFromClipboard
	 * treats the empty result as "could not create song".
	 */
	private String getClipboardSongData() {
		String songData = "";
		final ClipboardManager cb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cb != null && cb.hasPrimaryClip()) {
			final ClipData clip = cb.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				final CharSequence cs = clip.getItemAt(0).coerceToText(getContext());
				if (cs != null) {
					songData = cs.toString().trim();
				}
			}
		}

		return songData;
	}

	private void showStorageError(final String error) {
		final View v = getView();
		v.findViewById(R.id.normalLayout).setVisibility(View.GONE);
		// The settings button is hidden here as well, since this screen reports a load failure
		// rather than a missing permission.
		v.findViewById(R.id.takeMeToSettingsButton).setVisibility(View.GONE);
		v.findViewById(R.id.storageErrorLayout).setVisibility(View.VISIBLE);

		final TextView storageErrorTextView = (TextView) v.findViewById(R.id.storageErrorTextView);
		storageErrorTextView.setText(error);

		callbacks.onStorageError(error);
	}

	private void showToast(final String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void selectLibrary(final String libName) {
		// Both branches use the stored default volume; the create_silent_new_songs preference
		// decides whether the new song also gets the notes and keys codes from string resources.
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		final String defaultVolumeKey = getString(R.string.default_volume_key);
		final String defaultVolumeDef = getString(R.string.default_volume_default_value);
		final String volume = sharedPreferences.getString(defaultVolumeKey, defaultVolumeDef);
		final String createSilentNewSongsKey = getString(R.string.create_silent_new_songs_key);
		if (sharedPreferences.getBoolean(createSilentNewSongsKey, false)) {
			songLibrary.create(libName, volume);
		} else {
			final String notesCode = getString(R.string.new_song_sound);
			final String keysCode = getString(R.string.new_song_notes);
			songLibrary.create(libName, volume, notesCode, keysCode);
		}
		callbacks.onCountChanged(getSongCount());
	}

	@Override
	public void renameImportedSong(final String songName, final String songData) {
		// The first argument is the clashing song name from ImportConflictDialog. copyName turns
		// it into the first free numbered variant as the suggestion, and existingNames gives the
		// dialog every current placeholder name to check against.
		String newName = copyName(songName);
		final ArrayList<String> placeholderNames = new ArrayList<>(Library.INSTANCE.getPlaceholderNames());
		String[] existingNames = placeholderNames.toArray(new String[0]);
		ImportedSongRenameDialog.show(this, songName, songData, newName, existingNames);
	}

	public void showAddSongDialog() {
		final int songCount = getSongCount();
		// Refuses when the count equals songLimit, so with a limit of 5 the fifth song is the last
		// one allowed.
		if (songCount >= songLimit) {
			showToast(getString(R.string.basic_version_song_limit_is) + " " + songLimit);
			return;
		}

		chooseLibrary();
	}

	public void importFromClipboard() {
		// Assigned only on the limit and illegal-name paths; every other path returns early, so
		// the final toast fires only for those two.
		final String msg;
		final int songCount = getSongCount();
		if (songCount >= songLimit) {
			msg = getString(R.string.basic_version_song_limit_is) + " " + songLimit;
		} else {
			final String clipboardSongData = getClipboardSongData();
			Pattern pattern = null;
			int errorId = 0;
			if (clipboardSongData.isEmpty()) {
				errorId = R.string.could_not_create_song;
			} else {
				try {
					// Parsing goes through Library.INSTANCE so the codes and library names in the
					// text are resolved against what is loaded; each exception family maps to its
					// own message.
					pattern = new SongStringCodec(Library.INSTANCE).parse(clipboardSongData);
				} catch (final UnknownKeysCodeException | UnknownNotesCodeException | UnknownLibraryException e) {
					errorId = R.string.song_references_unknown;
				} catch (final LoadException e) {
					errorId = R.string.cannot_import_multiple_songs;
				} catch (final Exception e) {
					errorId = R.string.could_not_create_song;
				}
			}

			// errorId stays 0 only when parse returned null without throwing, and the import then
			// ends with no message.
			if (pattern == null) {
				if (errorId != 0) {
					showToast(getString(errorId));
				}
				return;
			}

			final String illegalSongNameCharacters = getString(R.string.illegalSongNameCharacters);
			final SongNameFilter songNameFilter = new SongNameFilter(illegalSongNameCharacters);

			// The name is normalised and written back into the pattern before any check, so the
			// stored, compared and conflict-reported names are all the normalised one.
			final String normalizedName = songNameFilter.normalizeName(pattern.getName());
			pattern.setName(normalizedName);

			// Blank or still-illegal names are rejected outright; a name already in the list goes
			// to the conflict dialog with the raw clipboard text, which the replace and rename
			// paths later parse again.
			if (songNameFilter.hasIllegalChars(normalizedName) || normalizedName.trim().isEmpty()) {
				msg = getString(R.string.illegal_song_name);
			} else if (songAdapter.contains(normalizedName)) {
				ImportConflictDialog.displayImportConflict(this, normalizedName, clipboardSongData);
				return;
			} else {
				// We added a new song.
				songLibrary.insert(pattern);
				callbacks.onCountChanged(getSongCount());
				return;
			}
		}

		showToast(msg);
	}

	@Override
	public String newName() {
		// Gives the default new-song name, with the lowest free number appended if it is taken.
		return copyName(getString(R.string.new_song_name));
	}

	@Override
	public void deleteSong() {
		// Removes whatever song is current in the library, not a song chosen by name.
		songLibrary.deleteCurrent();
	}

	@Override
	public void replaceSong(final String songData) {
		try {
			// Parsing before the dialog sends bad data straight to the catch below; exceptions
			// inside the OK handler are not covered by this try, because that handler runs after
			// replaceSong has returned.
			final Pattern pattern = new SongStringCodec(Library.INSTANCE).parse(songData);
			String replace = getString(R.string.replace);
			final AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setMessage(replace + " \"" + pattern.getName() + "\"?")
					// Cancel
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
					}
				})
					// Replace
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// To replace simply select it and its previous self is removed.
						songLibrary.setCurrent(pattern.getName());

						// Order matters: the old song must be current before removeCurrent, and
						// the imported pattern is added only after the old one is gone.
						songLibrary.deleteCurrent();
						songLibrary.insert(pattern);

						showToast("\"" + pattern.getName() + "\" " +
								getString(R.string.replaced_with_imported_version));
					}
				}).create();
			dialog.show();
		} catch (final Exception e) {
			Log.e("SLFragment:replaceSong", "Error replacing song, songData=" + songData, e);
			showToast(getString(R.string.song_could_not_be_replaced));
		}
	}

	@Override
	public void onRename(final String newName, final String songData) {
		try {
			// Parses the raw import text again and overrides its name with the one confirmed in
			// the rename dialog; any failure is logged with the data and reported by toast.
			final Pattern pattern = new SongStringCodec(Library.INSTANCE).parse(songData);
			pattern.setName(newName);
			songLibrary.insert(pattern);
			showToast(getString(R.string.song_imported_as) + " \"" + newName + "\"");
		} catch (final Exception e) {
			Log.e("Main:importAndRename", "Error importing and renaming song, songData=" + songData, e);
			showToast(getString(R.string.song_could_not_be_imported));
		}
	}

	public int getSongCount() {
		// Limit checks and count callbacks rely on this, so they see the list as last refreshed or
		// edited here.
		return songAdapter.getCount();
	}

	public void setSelectedSong(final String songName) {
		// Stored in the shared selection state, whose restoreState result restoreSelection applies
		// on the next loading pass of onResume().
		selectionState.setPendingName(songName);
	}

	@Override
	public void onNameConfirmed(final String newName, final String previousName) {
		// An unchanged name skips the library call.
		if (!newName.equals(previousName)) {
			songLibrary.renameCurrent(newName);
		}
	}

	public void chooseLibrary() {
		final int songCount = getSongCount();
		if (songCount >= songLimit) {
			showToast(getString(R.string.basic_version_song_limit_is) + " " + songLimit);
			return;
		}

		final String[] libNames = Library.INSTANCE.getNames().toArray(new String[0]);
		// With exactly one library there is nothing to choose, so the song is created in it
		// directly.
		if (libNames.length == 1) {
			// Go straight ahead to adding the song
			selectLibrary(libNames[0]);
		} else {
			// Offer a library selection
			LibraryPickerDialog.displayLibraryPicker(this, libNames);
		}
	}

	public void renameSong(final String songName) {
		final ArrayList<String> placeholderNames = new ArrayList<>(Library.INSTANCE.getPlaceholderNames());
		// The current placeholder names are passed so the dialog can compare the entered name
		// against them.
		SongNameDialog.show(this, songName, placeholderNames.toArray(new String[0]),
			getString(R.string.enter_new_name) + " \"" + songName + "\"",
			getString(R.string.rename));
	}

	public void duplicateSong() {
		if (getSongCount() >= songLimit) {
			showToast(getString(R.string.basic_version_song_limit_is) + " " + songLimit);
			return;
		}
		songLibrary.duplicateCurrent();
	}

	public void setSongLimit(final int songLimit) {
		this.songLimit = songLimit;
	}

	public void confirmDeleteSong(final String songName) {
		DeleteSongDialog.displayDeleteConfirm(this, songName);
	}

	@Override
	public FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}

	public void selectSongAt(final int position) {
		// Checks the row first, then points the library at the song, updates the label and
		// refreshes the row views.
		songListView.setItemChecked(position, true);

		final String songName = (String) songAdapter.getItem(position);

		songLibrary.setCurrent(songName);
		selectedSongNameView.setText(songName);
		songAdapter.notifyDataSetChanged();

		// A song that failed to load is not loaded again: its stored error is shown, and
		// onSongLoadFailed is reported instead of onSongSelected.
		if (errorHolder.hasSongError(songName)) {
			final String msg = errorHolder.takeSongError(songName);
			MessageDialog.show(this, getString(R.string.error), msg);
			callbacks.onSongLoadFailed(songName);
		} else {
			final Pattern pattern = Library.INSTANCE.load(songName);
			callbacks.onSongSelected(pattern);
		}
	}

	@Override
	public void onNameAdded(final String songName) {
		// Puts the name in sorted position, then looks up where it landed so the selection and
		// scroll use the real index.
		songAdapter.insertSorted(songName);
		final int position = songAdapter.getPosition(songName);
		selectSongAt(position);
		songListView.scrollIntoView(position);
		callbacks.onCountChanged(getSongCount());
	}

	@Override
	public void onNameRemoved(final String previousName) {
		// Select previous item.
		int position = songAdapter.getPosition(previousName);
		songAdapter.remove(previousName);

		// position was read before removal, so it now points at the row after the removed one, or
		// past the end if the last row went. Example: removing c from [a, b, c] gives position 2
		// with a count of 2, so b at 1 is selected; removing the only row gives -1 and clears the
		// label.
		if (position == getSongCount()) {
			--position;
			songListView.setAdapter(songAdapter);
		}

		if (position != ListView.INVALID_POSITION) {
			selectSongAt(position);
			songListView.scrollIntoView(position);
		} else {
			selectedSongNameView.setText("");
		}
		callbacks.onCountChanged(getSongCount());
	}

	/**
	 * Returns the name unchanged if free, otherwise appends " 1", " 2" and so on until free.
	 * Example: with "Song" and "Song 1" present, "Song" yields "Song 2".
	 */
	@Override
	public String copyName(final String songName) {
		String newName = songName;
		if (songAdapter.contains(newName)) {
			int index = 1;
			newName = songName + " " + index;
			while (songAdapter.contains(newName)) {
				newName = songName + " " + ++index;
			}
		}
		return newName;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		selectSongAt(position);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Cleared before the branch so a stale name never shows over the permission prompt or the
		// error screen.
		selectedSongNameView.setText("");

		// True here means the storage permission is not granted. The first time brings a system
		// request, later times the settings prompt; only the granted case loads and restores the
		// selection.
		if (lacksStoragePermission()) {
			if (!permissionRequested) {
				// This is the first view of the screen display the permission request.
				permissionRequested = true;
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			} else {
				// We requested once. And we still do not have permission.
				// Look for in settings...
				showStorageSettingsPrompt();
			}
		} else {
			loadLibrary();
			// Runs after loading so the adapter already holds the names that the restored position
			// indexes into.
			restoreSelection();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves into the static selection state so a later instance's restoreSelection can pick it
		// up.
		saveSelection();
	}
}
