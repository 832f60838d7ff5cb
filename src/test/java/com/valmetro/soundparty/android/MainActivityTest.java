/*
 * Runs the main screen's user jobs end to end in Robolectric through MainScreenHarness: storage
 * permission, onboarding, selection, play and pause, adding, importing, sharing, deleting,
 * duplicating, renaming and persistence across restarts. Most tests start with launchWith, which
 * replaces the bundled samples with named songs and restarts. They then act through taps, menus
 * and dialogs found by tag. The checks look at list rows, song files, the MidiPlayer singleton,
 * toasts and started intents. Song contents are compared either as raw XML or through
 * SongStringCodec on the loaded Library, so the checks cover both what is on disk and what the app
 * parses back.
 */
package com.valmetro.soundparty.android;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.codec.SongStringCodec;
import com.valmetro.soundparty.core.library.Library;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-9 of the main screen, each as a user does it. */
public class MainActivityTest extends MainScreenHarness {
    /**
     * These ids come from the shared module's R, which holds the storage error layout and its
     * settings button; the app's own R supplies the rest.
     */
    private static final int SHARED_ID_NORMAL = com.valmetro.soundparty.android.shared.R.id.normalLayout;
    private static final int SHARED_ID_ERROR = com.valmetro.soundparty.android.shared.R.id.storageErrorLayout;
    private static final int SHARED_ID_ERROR_TEXT = com.valmetro.soundparty.android.shared.R.id.storageErrorTextView;
    private static final int SHARED_ID_SETTINGS = com.valmetro.soundparty.android.shared.R.id.takeMeToSettingsButton;

    private static boolean sameDrawable(View view, int drawable) {
        // Drawables inflated from one resource share a ConstantState, so comparing by identity
        // tells which indicator a dot shows without comparing pixels.
        return view.getBackground().getConstantState() == ContextCompat.getDrawable(view.getContext(), drawable).getConstantState();
    }

    private static boolean shows(ImageButton button, int drawable) {
        // Compares pixels with Bitmap.sameAs; both drawables must be BitmapDrawable, or the casts
        // throw ClassCastException.
        return ((android.graphics.drawable.BitmapDrawable) button.getDrawable()).getBitmap()
                .sameAs(((android.graphics.drawable.BitmapDrawable) ContextCompat.getDrawable(button.getContext(), drawable)).getBitmap());
    }

    @Test
    public void grantedStorageListsTheBundledSampleSongsWithTheFirstSelected() throws Exception {
        launch(true);
        List<String> assets = new ArrayList<>();
        // Only .song assets count, and first launch must put one file per asset into the songs
        // folder.
        for (String asset : main.getAssets().list("xml")) {
            if (asset.endsWith(".song")) {
                assets.add(asset);
            }
        }
        assertEquals(assets.size(), songsDir().list().length);
        assertTrue(new File(app.getFilesDir(), "Default.library").exists());
        // Loop 2 comes before Loop 10, so the list orders number runs by their value rather than
        // character by character.
        assertRows(">Blues Jam", "Loop 1", "Loop 2", "Loop 10");
        assertEquals("Blues Jam", selected());
        assertEquals("Blues Jam", MidiPlayer.INSTANCE.getSong().getName());
        assertTrue(main.findViewById(R.id.playButton).isEnabled());
    }

