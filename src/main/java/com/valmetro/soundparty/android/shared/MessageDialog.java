/*
 * Shows a dismissable alert with a message and an optional title. The static show methods pack the
 * text into the fragment's arguments, and onCreateDialog reads it back from there to build the
 * AlertDialog. Because the text is kept in the arguments rather than in fields, it is still
 * available when the system recreates the fragment.
 */
package com.valmetro.soundparty.android.shared;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

public class MessageDialog extends DialogFragment {

    public interface FragmentHost {
        FragmentManager getSupportFragmentManager();
    }

    public static void show(FragmentHost fragmentHost, final String message) {
        show(fragmentHost, null, message);
    }

    public static void show(FragmentHost fragmentHost, final String title, final String message) {
        MessageDialog dialog = new MessageDialog();
        Bundle bundle = new Bundle();
        // When there is no title the key is left out entirely, so onCreateDialog gets null back
        // and skips setTitle.
        if (title != null) {
            bundle.putString("TITLE", title);
        }
        bundle.putString("MESSAGE", message);
        dialog.setArguments(bundle);
        dialog.show(fragmentHost.getSupportFragmentManager(), "message");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args.getString("MESSAGE");
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
        String title = args.getString("TITLE");
        if (title != null) {
            alertDialog.setTitle(title);
        }
        // Together with setCancelable, lets the back key or a tap outside close the dialog, as
        // well as the OK button.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }
}
