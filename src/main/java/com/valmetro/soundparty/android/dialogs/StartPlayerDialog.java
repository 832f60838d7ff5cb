package com.valmetro.soundparty.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.a.a_2;
import android.support.v4.app.e;
import android.support.v4.app.k;
import android.support.v7.app.b;
import android.view.View;
import android.widget.CheckBox;

import com.valmetro.soundparty.R;

/**
 * Asks whether to start the player before "set all sounds" or "explore", and offers a checkbox to
 * do this automatically from now on.
 */
public class StartPlayerDialog extends e {
    public interface PlayerDialogHost {
        void onSetAllSounds();
        void onExplore();
        k f();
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
        // Stores the preference value from before the dialog opened, so cancelling can undo
        // checkbox changes made while it was shown.
        args.putBoolean(ORIGINAL_DO_THIS_AUTOMATICALLY, PreferenceManager.getDefaultSharedPreferences(applicationContext).
                getBoolean(applicationContext.getString(R.string.start_player_automatically_key), false));
        dialog.g(args);
        dialog.a(host.f(), "start_player");
    }

    /**
     * Restores the auto-start preference to the value it had when the dialog opened.
     */
    private void resetAutoStart() {
        Bundle args = j();
        setAutoStart(args.getBoolean(ORIGINAL_DO_THIS_AUTOMATICALLY));
    }

    private boolean isAutoStartEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(o());
        return prefs.getBoolean(b(R.string.start_player_automatically_key), false);
    }

    private void setAutoStart(boolean b) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(o());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(b(R.string.start_player_automatically_key), b);
        editor.apply();
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        final boolean forSetAllSounds = j().getBoolean(FOR_SET_ALL_SOUNDS);
        final View promptView = View.inflate(o(), R.layout.dialog_start_player_checkbox, null);
        final CheckBox doThis = (CheckBox) promptView.findViewById(R.id.doThisAutomaticallyCheckBox);
        doThis.setChecked(isAutoStartEnabled());
        // The preference is written on each click rather than on OK, which is why cancel paths
        // must call resetAutoStart.
        doThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAutoStart(doThis.isChecked());
            }
        });
        final b.a builder = new b.a(o());
        builder.a(b(R.string.start_the_player));
        final String verb = b(R.string.the);
        final String captionoid = b(R.string.feature_requires_the_song_to_be_playing);
        builder.b(forSetAllSounds ?
                    (verb + " \""+ b(R.string.set_all_sounds) + "\" " + captionoid) :
                    (verb + " \""+ b(R.string.explore) + "\" " + captionoid));

        builder.b(promptView);
        builder.a(b(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The hosting context is cast to PlayerDialogHost, so the dialog may only be shown
                // from a host that implements it.
                if (forSetAllSounds) {
                    ((PlayerDialogHost) o()).onSetAllSounds();
                } else {
                    ((PlayerDialogHost) o()).onExplore();
                }
                // OK keeps the checkbox value that is already saved; only cancel rolls it back.
                c();
            }
        });
        builder.b(b(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The cancel button restores the original preference; cancelling by back or
                // outside touch is handled in onCancel.
                resetAutoStart();
                c();
            }
        });
        final b dialog = builder.b();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // close the dialog if the storage permission is not granted
                if (a_2.a(o(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Checked on each show, so the dialog closes at once while storage permission
                    // is missing.
                    c();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Covers cancellation by back press or outside touch, which bypasses the cancel button
        // listener.
        resetAutoStart();
    }

    private static final String FOR_SET_ALL_SOUNDS = "FOR_SET_ALL_SOUNDS";
    private static final String ORIGINAL_DO_THIS_AUTOMATICALLY = "ORIGINAL_DO_THIS_AUTOMATICALLY";
}
