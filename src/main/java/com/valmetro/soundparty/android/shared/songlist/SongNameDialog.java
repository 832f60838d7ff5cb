/*
 * Shows a dialog fragment asking for a song name, with the message and positive-button text
 * supplied by the caller. show stores the default name, the taken names, the message and the
 * button text in a Bundle. onCreateDialog(Bundle) reads them back, fills the field with the default name
 * through a SongNameFilter and wires the buttons. Each edit runs updateRenameState, which
 * normalizes the text into currentName and enables the positive button for any non-empty name that
 * is either new or equal to the default. Confirming passes both the chosen name and the default
 * name to the SongNameCallback.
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
 * Acts as its own TextWatcher. It is attached in onResume() and detached in onPause(); onShow
 * closes the dialog when storage permission is missing.
 */
public class SongNameDialog extends android.support.v4.app.DialogFragment implements TextWatcher
{
    private SongNameFilter nameFilter;
    /**
     * TreeSet lookups compare whole strings exactly, so names that differ only in case count as
     * different.
     */
    private Set<String> existingNames;
    private String currentName;
    /**
     * Kept after the dialog is built because it is exempt from the duplicate test and is returned
     * as the old name.
     */
    private String defaultName;

    private EditText nameEditText;
    private TextView nameExistsView;
    private android.support.v7.app.AlertDialog dialog;

    public interface SongNameCallback
    {
        android.support.v4.app.Fragment getFragment();
        FragmentManager getFragmentManager();
        /**
         * oldName is the DEFAULT_NAME value given to show, and newName may equal it when the user
         * leaves the name unchanged.
         */
        void onNameConfirmed(String newName, String oldName);
    }

    /**
     * existingNames may be null, in which case no name counts as taken.
     */
    public static void show(SongNameCallback callback, String defaultName, String[] existingNames, String dialogMessage, String buttonText)
    {
        SongNameDialog dialogFragment = new SongNameDialog();
        Bundle bundle = new Bundle();
        bundle.putString("DEFAULT_NAME", defaultName);
        bundle.putStringArray("EXISTING_SONG_NAMES", existingNames);
        bundle.putString("MESSAGE", dialogMessage);
        bundle.putString("BUTTON_TEXT", buttonText);

        dialogFragment.setArguments(bundle);
        dialogFragment.setTargetFragment(callback.getFragment(), 0);

        dialogFragment.show(callback.getFragmentManager(), "song_name");
    }


    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        this.defaultName = bundle.getString("DEFAULT_NAME");
        // Until the first updateRenameState, currentName is the default name as given, not yet
        // normalized.
        this.currentName = this.defaultName;

        this.existingNames = new TreeSet<>();
        String[] names = bundle.getStringArray("EXISTING_SONG_NAMES");
        if (names != null)
        {
            existingNames.addAll(Arrays.asList(names));
        }

        String illegalChars = getString(R.string.illegalSongNameCharacters);
        nameFilter = new SongNameFilter(illegalChars);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_rename, null);
        nameEditText = (EditText) dialogView.findViewById(R.id.songNameEditText);
        // Setting the filter first means the default name is filtered on the way in. The watcher
        // is not attached yet, so this setText does not trigger validation.
        nameEditText.setFilters(new InputFilter[]{nameFilter});
        nameEditText.setText(this.defaultName);

        nameExistsView = (TextView) dialogView.findViewById(R.id.nameExistsTextView);
        nameExistsView.setVisibility(View.INVISIBLE);

        final String message = bundle.getString("MESSAGE");
        final String buttonText = bundle.getString("BUTTON_TEXT");

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialog = builder.setMessage(message).setView(dialogView).setPositiveButton(buttonText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Throws ClassCastException unless getTargetFragment() returns a SongNameCallback.
                SongNameCallback callback = (SongNameCallback) getTargetFragment();
                callback.onNameConfirmed(currentName, SongNameDialog.this.defaultName);
                SongNameDialog.this.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SongNameDialog.this.dismiss();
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
                    SongNameDialog.this.dismiss();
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
        currentName = nameFilter.normalizeName(newName);

        // Example: default Demo, with Demo and Live taken. Typing Live shows the message and
        // disables the button, while typing Demo again enables it because the unchanged name is
        // not a clash.
        boolean isCurrent = currentName.equals(this.defaultName);

        if (!isCurrent && this.existingNames.contains(currentName))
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
        // Re-running validation after super.onResume() brings currentName and the button state in line
        // with the field, since the default text was set before the watcher existed. The watcher
        // is attached here, first and again after each onPause().
        nameEditText.addTextChangedListener(this);
        this.updateRenameState();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removing the watcher stops further edits from reaching updateRenameState until onResume().
        nameEditText.removeTextChangedListener(this);
    }
}