    @Test
    public void refusedStorageShowsTheSettingsPrompt() {
        launch(false);
        assertEquals(View.GONE, main.findViewById(SHARED_ID_NORMAL).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(SHARED_ID_ERROR).getVisibility());
        assertEquals("Access to storage is needed to load and save songs.",
                ((TextView) main.findViewById(SHARED_ID_ERROR_TEXT)).getText().toString());
        TextView settings = (TextView) main.findViewById(SHARED_ID_SETTINGS);
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals("Take me to settings", settings.getText().toString());
        assertFalse(main.findViewById(R.id.playButton).isEnabled());
        assertFalse(main.getWindow().getDecorView().findViewById(R.id.action_add_song).isEnabled());
        // Robolectric has no app details page to resolve, so this button's only visible result is
        // the toast.
        tap(SHARED_ID_SETTINGS); // nothing here shows an app's details page
        assertEquals("Unable to open the settings.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job1OnboardingPagesOnFirstLaunchOnly() throws Exception {
        launch(true);
        Intent intent;
        // Other activities may start before onboarding, so started intents are drained until one
        // targets OnboardActivity; if none is queued, intent becomes null and the test fails on
        // getComponent.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(OnboardActivity.class.getName()));
        // The captured intent is replayed into a new OnboardActivity, because Robolectric only
        // records started activities.
        ActivityController<OnboardActivity> onboard = Robolectric.buildActivity(OnboardActivity.class, intent).setup();
        OnboardActivity screen = onboard.get();
        String[] headlines = {"Create", "Listen", "Share"};
        int[] colours = {R.color.onboard_page_background_0, R.color.onboard_page_background_1, R.color.onboard_page_background_2};
        int[] dots = {R.id.indicator0, R.id.indicator1, R.id.indicator2};
        // For each of the three pages the test checks the headline, body, image and pager
        // background colour, and that only the current dot uses indicator_selected. Next shows on
        // pages 0 and 1 and Finish on page 2; Next is tapped to reach the following page.
        for (int page = 0; page < 3; page++) {
            idle();
            View view = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
            assertEquals(headlines[page], ((TextView) view.findViewById(R.id.headlineTextView)).getText().toString());
            assertFalse(((TextView) view.findViewById(R.id.bodyTextView)).getText().toString().isEmpty());
            assertNotNull(((android.widget.ImageView) view.findViewById(R.id.imageView)).getDrawable());
            assertEquals(ContextCompat.getColor(screen, colours[page]),
                    ((ColorDrawable) screen.findViewById(R.id.viewPager).getBackground()).getColor());
            for (int dot = 0; dot < 3; dot++) {
                assertTrue(sameDrawable(screen.findViewById(dots[dot]), dot == page ? R.drawable.indicator_selected : R.drawable.indicator_unselected));
            }
            assertEquals(page < 2, screen.findViewById(R.id.nextButton).getVisibility() == View.VISIBLE);
            assertEquals(page == 2, screen.findViewById(R.id.finishButton).getVisibility() == View.VISIBLE);
            if (page < 2) {
                screen.findViewById(R.id.nextButton).performClick();
            }
        }
        screen.findViewById(R.id.finishButton).performClick();
        assertTrue(screen.isFinishing());
        // A second instance built from the same intent checks that Skip also finishes, without any
        // paging.
        OnboardActivity skipped = Robolectric.buildActivity(OnboardActivity.class, intent).setup().get();
        skipped.findViewById(R.id.skipButton).performClick();
        assertTrue(skipped.isFinishing());

        restart();
        // After a restart nothing is started, so onboarding appears on the first launch only.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void job2NoDefaultLibraryShowsItsErrorScreen() throws Exception {
        write("Mine", "Piano|Chords|5|Normal"); // songs but no library: nothing is installed
        launch(true);
        assertEquals(View.GONE, main.findViewById(SHARED_ID_NORMAL).getVisibility());
        assertEquals("Required library \"Default\" not found. No songs can be loaded.",
                ((TextView) main.findViewById(SHARED_ID_ERROR_TEXT)).getText().toString());
        assertEquals(View.GONE, main.findViewById(SHARED_ID_SETTINGS).getVisibility());
    }

    @Test
    public void job3TappingASongSelectsItAndABrokenOneShowsItsError() throws Exception {
        launchWith("Alpha", "Track 2", "Track 10");
        assertRows(">Alpha", "Track 2", "Track 10");
        tapRow("Track 10");
        assertRows("Alpha", "Track 2", ">Track 10");
        assertEquals("Track 10", selected());
        ListView list = list();
        // getView with a null convertView builds a fresh row; the checked row 2 must have a
        // background colour different from row 0's.
        int highlighted = ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor();
        assertNotEquals(((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor(), highlighted);
        assertEquals("Track 10", MidiPlayer.INSTANCE.getSong().getName());
        // launchWith gives song i a piano volume of i % 9 + 1, and Track 10 is index 2, so 2 % 9 +
        // 1 = 3.
        assertEquals(3, MidiPlayer.INSTANCE.getVoice(0).getVolume());
        assertEquals("FingeredElectricBass", MidiPlayer.INSTANCE.getSound(1).name());

        // The test expects Kazoo to be rejected, so selecting Broken must show an error naming
        // both the song and that sound and leave Play disabled.
        write("Broken", "Kazoo|Chords|5|Normal");
        restart();
        tapRow("Broken");
        AlertDialog error = dialog("message");
        assertTrue(message(error), message(error).startsWith("Song \"Broken\": "));
        assertTrue(message(error), message(error).contains("Kazoo"));
        assertFalse(main.findViewById(R.id.playButton).isEnabled());
    }

    @Test
    public void job4PlayStartsTheVoicesAndPauseStopsThem() throws Exception {
        launchWith("Beat");
        ImageButton play = (ImageButton) main.findViewById(R.id.playButton);
        assertTrue(shows(play, R.drawable.ic_play_circle_outline_white_48dp));
        // The log is cleared just before Play, so only messages from this playback are scanned.
        ShadowLog.clear();
        tap(R.id.playButton);
        assertTrue(MidiPlayer.INSTANCE.isPlaying());
        assertTrue(shows(play, R.drawable.ic_pause_circle_outline_white_48dp));
        // voice 0 (piano) on channel 0, voice 1 (bass) on channel 1: note on, then note off
        List<String> wanted = new ArrayList<>(Arrays.asList("90", "80", "91", "81"));
        // Output arrives asynchronously, so the MidiDriver log is polled every 50 ms for at most
        // 60 rounds, about 3 seconds. Each message's first two characters are struck from the
        // wanted list, which empties once note on and note off have been seen on both channels.
        for (int wait = 0; wait < 60 && !wanted.isEmpty(); wait++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MidiDriver")) {
                // remove(Object) drops only the first matching entry, and repeats of a status
                // already removed find nothing to remove.
                wanted.remove(item.msg.substring(0, 2));
            }
        }
        // Comparing with an empty list makes a failure print the status bytes that never appeared.
        assertEquals(new ArrayList<String>(), wanted);
        tap(R.id.playButton);
        assertFalse(MidiPlayer.INSTANCE.isPlaying());
        assertTrue(shows(play, R.drawable.ic_play_circle_outline_white_48dp));
        // After the pause, 400 ms of fresh log must hold no message starting with 9, that is no
        // note on on any channel; note offs may still appear.
        ShadowLog.clear();
        Thread.sleep(400);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MidiDriver")) {
            assertFalse(item.msg, item.msg.startsWith("9"));
        }
    }

    @Test
    public void job5AddMakesANewSongOrOffersTheLibraries() throws Exception {
        launchWith("Mine");
        // The second Add finds "New song" taken and makes "New song 1", and the newest song is
        // selected.
        action(R.id.action_add_song);
        action(R.id.action_add_song);
        assertRows("Mine", "New song", ">New song 1");
        // A default new song has one Piano voice at volume 5, the third field of the voice string.
        assertTrue(read("New song").contains("<Voice>Piano|Chords|5|Normal</Voice>"));

        // These preferences change the defaults for new songs: volume 7, and silent voices whose
        // sound and notes are None.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("default_volume", "7").putBoolean("create_silent_new_songs", true).commit();
        action(R.id.action_add_song);
        assertTrue(read("New song 2").contains("<Voice>None|None|7|Normal</Voice>"));
        assertFalse(read("New song 2").contains("Piano"));

        // Copies the bundled Default library as Extra.library with only its name attribute
        // changed. After the restart two libraries exist, so Add offers a choice instead of
        // creating a song at once.
        try (InputStream in = main.getAssets().open("xml/Default.library");
             FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "Extra.library"))) {
            out.write(new String(in.readAllBytes(), "UTF-8").replace("name=\"Default\"", "name=\"Extra\"").getBytes("UTF-8"));
        }
        restart();
        action(R.id.action_add_song);
        ListView libraries = (ListView) dialog("add_song").findViewById(com.valmetro.soundparty.android.shared.R.id.libraryListView);
        assertEquals("Default", libraries.getItemAtPosition(0));
        assertEquals("Extra", libraries.getItemAtPosition(1));
        // Picking position 1, Extra, creates "New song 3", and its file records library="Extra".
        libraries.performItemClick(null, 1, 1);
        idle();
        assertEquals("New song 3", selected());
        assertTrue(read("New song 3").contains("library=\"Extra\""));
    }

    @Test
    public void job6ImportTakesTheSharedTextAndNamesEachFault() throws Exception {
        launchWith("Mine");
        // Exports Mine to the clipboard, then renames the song in that text to Copy so the import
        // does not collide. The imported body must equal Mine's with the name replaced.
        share("Clipboard");
        String text = clipboard();
        setClipboard(text.replace("Mine|", "Copy|"));
        action(R.id.action_import_song);
        assertRows(">Copy", "Mine");
        assertEquals(body("Mine").replace("Mine", "Copy"), body("Copy"));

        // header is the text up to the first '|', for example "Soundparty-Mine". The last fault
        // replaces it with a name that contains a slash.
        String header = text.substring(0, text.indexOf('|'));
        String[][] faults = {
                {"", "Could not create a song from the clipboard."},
                {"hello", "Could not create a song from the clipboard."},
                {text.replace("|K01", "|Z99"), "The song refers to an unknown sound, notes or chord."},
                {text + " " + text, "Cannot import more than one song at a time."},
                {text.replace(header, "Soundparty-A/B"), "The song name is empty or contains illegal characters."}};
        // Each faulty clipboard must show its own toast; fault[0] is the assertion message, so a
        // failure names the input that caused it.
        for (String[] fault : faults) {
            setClipboard(fault[0]);
            action(R.id.action_import_song);
            assertEquals(fault[0], fault[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the faulty imports added a row.
        assertRows(">Copy", "Mine");
        // Importing the original text again collides with Mine, and the app asks in the
        // import_exists dialog instead of showing a toast.
        setClipboard(text);
        action(R.id.action_import_song);
        assertEquals("The imported song is named \"Mine\". You already have a song with this name.",
                message(dialog("import_exists")));
    }

    @Test
    public void job7ShareCopiesTheOneLineTextOrStartsEachApp() throws Exception {
        launchWith("Mine");
        share("Clipboard");
        String text = clipboard();
        assertTrue(text, text.startsWith("Soundparty-Mine||K01"));
        // The clipboard text equals SongStringCodec's format of the saved song, so sharing and the
        // codec produce the same line.
        assertEquals(text, new SongStringCodec(Library.INSTANCE).format(Library.INSTANCE.load("Mine")));
        assertEquals("Copied \"Mine\" to the clipboard.", ShadowToast.getTextOfLatestToast());
        // No app on the test device handles these choices, so each one ends in its own failure
        // toast.
        String[][] nothingTakes = {{"Text message", "Unable to create a text message."}, {"Twitter", "Unable to create a tweet."},
                {"E-mail", "Unable to create an e-mail."}, {"Other apps…", "Unable to share."}};
        for (String[] choice : nothingTakes) {
            share(choice[0]);
            assertEquals(choice[1], ShadowToast.getTextOfLatestToast());
        }
        // Registers a mail app that answers ACTION_SENDTO for the mailto scheme. E-mail then
        // starts an intent for it carrying the song's subject and the same text as the clipboard.
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, filter);
        share("E-mail");
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:", sent.getDataString());
        assertEquals("Soundparty song \"Mine\"", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void job8MoreMenuDeletesDuplicatesAndRenames() throws Exception {
        launchWith("Song 1", "Song 2", "Song 3");
        tapRow("Song 2");
        // Delete asks first; once confirmed, the next row, Song 3, becomes selected and Song 2's
        // file is gone.
        more(R.id.action_delete);
        assertEquals("Delete \"Song 2\"?", message(dialog("delete_song")));
        press(dialog("delete_song"), AlertDialog.BUTTON_POSITIVE);
        assertRows("Song 1", ">Song 3");
        assertFalse(new File(songsDir(), "Song 2.song").exists());

        // Duplicating Song 3 adds " 1" to the name, and the copy differs from the original only in
        // its name.
        more(R.id.action_duplicate);
        assertRows("Song 1", "Song 3", ">Song 3 1");
        assertEquals(body("Song 3").replace("Song 3", "Song 3 1"), body("Song 3 1"));

        more(R.id.action_rename);
        AlertDialog rename = dialog("song_name");
        TextView name = (TextView) rename.findViewById(com.valmetro.soundparty.android.shared.R.id.songNameEditText);
        TextView exists = (TextView) rename.findViewById(com.valmetro.soundparty.android.shared.R.id.nameExistsTextView);
        assertEquals("Song 3 1", name.getText().toString());
        controller.pause().resume(); // leaving the app and coming back keeps the checks
        // An empty name and an existing name both disable OK, and an existing name also shows the
        // name-exists notice.
        name.setText("");
        assertFalse(rename.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        name.setText("Song 1");
        assertFalse(rename.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(View.VISIBLE, exists.getVisibility());
        name.setText("Encore");
        assertTrue(rename.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        press(rename, AlertDialog.BUTTON_POSITIVE);
        // The renamed song Encore sorts first and stays selected, and its old file no longer
        // exists.
        assertRows(">Encore", "Song 1", "Song 3");
        assertFalse(new File(songsDir(), "Song 3 1.song").exists());
        assertEquals(body("Song 3").replace("Song 3", "Encore"), body("Encore"));

        more(R.id.action_rename); // another song's name in other letter case is a new name
        ((TextView) dialog("song_name").findViewById(com.valmetro.soundparty.android.shared.R.id.songNameEditText)).setText("song 1");
        // Only an exact match counts as taken, so "song 1" is accepted next to "Song 1".
        assertTrue(dialog("song_name").getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        press(dialog("song_name"), AlertDialog.BUTTON_POSITIVE);
        assertRows(">song 1", "Song 1", "Song 3");
    }

    /** Restarts the app and checks that it lists the same songs with the same contents. */
    private void assertSurvivesRestart() {
        SongStringCodec codec = new SongStringCodec(Library.INSTANCE);
        // Names and contents are captured before the restart, and afterwards names come from the
        // list rows. The check therefore also needs the list to show the songs in
        // getPlaceholderNames order.
        List<String> names = new ArrayList<>(Library.INSTANCE.getPlaceholderNames());
        List<String> before = new ArrayList<>();
        for (String name : names) {
            // Formatting through the codec compares song contents regardless of how the XML is
            // laid out in the file.
            before.add(codec.format(Library.INSTANCE.load(name)));
        }
        restart();
        List<String> after = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            after.add(codec.format(Library.INSTANCE.load((String) list().getItemAtPosition(i))));
        }
        assertEquals(before, after);
    }

    @Test
    public void job9EveryChangeSurvivesARestart() throws Exception {
        // A restart check follows each change (add, duplicate, rename, delete, import). The final
        // rows and file names show exactly one .song file per listed song.
        launchWith("Song 1", "Song 2");
        action(R.id.action_add_song);
        assertSurvivesRestart();
        tapRow("Song 2");
        more(R.id.action_duplicate);
        assertSurvivesRestart();
        tapRow("Song 2 1");
        more(R.id.action_rename);
        ((TextView) dialog("song_name").findViewById(com.valmetro.soundparty.android.shared.R.id.songNameEditText)).setText("Kept");
        press(dialog("song_name"), AlertDialog.BUTTON_POSITIVE);
        assertSurvivesRestart();
        tapRow("Song 1");
        more(R.id.action_delete);
        press(dialog("delete_song"), AlertDialog.BUTTON_POSITIVE);
        assertSurvivesRestart();
        tapRow("Kept");
        share("Clipboard");
        // The exported song is renamed to Imported, so the import does not hit the name-exists
        // dialog for Kept.
        setClipboard(clipboard().replace("Kept|", "Imported|"));
        action(R.id.action_import_song);
        assertSurvivesRestart();
        assertRows(">Imported", "Kept", "New song", "Song 2");
        assertEquals(Arrays.asList("Imported.song", "Kept.song", "New song.song", "Song 2.song"), sortedFiles());
    }

    private List<String> sortedFiles() {
        // File.list gives no fixed order, so the names are sorted before they are compared.
        List<String> files = new ArrayList<>(Arrays.asList(songsDir().list()));
        java.util.Collections.sort(files);
        return files;
    }
}
