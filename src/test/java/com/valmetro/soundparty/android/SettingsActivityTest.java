/*
 * Drives the settings screen through Robolectric as a user would: each test launches the main
 * screen with storage allowed, opens SettingsActivity from its action bar and stops the main
 * screen behind it, then taps preference rows and answers the dialogs they open. The steps come
 * from UserSteps by static import, and the two controller fields carry the main and settings
 * screens between a test's helpers. Results are read back from shared preferences, resolved theme
 * colours, the intents the screens start, toasts, and the player's song once the main screen and
 * the editor run under the new settings.
 */
package com.valmetro.soundparty.android;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NoteSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.valmetro.soundparty.android.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23-25: the settings screen, opened from the main screen's action bar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Set by openSettings or by a test directly; eachPreferenceReachesTheJobThatReadsIt later
     * restarts this stopped screen to see the new settings take effect.
     */
    private ActivityController<MainActivity> main;
    /**
     * After a theme change this controller's get() returns the recreated activity, so helpers call
     * settings.get() afresh each time instead of keeping the activity.
     */
    private ActivityController<SettingsActivity> settings;

    @After
    public void tearDown() {
        // The class does not extend UserSteps, so that class's own @After never runs here; without
        // this the player singleton and its song would carry into the next test.
        MidiPlayer.INSTANCE.destroy();
    }

    private void openSettings() {
        main = launchMain();
        settings = open(main.get(), R.id.action_settings, SettingsActivity.class);
        // Pausing and stopping the main screen matches the lifecycle it would have while covered
        // by settings, so a later restart().resume() is a real return to it.
        main.pause().stop();
    }

    private PreferenceFragmentCompat preferences() {
        // The preference fragment fills the activity's content view; it is looked up on each call
        // because recreating the activity replaces it.
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private String savedTheme() {
        // The empty default means a theme that was never saved reads as "" rather than null.
        return PreferenceManager.getDefaultSharedPreferences(settings.get()).getString("theme", "");
    }

    /** Taps the theme row, checks which radio button the picker shows checked, and taps `choice`. */
    private void pickTheme(String summary, int checked, int choice) {
        // The summary is checked before tapping so each call also proves what the previous pick
        // left displayed.
        assertEquals(summary, preferences().findPreference("theme").getSummary());
        tapPreference(preferences(), "Theme");
        AlertDialog picker = dialog();
        assertTrue(((RadioButton) picker.findViewById(checked)).isChecked());
        // Kept only to compare identities: the theme change is applied by recreating the activity,
        // which the idle() below lets finish.
        SettingsActivity before = settings.get();
        picker.findViewById(choice).performClick();
        idle();
        assertNotSame(before, settings.get()); // recreated under the new theme
    }

    @Test
    public void aPickedThemeIsSavedAndShown() {
        openSettings();
        // Blue is the starting summary; picking red must save the theme key "RedTheme" and resolve
        // colorPrimary to #F44336.
        pickTheme("Blue", R.id.blueRadioButton, R.id.redRadioButton);
        assertEquals("RedTheme", savedTheme());
        assertEquals(Color.parseColor("#F44336"), primaryColor(settings.get()));
        // The second pick starts from the red state left by the first, so it also checks that the
        // picker reopens with red already selected.
        pickTheme("Red", R.id.redRadioButton, R.id.trueBlackButton); // the colour swatch
        assertEquals("TrueBlackTheme", savedTheme());
        assertEquals("True black", preferences().findPreference("theme").getSummary());
        assertEquals(Color.BLACK, primaryColor(settings.get()));
    }

    @Test
    public void theOtherScreensComeBackUnderTheNewTheme() {
        main = launchMain();
        // Help and the editor are opened and stopped first so that three screens are in the
        // background when the theme changes.
        ActivityController<HelpActivity> help = open(main.get(), R.id.action_help, HelpActivity.class);
        help.pause().stop();
        main.get().findViewById(R.id.editButton).performClick();
        ActivityController<EditActivity> edit = next(main.get(), EditActivity.class);
        edit.pause().stop();
        settings = open(main.get(), R.id.action_settings, SettingsActivity.class);
        main.pause().stop();
        pickTheme("Blue", R.id.blueRadioButton, R.id.darkGrayRadioButton);
        Intent again = null;
        // The order edit, help, main means that when the loop ends `again` holds the main screen's
        // relaunch intent, which is the one rebuilt below.
        for (ActivityController<?> screen : Arrays.asList(edit, help, main)) {
            screen.restart().resume();
            // Coming back under an outdated theme, each screen finishes itself and starts a new
            // copy; filterEquals compares action, data, type, component and categories, not
            // extras.
            assertTrue(screen.get().isFinishing());
            again = shadowOf(screen.get()).getNextStartedActivity();
            assertTrue(screen.get().getIntent().filterEquals(again));
        }
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals(primaryColor(settings.get()), primaryColor(restarted));
        // The old main activity resolved its theme when it was created, so its colour still
        // belongs to the blue theme and must differ from the relaunched one.
        assertNotEquals(primaryColor(main.get()), primaryColor(restarted));
    }

    private void offer(String scheme, String action) throws Exception {
        // Until offer is called no activity handles these intents, which is how
        // anOpinionLeadsToTheStoreOrToAnEmail first sees the failure toasts.
        ComponentName app = new ComponentName("some.app", "some.app." + scheme);
        shadowOf(settings.get().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents started with startActivity resolve only against filters that include
        // CATEGORY_DEFAULT, so the filter would not match without it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(settings.get().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Taps the opinion row, answers the enjoyment question with `answer`, and OK. */
    private Intent giveOpinion(int answer, String question) {
        tapPreference(preferences(), "Tell us what you think of Soundparty");
        assertEquals("Enjoying Soundparty?", message(dialog()));
        press(dialog(), answer);
        assertEquals(question, message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Returns null when no started activity was recorded, which is what the test expects
        // before any handler is registered.
        return shadowOf(settings.get()).getNextStartedActivity();
    }

    @Test
    public void anOpinionLeadsToTheStoreOrToAnEmail() throws Exception {
        openSettings();
        String rating = settings.get().getString(R.string.how_about_a_rating);
        String feedback = settings.get().getString(R.string.would_you_mind_giving_feedback);
        // The positive answer to "Enjoying Soundparty?" leads to the rating question and the
        // neutral one to the feedback question; with no handler, OK yields no intent and a toast.
        assertNull(giveOpinion(AlertDialog.BUTTON_POSITIVE, rating));
        assertEquals(settings.get().getString(R.string.unable_to_view_play_store), ShadowToast.getTextOfLatestToast());
        assertNull(giveOpinion(AlertDialog.BUTTON_NEUTRAL, feedback));
        assertEquals(settings.get().getString(R.string.unable_to_create_email), ShadowToast.getTextOfLatestToast());

        offer("market", Intent.ACTION_VIEW);
        offer("mailto", Intent.ACTION_SENDTO);
        Intent store = giveOpinion(AlertDialog.BUTTON_POSITIVE, rating);
        // The store link is a market URI whose id is the app's package name.
        assertEquals("market://details?id=com.valmetro.soundparty", store.getDataString());
        Intent email = giveOpinion(AlertDialog.BUTTON_NEUTRAL, feedback);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertArrayEquals(new String[]{settings.get().getString(R.string.opinion_email_address)},
                email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject carries the app name, version and edition as the screen builds it.
        assertEquals("Soundparty 1.0 Basic", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Checks the list preference `key` shows its default, taps it and picks `item`. */
    private void choose(String key, String summary, int item) {
        // The summary shows the current value, which here must still be the default before the
        // pick.
        assertEquals(summary, preferences().findPreference(key).getSummary());
        tapPreference(preferences(), preferences().findPreference(key).getTitle().toString());
        // The item is a position in the dialog's list; the assertions below expect position 2 of
        // default_volume to give a volume of 3 and position 4 of the explore maximum to allow
        // volumes up to 5.
        shadowOf(dialog().getListView()).performItemClick(item);
        idle();
    }

    @Test
    public void eachPreferenceReachesTheJobThatReadsIt() {
        openSettings();
        choose("default_volume", "5", 2);
        choose("maximum_explore_voice_volume", "8", 4);
        // Tapping these two rows toggles their checkbox preferences.
        tapPreference(preferences(), "Create silent new songs");
        tapPreference(preferences(), "Start the player automatically");
        settings.get().onBackPressed();
        // The settings screen is fully destroyed before the main screen comes back, so any setting
        // that only took effect while settings was open would be missed.
        settings.pause().stop().destroy();
        main.restart().resume();
        idle();

        // A new song: the default volume on every voice, and silent.
        shadowOf(main.get()).clickMenuItem(R.id.action_add_song);
        idle();
        Pattern song = MidiPlayer.INSTANCE.getSong();
        for (int i = 0; i < song.getChannelCount(); i++) {
            // With default_volume set from position 2, every voice of the new song starts at 3,
            // and the silent-songs setting leaves each voice with no instrument and no sound.
            assertEquals(3, song.getChannelValue(i));
            assertEquals(Instrument.None, song.getChannelType(i));
            assertEquals(NoteSet.NONE, song.getChannelSound(i));
        }

        // The editor's Explore starts the player without asking, with volumes up to 5.
        main.get().findViewById(R.id.editButton).performClick();
        EditActivity edit = next(main.get(), EditActivity.class).get();
        shadowOf(edit).clickMenuItem(R.id.action_explore);
        idle();
        // No prompt is answered here, so the player running proves the autostart setting reached
        // the editor.
        assertTrue(MidiPlayer.INSTANCE.isPlaying());
        DialogFragment explore = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("explore");
        ((CheckBox) explore.getDialog().findViewById(R.id.soundCheckBox)).setChecked(false);
        ((CheckBox) explore.getDialog().findViewById(R.id.volumeCheckBox)).setChecked(true);
        explore.getDialog().findViewById(R.id.changeButton).performClick();
        for (int i = 0; i < song.getChannelCount(); i++) {
            // The player's current song is read on each pass rather than through the earlier
            // `song` reference; each voice volume must be 1, 3 or 5, at most the chosen maximum.
            assertTrue(Arrays.asList(1, 3, 5).contains(MidiPlayer.INSTANCE.getSong().getChannelValue(i)));
        }
    }
}
