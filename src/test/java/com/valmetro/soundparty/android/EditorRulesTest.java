/*
 * Checks that Cancel in the editor's tempo picker and in the Explore dialog puts back only what
 * that dialog changed, even after the editor activity has been recreated. Each test opens the song
 * "Mine 2" through the EditorHarness steps and changes values through a dialog. It then calls
 * rotate and presses the dialog's negative button, finding the dialog again by its tag. tempo and
 * pitches read the live MidiPlayer song and voices, so the checks see playback state as well as
 * the screen.
 */
package com.valmetro.soundparty.android;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NotePlayer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The revert rules of the pickers and of Explore, kept through a rotation of the editor. */
public class EditorRulesTest extends EditorHarness {

    /**
     * Recreates the activity as a configuration change does. The controller now holds a new
     * instance, so edit must be fetched again before idle and the next dialog lookups.
     */
    void rotate() {
        controller.recreate();
        edit = controller.get();
        idle();
    }

    /**
     * The tempo's enum name of the song MidiPlayer holds right now, so a value that has been
     * picked but not yet confirmed is already visible here.
     */
    String tempo() {
        return MidiPlayer.INSTANCE.getSong().getTempo().name();
    }

    @Test
    public void pickerCancelRestoresTheOpeningValueAfterARotation() throws Exception {
        openEditor("Mine 2");
        tap(1);
        pick((ListView) dialog("edit_tempo").findViewById(R.id.listView), "Slowest");
        rotate();
        assertEquals("Slowest", tempo());
        // The pick took effect at once and survived the rotation; Cancel must go back to "Fast",
        // the value the song had when the picker opened, in both the player and the tempo row.
        press(dialog("edit_tempo"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Fast", tempo());
        assertEquals("Fast", text(row(1), R.id.tempoNameTextView));
    }

    /**
     * Joins each voice's pitch with a trailing space, so two snapshots compare as one string; this
     * relies on getVoiceList returning the voices in the same order each time.
     */
    String pitches() {
        StringBuilder pitches = new StringBuilder();
        for (NotePlayer voice : MidiPlayer.INSTANCE.getVoiceList()) {
            pitches.append(voice.getPitch()).append(' ');
        }
        return pitches.toString();
    }

    @Test
    public void exploreRevertsOnlyTheAspectsItChangedEvenAfterARotation() throws Exception {
        openEditor("Mine 2");
        PreferenceManager.getDefaultSharedPreferences(edit).edit().putBoolean("start_player_automatically", true).commit();
        String pitches = pitches();
        action(R.id.action_explore);
        AlertDialog explore = dialog("explore");
        explore.findViewById(R.id.soundCheckBox).performClick();
        explore.findViewById(R.id.tempoCheckBox).performClick();
        // One press of Change may leave the tempo as it was, so up to 50 presses are tried until
        // it leaves "Fast"; the assertion below fails the test if it never does.
        for (int i = 0; i < 50 && tempo().equals("Fast"); i++) {
            explore.findViewById(R.id.changeButton).performClick();
        }
        assertNotEquals("Fast", tempo());
        // Tempo is unticked and pitch ticked before the second round, so the tempo stays changed
        // while only pitches move; Cancel must still revert both aspects.
        explore.findViewById(R.id.tempoCheckBox).performClick();
        explore.findViewById(R.id.pitchCheckBox).performClick();
        for (int i = 0; i < 50 && pitches().equals(pitches); i++) {
            explore.findViewById(R.id.changeButton).performClick();
        }
        assertNotEquals(pitches, pitches());
        // A sound set meanwhile is no aspect that Explore changed, so Cancel leaves it.
        MidiPlayer.INSTANCE.setSound(1, Instrument.Cello);
        // Rotating after the changes checks that the dialog's record of the opening values
        // survives recreation.
        rotate();
        press(dialog("explore"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Fast", tempo());
        assertEquals(pitches, pitches());
        // Row 3 shows the sound set directly through setSound on voice 1, which shows that Cancel
        // did not roll it back.
        assertEquals("43. Cello", text(row(3), R.id.soundValueTextView));
    }
}
