package com.valmetro.soundparty.android;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.core.library.Library;
import com.valmetro.soundparty.library.store.SongStore;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the editor as a user does: three songs of our own in the songs folder, MainActivity with
 * the storage permission granted, a tap on the song, a tap on the edit button, and EditActivity
 * built from the intent that the main screen started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorHarness {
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
        launchMain();
        editFromMain(song);
    }

    protected void launchMain() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("onboarded", true).commit();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        mainController.pause();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        mainController.resume();
        idle();
        // The first start installed the library and the samples; our songs take the samples' place.
        songsDir = new File(app.getExternalFilesDir(null), "songs");
        for (File sample : songsDir.listFiles()) {
            sample.delete();
        }
        for (int s = 0; s < SONGS.length; s++) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Song keys=\""
                    + (s == 1 ? "Blues" : "Pop") + "\" library=\"Default\" name=\"" + SONGS[s] + "\" tempo=\""
                    + (s == 1 ? "Fast" : "Normal") + "\">\n");
            for (int v = 0; v < 9; v++) {
                xml.append("<Voice>").append(v < VOICES[s].length ? VOICES[s][v] : "None|None|5|Normal").append("</Voice>\n");
            }
            try (FileWriter out = new FileWriter(new File(songsDir, SONGS[s] + ".song"))) {
                out.write(xml.append("</Song>\n").toString());
            }
        }
        mainController.pause().resume();
        idle();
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

    @After
    public void releasePlayer() {
        MidiPlayer.INSTANCE.destroy();
        Library.INSTANCE.setStorage(SongStore.EMPTY);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
        View item = edit.getWindow().getDecorView().findViewById(id);
        assertTrue(item.isEnabled());
        item.performClick();
        idle();
    }

    /** Taps the more-options button, then the item of the menu that pops up. */
    void more(int id) {
        edit.findViewById(com.valmetro.soundparty.R.id.moreOptionsButton).performClick();
        idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(edit.getWindowManager())).getViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) {
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + id);
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }
}
