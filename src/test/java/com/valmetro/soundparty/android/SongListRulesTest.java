/*
 * Exercises the song library rules through the main screen only: the song limit of the basic
 * edition, name filtering and trimming, numbering of copies and new songs, the choices offered
 * when an imported name is taken, the reporting of broken library files, and the command history.
 * Each test starts the screen with given songs through MainScreenHarness, acts through its taps,
 * menus and dialogs, and reads the outcome from rows, the selected name, toasts, dialog messages
 * and files in the songs folder. Imports go through the clipboard: a song is shared there, its
 * name part rewritten, and the import action reads it back. The history is read by reflection from
 * private fields.
 */
package com.valmetro.soundparty.android;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.shared.songlist.SongListFragment;
import com.valmetro.soundparty.core.library.Repository;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The rules that the main screen's jobs rest on, each through the screen. */
public class SongListRulesTest extends MainScreenHarness {
    /**
     * These views come from the shared module's resources, not the app's R.
     */
    private static final int NAME_FIELD = com.valmetro.soundparty.android.shared.R.id.songNameEditText;
    private static final int NAME_EXISTS = com.valmetro.soundparty.android.shared.R.id.nameExistsTextView;

    /** Imports the shared text of `from` under another name (the name field as the text gives it). */
    private void importAs(String from, String name) {
        tapRow(from);
        share("Clipboard");
        String text = clipboard();
        // The text up to the first '|' is taken as the name part and replaced; for example
        // "Soundparty-Mine|…" imported as "Eleven" becomes "Soundparty-Eleven|…". The clipboard
        // text must contain '|', or indexOf returns -1 and substring(-1) throws.
        setClipboard("Soundparty-" + name + text.substring(text.indexOf('|')));
        action(R.id.action_import_song);
    }

