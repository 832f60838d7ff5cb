/*
 * Lets the user share a song's text through a text message, Twitter, email, the clipboard or the
 * system share chooser. show puts the subject prefix, song name and text into the fragment
 * arguments. onCreateDialog copies them into fields and builds a list dialog; a click on an item
 * dismisses the dialog and calls one private share method, chosen by the item's displayed text.
 * Every share method except the clipboard one checks that some activity can handle its intent
 * before starting it, and otherwise shows a failure toast.
 */
package com.valmetro.soundparty.android.shared;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ShareDialog extends DialogFragment {

    /**
     * These fields are filled only in onCreateDialog. The share methods rely on that, which holds
     * because only the list's item clicks call them.
     */
    private String subjectPrefix;

    private String songName;

    private String dataString;

    public static void show(FragmentManager fragmentManager, final String subjectPrefix,
                            final String songName, final String dataString) {
        ShareDialog dialog = new ShareDialog();
        Bundle bundle = new Bundle();
        bundle.putString("SONG_MODIFIER", subjectPrefix);
        bundle.putString("SONG_NAME", songName);
        bundle.putString("DATA_STRING", dataString);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "share_song");
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        subjectPrefix = args.getString("SONG_MODIFIER");
        songName = args.getString("SONG_NAME");
        dataString = args.getString("DATA_STRING");
        View shareView = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_song, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.share) + " \"" + songName + "\" " + getString(R.string.using_dot_dot_dot))
                .setView(shareView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
        final ListView listView = (ListView) shareView.findViewById(R.id.share_destination_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items are matched by their text against localized strings, so the list entries
                // must use exactly these string resources. Any other entry, including one whose
                // text differs, falls through to the system chooser.
                String share = listView.getItemAtPosition(position).toString();
                // The list dialog is closed first in every branch, so it goes away even when the
                // chosen action ends in a failure toast.
                dialog.dismiss();
                if (share.equals(getString(R.string.text_message))) {
                    sendTextMessage();
                } else if (share.equals(getString(R.string.twitter))) {
                    shareToTwitter();
                } else if (share.equals(getString(R.string.email))) {
                    sendEmail();
                } else if (share.equals(getString(R.string.clipboard))) {
                    copyToClipboard();
                } else {
                    shareViaChooser();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Checked once the dialog is on screen: without the external storage write
                // permission the fragment dismisses itself at once, so no share option can be
                // picked.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    dismiss();
                }
            }
        });
        return dialog;
    }

    private void sendTextMessage() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // An sms: URI with no number limits the intent to messaging apps and leaves the recipient
        // for the user to fill in. The text goes into both sms_body and EXTRA_TEXT, so an app that
        // reads either extra gets it.
        intent.setData(Uri.parse("sms:"));
        intent.putExtra("sms_body", dataString);
        intent.putExtra(Intent.EXTRA_TEXT, dataString);
        // A null from resolveActivity means no installed app handles the intent, and the code goes
        // straight to the toast.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                getActivity().startActivity(intent);
                return;
            } catch (ActivityNotFoundException exception) {
                // should not happen, but we'll handle it anyway
            }
        }
        Toast.makeText(getActivity(),
                R.string.unable_to_create_text_message,
                Toast.LENGTH_SHORT).show();
    }

    private void shareToTwitter() {
        // The text is percent-encoded so that spaces, ampersands and other reserved characters
        // stay inside the single text query parameter.
        String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", encodeUrl(dataString));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

        // Narrow down the list of apps to twitter only via package.
        List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            // If several packages match, the last one checked wins. With no match the intent stays
            // unpinned, so any app that handles the link can open it.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                intent.setPackage(info.activityInfo.packageName);
            }
        }

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                getActivity().startActivity(intent);
                return;
            } catch (ActivityNotFoundException exception) {
                // should not happen, but we'll handle it anyway
            }
        }
        Toast.makeText(getActivity(),
                R.string.unable_to_create_tweet,
                Toast.LENGTH_SHORT).show();
    }

    private void sendEmail() {
        // Use Intent.ACTION_SENDTO with a scheme of mailto so only
        // email clients are displayed in the intent chooser.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        // Example: prefix Listen to and song Intro give the subject Listen to "Intro"; the chooser
        // path builds its subject the same way.
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectPrefix + " \"" + songName + "\"");
        intent.putExtra(Intent.EXTRA_TEXT, dataString);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                getActivity().startActivity(intent);
                return;
            } catch (ActivityNotFoundException exception) {
                // should not happen, but we'll handle it anyway
            }
        }
        Toast.makeText(getActivity(),
                R.string.unable_to_create_email,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * The clip's label is the song name and its content is the shared text.
     */
    private void copyToClipboard() {
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText(songName, dataString);
        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);

        // No handler check is needed here. The confirmation toast reads the copied string, then
        // the song name in quotes, then the to_clipboard string.
        String copied = getString(R.string.copied);
        String to_clipboard = getString(R.string.to_clipboard);
        Toast.makeText(getActivity(),
                copied + " \"" + songName + "\" " + to_clipboard,
                Toast.LENGTH_SHORT).show();
    }

    private void shareViaChooser() {
        // Create the text message with a string.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectPrefix + " \"" + songName + "\"");
        intent.putExtra(Intent.EXTRA_TEXT, dataString);
        // The check runs on the plain ACTION_SEND intent, and the chooser wrapping it is built
        // only once some app is known to accept text/plain.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                String share = getString(R.string.share);
                String using = getString(R.string.using);
                String chooserTitle = share + " \"" + songName + "\" " + using;
                // createChooser shows the picker, with a title naming the song, instead of going
                // straight to a default app the user may have set.
                getActivity().startActivity(Intent.createChooser(intent, chooserTitle));
                return;
            } catch (ActivityNotFoundException exception) {
                // should not happen, but we'll handle it anyway
            }
        }
        Toast.makeText(getActivity(),
                R.string.unable_to_share,
                Toast.LENGTH_SHORT).show();
    }

    private String encodeUrl(String url) {
        try {
            // Every Java platform must support UTF-8, so this catch only turns a checked exception
            // into an unchecked one rather than handling a real case.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + url);
        }
    }
}
