package com.valmetro.soundparty.android;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetro.soundparty.android.shared.songlist.SongListFragment;
import com.valmetro.soundparty.android.shared.songlist.SongListState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as a user meets it: MainActivity launched as the launcher does, the storage prompt
 * answered, songs of our own in the songs folder, taps on the list, buttons, menus and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp") // a phone wide enough for both action bar icons
public abstract class MainScreenHarness extends UserSteps {
    static final int LIST = com.valmetro.soundparty.android.shared.R.id.songListView;
    static final int SELECTED = com.valmetro.soundparty.android.shared.R.id.selectedSongNameTextView;

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    /** A new process starts with no saved selection; the list keeps it in a static SongListState. */
    @Before
    public void forgetSelection() throws Exception {
        Field field = SongListFragment.class.getDeclaredField("selectionState");
        field.setAccessible(true);
        Object state = field.get(null);
        SongListState fresh = new SongListState();
        for (Field f : SongListState.class.getDeclaredFields()) {
            f.setAccessible(true);
            f.set(state, f.get(fresh));
        }
    }

    /** Launches MainActivity; the user answers the storage prompt with `allow`. */
    void launch(boolean allow) {
        controller = launchMain(allow);
        main = controller.get();
    }

    /** First launch (storage allowed), then our songs take the samples' place, then a restart. */
    void launchWith(String... names) throws IOException {
        launch(true);
        for (File sample : songsDir().listFiles()) {
            sample.delete();
        }
        for (int i = 0; i < names.length; i++) {
            write(names[i], "Piano|Chords|" + (i % 9 + 1) + "|Normal", "FingeredElectricBass|Bass|8|Low");
        }
        restart();
    }

    /** The app is closed and started again: a new MainActivity, storage already allowed. */
    void restart() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    File songsDir() {
        return new File(app.getExternalFilesDir(null), "songs");
    }

    /** Writes a song file: keys Pop, tempo Normal, the voices given and the rest silent. */
    void write(String name, String... voices) throws IOException {
        writeSong(songsDir(), name, "Pop", "Normal", voices);
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(songsDir(), name + ".song").toPath()), "UTF-8");
    }

    /** The song element of the file, without the blanks between tags. */
    String body(String name) throws IOException {
        String xml = read(name);
        return xml.substring(xml.indexOf("<Song")).replaceAll(">\\s+<", "><").trim();
    }

    ListView list() {
        return (ListView) main.findViewById(LIST);
    }

    /** The names the list shows, the checked one marked with ">". */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            rows.add((list().isItemChecked(i) ? ">" : "") + list().getItemAtPosition(i));
        }
        return rows;
    }

    String selected() {
        return ((TextView) main.findViewById(SELECTED)).getText().toString();
    }

    void tapRow(String name) {
        for (int i = 0; i < list().getCount(); i++) {
            if (name.equals(list().getItemAtPosition(i))) {
                shadowOf(list()).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    void tap(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /** Taps an action bar item (add, import), which must be enabled. */
    void action(int id) {
        action(main, id);
    }

    /** Taps the more-options button, then the item of the menu that pops up. */
    void more(int id) {
        more(main, id);
    }

    AlertDialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || !fragment.isAdded() ? null : (AlertDialog) fragment.getDialog();
    }

    void setClipboard(String text) {
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    String clipboard() {
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Taps the share button, then the choice of the share dialog with that text. */
    void share(String choice) {
        tap(com.valmetro.soundparty.R.id.shareButton);
        ListView choices = (ListView) dialog("share_song").findViewById(com.valmetro.soundparty.android.shared.R.id.share_destination_list_view);
        for (int i = 0; i < choices.getCount(); i++) {
            if (choice.equals(choices.getItemAtPosition(i).toString())) {
                choices.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    void assertRows(String... expected) {
        assertEquals(java.util.Arrays.asList(expected), rows());
    }
}