    @Test
    public void theBasicEditionStopsAtItsSongLimit() throws Exception {
        String[] ten = new String[10];
        for (int i = 0; i < 10; i++) {
            ten[i] = "Song " + (i + 1);
        }
        launchWith(ten);
        String limit = "The song limit of the basic version is 10";
        // With ten songs, adding, duplicating and importing must each be refused with the same
        // toast.
        action(R.id.action_add_song);
        assertEquals(limit, ShadowToast.getTextOfLatestToast());
        // Resetting the toasts between attempts keeps each assertion from passing on the previous
        // attempt's toast.
        ShadowToast.reset();
        more(R.id.action_duplicate);
        assertEquals(limit, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        importAs("Song 1", "Eleven");
        assertEquals(limit, ShadowToast.getTextOfLatestToast());
        assertEquals(10, list().getCount());
        // Checking the folder as well as the list shows that no refused song was written to disk.
        assertEquals(10, songsDir().list().length);

        write("Song 11", "Piano|Chords|5|Normal"); // one more from elsewhere: the list warns on loading
        restart();
        // A song written outside the app is still listed, so the limit blocks creating songs but
        // not loading an eleventh.
        assertEquals(11, list().getCount());
        assertEquals(limit, message(dialog("message")));
    }

    @Test
    public void namesAreFilteredAndNormalised() throws Exception {
        launchWith("Mine");
        // Regular spaces and no-break spaces at both ends are trimmed, so the list row and the
        // file are both named "Night Mix".
        importAs("Mine", " \u00A0Night Mix\u00A0 ");
        assertRows("Mine", ">Night Mix");
        assertTrue(new File(songsDir(), "Night Mix.song").exists());
        String long250 = new String(new char[250]).replace('\0', 'x');
        importAs("Mine", long250);
        // A 250-character name is cut to its first 200 characters.
        assertEquals(long250.substring(0, 200), selected());
        for (String illegal : new String[]{"A*B", "Why?", "  \u00A0 "}) {
            importAs("Mine", illegal);
            assertEquals(illegal, "The song name is empty or contains illegal characters.", ShadowToast.getTextOfLatestToast());
        }
        // Only "Mine", "Night Mix" and the 200-character song exist; none of the three refused
        // imports added a row.
        assertEquals(3, list().getCount());

        tapRow("Mine");
        more(R.id.action_rename);
        TextView field = (TextView) dialog("song_name").findViewById(NAME_FIELD);
        // The rename field filters as text is set: tab, slash, double quote and the euro sign are
        // dropped while the accented letters are kept.
        field.setText("Tab\tSlash/Quote\"Euro\u20ACÉté");
        assertEquals("TabSlashQuoteEuroÉté", field.getText().toString());
    }

    @Test
    public void copiesTakeTheFirstFreeNumber() throws Exception {
        launchWith("Song", "Song 1", "Song 3", "New song");
        tapRow("Song");
        more(R.id.action_duplicate);
        // "Song 1" and "Song 3" are taken, so the copy of "Song" gets the first free number, 2.
        assertEquals("Song 2", selected());
        more(R.id.action_duplicate); // now of "Song 2"
        // A number is appended to the whole name rather than increasing the existing one: a copy
        // of "Song 2" is "Song 2 1".
        assertEquals("Song 2 1", selected());
        action(R.id.action_add_song);
        // "New song" already exists, so the new song is numbered as copies are.
        assertEquals("New song 1", selected());
        assertRows("New song", ">New song 1", "Song", "Song 1", "Song 2", "Song 2 1", "Song 3");
    }

    @Test
    public void aTakenNameOnImportIsCancelledReplacedOrRenamed() throws Exception {
        launchWith("Mine", "Mine 1", "Other");
        String mine = body("Mine");
        importAs("Other", "Mine");
        // The neutral button of the name-taken dialog cancels, leaving the existing song's content
        // as it was.
        press(dialog("import_exists"), AlertDialog.BUTTON_NEUTRAL); // Cancel
        assertNull(dialog("import_exists"));
        assertEquals(mine, body("Mine"));

        importAs("Other", "Mine");
        press(dialog("import_exists"), AlertDialog.BUTTON_NEGATIVE); // Replace
        AlertDialog confirm = dialog();
        assertEquals("Replace \"Mine\"?", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("\"Mine\" was replaced with the imported version.", ShadowToast.getTextOfLatestToast());
        // The replaced song holds the imported song's content, with its own name where the
        // source's name appeared.
        assertEquals(body("Other").replace("Other", "Mine"), body("Mine"));
        assertRows(">Mine", "Mine 1", "Other");

        importAs("Other", "Mine");
        press(dialog("import_exists"), AlertDialog.BUTTON_POSITIVE); // Rename
        AlertDialog rename = dialog("rename_imported");
        TextView field = (TextView) rename.findViewById(NAME_FIELD);
        // "Mine" and "Mine 1" are taken, so the suggested new name is "Mine 2".
        assertEquals("Mine 2", field.getText().toString());
        // The name checks must keep working on the open dialog after the screen pauses and
        // resumes.
        controller.pause().resume(); // leaving the app and coming back keeps the checks
        field.setText(" ");
        assertFalse(rename.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        field.setText("Other");
        // An existing name disables OK just as a blank one does, and also shows the name-exists
        // text.
        assertFalse(rename.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(View.VISIBLE, rename.findViewById(NAME_EXISTS).getVisibility());
        field.setText("Fresh");
        press(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Song imported as \"Fresh\"", ShadowToast.getTextOfLatestToast());
        assertRows(">Fresh", "Mine", "Mine 1", "Other");
        assertEquals(body("Other").replace("Other", "Fresh"), body("Fresh"));
    }

    @Test
    public void libraryErrorsAreShownTogetherWhenTheListAppears() throws Exception {
        launchWith("Mine");
        for (String bad : new String[]{"Bad", "Worse"}) {
            try (FileWriter out = new FileWriter(new File(app.getFilesDir(), bad + ".library"))) {
                // One file is cut off inside its opening tag and the other has defaultKeys="None";
                // both must fail to load.
                out.write(bad.equals("Bad") ? "<Library name=\"Bad\"" : "<Library name=\"Worse\" defaultKeys=\"None\"></Library>");
            }
        }
        restart();
        AlertDialog error = dialog("message");
        // The errors arrive in one dialog, separated by blank lines.
        String[] errors = message(error).split("\n\n");
        java.util.Arrays.sort(errors); // in the order the folder lists the files
        assertEquals(2, errors.length);
        assertTrue(errors[0], errors[0].startsWith("Library \"Bad\": "));
        assertTrue(errors[1], errors[1].startsWith("Library \"Worse\": "));
        // The broken libraries do not stop the song list from loading.
        assertRows(">Mine");
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on exactly that class, not inherited ones,
        // which is why the declaring type is passed separately from the owner.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private String history() throws Exception {
        Object fragment = main.getSupportFragmentManager().findFragmentById(R.id.songListFragment);
        // Goes from the song list fragment to its private songLibrary, then to that Repository's
        // private history, and uses the history's text form.
        return field(Repository.class, field(SongListFragment.class, fragment, "songLibrary"), "history").toString();
    }

    @Test
    public void eachCommandIsKeptInTheRepositorysHistoryNewestFirst() throws Exception {
        launchWith("Song");
        assertEquals("Undo (size=0):\nRedo (size=0):\n", history());
        // Creating a new song, duplicating "Song" into "Song 1", renaming that copy to "Twin" and
        // deleting it gives four commands in the undo list.
        action(R.id.action_add_song);
        tapRow("Song");
        more(R.id.action_duplicate);
        more(R.id.action_rename);
        ((TextView) dialog("song_name").findViewById(NAME_FIELD)).setText("Twin");
        press(dialog("song_name"), AlertDialog.BUTTON_POSITIVE);
        more(R.id.action_delete);
        press(dialog("delete_song"), AlertDialog.BUTTON_POSITIVE);
        List<String> edits = new ArrayList<>();
        // Index 0 is the newest command and the redo list stays empty because nothing was undone.
        edits.add("Undo (size=4):");
        edits.add("  0=DeleteCommand: Delete \"Twin\".");
        edits.add("  1=RenameCommand: Rename \"Song 1\" to \"Twin\".");
        edits.add("  2=DuplicateCommand: Duplicate \"Song\".");
        edits.add("  3=CreateCommand: Create new.");
        edits.add("Redo (size=0):");
        assertEquals(String.join("\n", edits) + "\n", history());
        restart(); // every start of the screen begins a new history
        assertEquals("Undo (size=0):\nRedo (size=0):\n", history());
    }
}
