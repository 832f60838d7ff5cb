/*
 * Shows a dialog fragment in which the user picks a name for an imported song, and refuses names
 * that are empty or already used. The static show packs the song name, its data, a suggested name
 * and the taken names into a Bundle under fixed keys. onCreateDialog(Bundle) reads them back, builds the text
 * field with a SongNameFilter and wires the buttons. While the dialog is open, every edit runs
 * updateRenameState, which normalizes the text into currentName and enables the positive button
 * only for a new, non-empty name. That button hands currentName and the song data to the
 * RenameCallback.
 */
package com.valmetro.soundparty.android.shared.songlist;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valmetro.soundparty.android.shared.R;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implements TextWatcher itself, so this same object is attached to the name field in
 * onResume(), and removed again in onPause().
 */
public class ImportedSongRenameDialog extends android.support.v4.app.DialogFragment implements TextWatcher
{
    private SongNameFilter nameFilter;
    /**
     * Held in a TreeSet, so lookups are exact and case-sensitive: with "Song" taken, "song" is
     * still accepted.
     */
    private Set<String> existingNames;
    /**
     * Value handed to onRename. It starts as the suggested name and is replaced by the normalized
     * field text on every updateRenameState.
     */
    private String currentName;

    private EditText nameEditText;
    private TextView nameExistsView;
    private android.support.v7.app.AlertDialog dialog;

    public interface RenameCallback
    {
        android.support.v4.app.Fragment getFragment();
        FragmentManager getFragmentManager();
        /**
         * songData is the SONG_DATA value given to show, returned unchanged.
         */
        void onRename(String newName, String songData);
    }

    /**
     * existingSongNames may be null; onCreateDialog(Bundle) then treats no name as taken.
     */
    public static void show(RenameCallback callback, String songName, String songData, String suggestedName, String[] existingSongNames)
    {
        ImportedSongRenameDialog dialogFragment = new ImportedSongRenameDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SONG_NAME", songName);
        bundle.putString("SONG_DATA", songData);
        bundle.putString("SUGGESTED_NAME", suggestedName);
        bundle.putStringArray("EXISTING_NAMES", existingSongNames);

        dialogFragment.setArguments(bundle);
        dialogFragment.setTargetFragment(callback.getFragment(), 0);

        dialogFragment.show(callback.getFragmentManager(), "rename_imported");
    }


    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        String songName = bundle.getString("SONG_NAME");
        this.currentName = bundle.getString("SUGGESTED_NAME");

        this.existingNames = new TreeSet<>();
        String[] names = bundle.getStringArray("EXISTING_NAMES");
        if (names != null)
        {
            existingNames.addAll(Arrays.asList(names));
        }

        // Declared final because the positive-button listener below captures it.
        final String songData = bundle.getString("SONG_DATA");

        // For a song named Beat, the title ends with "Beat" in double quotes.
        String title = getString(R.string.enter_new_name_for_imported) + " \"" + songName + "\"";
        String illegalChars = getString(R.string.illegalSongNameCharacters);
        nameFilter = new SongNameFilter(illegalChars);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_rename, null);
        nameEditText = (EditText) dialogView.findViewById(R.id.songNameEditText);
        // The filter is set before setText, so the suggested name is filtered too. This setText
        // triggers no validation because the watcher is only added later, in onResume.
        nameEditText.setFilters(new InputFilter[]{nameFilter});
        nameEditText.setText(currentName);

        nameExistsView = (TextView) dialogView.findViewById(R.id.nameExistsTextView);
        nameExistsView.setVisibility(View.INVISIBLE);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialog = builder.setMessage(title).setView(dialogView).setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // getTargetFragment() must return an object implementing RenameCallback, or this cast throws
                // ClassCastException.
                RenameCallback callback = (RenameCallback) getTargetFragment();
                // currentName is the normalized text from the latest updateRenameState, not the
                // raw field contents.
                callback.onRename(currentName, songData);
                ImportedSongRenameDialog.this.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ImportedSongRenameDialog.this.dismiss();
            }
        }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Close right away without storage permission; otherwise show the keyboard
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ImportedSongRenameDialog.this.dismiss();
                }
                else
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    private void updateRenameState()
    {
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        String newName = nameEditText.getText().toString();
        // Example: "  Night Mix " with a no-break space inside becomes "Night Mix", and that form
        // is what gets compared and later returned.
        currentName = nameFilter.normalizeName(newName);

        // Three outcomes: a taken name shows the message and disables the button; a new non-empty
        // name hides the message and enables the button; an empty name hides the message and
        // disables the button.
        if (this.existingNames.contains(currentName))
        {
            nameExistsView.setVisibility(View.VISIBLE);
            String nameExistsString = getString(R.string.name_already_exists, new Object[]{currentName});
            nameExistsView.setText(nameExistsString);
        }
        else if (!currentName.isEmpty())
        {
            nameExistsView.setVisibility(View.INVISIBLE);
            button.setEnabled(true);
            return;
        }
        else
        {
            nameExistsView.setVisibility(View.INVISIBLE);
        }

        button.setEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
        updateRenameState();
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-runs validation after super.onResume(), so currentName and the button state match the field,
        // even though the suggested name was set before the watcher was attached. The watcher is
        // attached here, first and again after each onPause().
        nameEditText.addTextChangedListener(this);
        this.updateRenameState();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Detaches the watcher, so later text changes no longer reach updateRenameState until
        // onResume() attaches it again.
        nameEditText.removeTextChangedListener(this);
    }
}
