package com.valmetro.soundparty.android;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editor as a user does: three songs of our own in the songs folder, MainActivity with
 * the storage permission granted, a tap on the song, a tap on the edit button, and EditActivity
 * built from the intent that the main screen started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorHarness extends UserSteps {
    static final String[] SONGS = {"Mine 1", "Mine 2", "Mine 3"};
    static final String[][] VOICES = {
            {"Piano|Chords|6|Normal", "FingeredElectricBass|Bass|8|Low", "Vibraphone|Arpeggio|3|High"},
            {"Trumpet|Melody|4|Normal", "AcousticBass|Bass|9|Low", "TaikoDrum|Beat|7|Normal", "Flute|Offbeat|2|Highest"},
            {"Violin|Melody|5|High"}};

    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;
    protected ActivityController<EditActivity> controller;
    protected EditActivity edit;
    protected File songsDir;
    private int requestCode;

    protected void openEditor(String song) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("onboarded", true).commit();
        mainController = launchMain(true);
        main = mainController.get();
        // The first start installed the library and the samples; our songs take the samples' place.
        songsDir = new File(app.getExternalFilesDir(null), "songs");
        for (File sample : songsDir.listFiles()) {
            sample.delete();
        }
        for (int s = 0; s < SONGS.length; s++) {
            writeSong(songsDir, SONGS[s], s == 1 ? "Blues" : "Pop", s == 1 ? "Fast" : "Normal", VOICES[s]);
        }
        mainController.pause().resume();
        idle();
        editFromMain(song);
    }

    /** Taps the song on the main screen, then the edit button; the editor comes to the front. */
    protected void editFromMain(String song) {
        ListView songs = (ListView) main.findViewById(com.valmetro.soundparty.android.shared.R.id.songListView);
        for (int i = 0; i < songs.getCount(); i++) {
            if (song.equals(songs.getItemAtPosition(i))) {
                shadowOf(songs).performItemClick(i);
            }
        }
        idle();
        main.findViewById(com.valmetro.soundparty.R.id.editButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        requestCode = started.requestCode;
        mainController.pause();
        controller = Robolectric.buildActivity(EditActivity.class, started.intent).setup();
        edit = controller.get();
        mainController.stop();
        idle();
    }

    /** The editor's result goes back to the main screen, which comes to the front again. */
    protected void returnToMain() {
        controller.pause();
        shadowOf(main).callOnActivityResult(requestCode, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        mainController.restart().resume();
        controller.stop().destroy();
        idle();
    }

    ListView voiceList() {
        return (ListView) edit.findViewById(com.valmetro.soundparty.R.id.voiceListView);
    }

    /** The row of the voice list at the position (0 chord, 1 tempo, 2.. voices), as the list shows it. */
    View row(int position) {
        ListView list = voiceList();
        return list.getAdapter().getView(position, null, list);
    }

    String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    void tap(int position) {
        shadowOf(voiceList()).performItemClick(position);
        idle();
    }

    AlertDialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** Taps the row that shows the text, scrolling it into view first. */
    static void pick(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Taps the action bar item. */
    void action(int id) {
        action(edit, id);
    }

    /** Taps the more-options button, then the item of the menu that pops up. */
    void more(int id) {
        more(edit, id);
    }
}
