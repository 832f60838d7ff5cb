/*
 * Asks the user to start the player before a set-all-sounds or explore action, and on OK calls the
 * matching host callback. The static show method snapshots the auto-start preference into the
 * fragment arguments. The checkbox then writes the preference on every click, and Cancel, back or
 * an outside tap restore the snapshot, so only OK keeps the change. The dialog closes itself at
 * once when storage write permission is missing.
 */
package com.valmetro.soundparty.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.valmetro.soundparty.R;

public class StartPlayerDialog extends DialogFragment {
    /**
     * Callbacks and platform accessors the dialog relies on. The OK handler reaches the callbacks
     * through the hosting activity, so that activity must implement this interface or the cast
     * throws ClassCastException.
     */
    public interface PlayerDialogHost {
        void onSetAllSounds();
        void onExplore();
        FragmentManager getSupportFragmentManager();
        Context getApplicationContext();
    }

    /**
     * Shows the dialog that asks to start the player.
     *
     * @param forSetAllSounds true to prompt for start player for set all sounds. false for explore.
     */
    public static void show(final PlayerDialogHost host, final boolean forSetAllSounds) {
        final StartPlayerDialog dialog = new StartPlayerDialog();
        final Bundle args = new Bundle();
        args.putBoolean(FOR_SET_ALL_SOUNDS, forSetAllSounds);
        final Context applicationContext = host.getApplicationContext();
        // Records the preference as it was before the dialog opened, defaulting to false when
        // unset; this is the value restored on cancel.
        args.putBoolean(ORIGINAL_DO_THIS_AUTOMATICALLY, PreferenceManager.getDefaultSharedPreferences(applicationContext).
                getBoolean(applicationContext.getString(R.string.start_player_automatically_key), false));
        dialog.setArguments(args);
        dialog.show(host.getSupportFragmentManager(), "start_player");
    }

    /**
     * Writes back the snapshot taken in show, undoing any checkbox clicks made while the dialog
     * was open.
     */
    private void resetAutoStart() {
        Bundle args = getArguments();
        setAutoStart(args.getBoolean(ORIGINAL_DO_THIS_AUTOMATICALLY));
    }

    private boolean isAutoStartEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getBoolean(getString(R.string.start_player_automatically_key), false);
    }

    private void setAutoStart(boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getString(R.string.start_player_automatically_key), enabled);
        editor.apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean forSetAllSounds = getArguments().getBoolean(FOR_SET_ALL_SOUNDS);
        final View promptView = View.inflate(getActivity(), R.layout.dialog_start_player_checkbox, null);
        final CheckBox doThis = (CheckBox) promptView.findViewById(R.id.doThisAutomaticallyCheckBox);
        // Reads the live preference, so after the fragment is recreated the box still shows clicks
        // already made.
        doThis.setChecked(isAutoStartEnabled());
        doThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves straight away on each click; the positive button relies on this and does
                // not write the preference itself.
                setAutoStart(doThis.isChecked());
            }
        });
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.start_the_player));
        final String article = getString(R.string.the);
        final String requiresPlayingText = getString(R.string.feature_requires_the_song_to_be_playing);
        // The message is the article, then the quoted feature name, then the shared explanation.
        builder.setMessage(forSetAllSounds ?
                    (article + " \""+ getString(R.string.set_all_sounds) + "\" " + requiresPlayingText) :
                    (article + " \""+ getString(R.string.explore) + "\" " + requiresPlayingText));

        builder.setView(promptView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (forSetAllSounds) {
                    ((PlayerDialogHost) getActivity()).onSetAllSounds();
                } else {
                    ((PlayerDialogHost) getActivity()).onExplore();
                }
                dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Cancel discards checkbox changes; the back button and outside taps reach the
                // same reset through onCancel.
                resetAutoStart();
                dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // close the dialog if the storage permission is not granted
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    dismiss();
                }
            }
        });

        // Lets a tap outside cancel the dialog, which goes through onCancel below.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        resetAutoStart();
    }

    private static final String FOR_SET_ALL_SOUNDS = "FOR_SET_ALL_SOUNDS";
    /**
     * Argument keys shared by show, which writes them, and by onCreateDialog and resetAutoStart,
     * which read them.
     */
    private static final String ORIGINAL_DO_THIS_AUTOMATICALLY = "ORIGINAL_DO_THIS_AUTOMATICALLY";
}
