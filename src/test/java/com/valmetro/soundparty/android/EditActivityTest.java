/*
 * Drives the song editor through EditorHarness against three songs written to the songs folder,
 * reading results back from the voice list rows and the player's song. Row 0 shows the chord, row
 * 1 the tempo and rows 2 to 10 the nine voices. The picker tests share one pattern: each pick
 * changes the song at once, cancel or back restores it, and OK keeps it. The last test checks that
 * leaving saves the file and that the main screen selects the song the editor showed last.
 */
package com.valmetro.soundparty.android;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmetro.soundparty.R;
import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.model.NotePlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 to 19: the editor opened from the main screen on songs of our own. */
public class EditActivityTest extends EditorHarness {

    /** The voice as its row shows it: sound, notes, pitch, volume, mute, isolate. */
    String voice(int index) {
        // Maps a voice index to a list position past the chord and tempo rows, so voice 1 is row
        // 3. Mute and isolate add a suffix only when checked, for example "57.
        // Trumpet|Melody|Normal|4|muted".
        View row = row(index + 2);
        return text(row, R.id.soundValueTextView) + "|" + text(row, R.id.notesValueTextView) + "|"
                + text(row, R.id.pitchValueTextView) + "|" + text(row, R.id.volumeValueTextView)
                + (((CheckBox) row.findViewById(R.id.muteCheckBox)).isChecked() ? "|muted" : "")
                + (((CheckBox) row.findViewById(R.id.isolateCheckBox)).isChecked() ? "|isolated" : "");
    }

    String name() {
        return ((TextView) edit.findViewById(R.id.nameTextView)).getText().toString();
    }

    @Test
    public void showsNameChordTempoAndNineVoices() throws Exception {
        openEditor("Mine 2");
        assertEquals("Mine 2", name());
        // Eleven rows are chord, tempo and nine voice slots, although Mine 2 writes only four
        // voices; the empty slots read "None|None|Normal|5".
        assertEquals(11, voiceList().getCount());
        assertEquals("Blues", text(row(0), R.id.keysNameTextView));
        assertEquals("Fast", text(row(1), R.id.tempoNameTextView));
        assertEquals("Voice #2", text(row(3), R.id.voiceNumberTextView));
        // The harness writes AcousticBass with volume 9 and pitch Low; the row shows the sound by
        // its numbered name and puts pitch before volume.
        assertEquals("33. Acoustic Bass|Bass|Low|9", voice(1));
        assertEquals("74. Flute|Offbeat|Highest|2", voice(3));
        assertEquals("None|None|Normal|5", voice(8));
    }

    @Test
    public void playsPausesAndStepsRound() throws Exception {
        openEditor("Mine 3");
        // Clears earlier log lines, so only notes from this play count.
        ShadowLog.clear();
        edit.findViewById(R.id.playButton).performClick();
        assertTrue(MidiPlayer.INSTANCE.isPlaying());
        // Polls up to 50 times, 20 ms apart, for a MidiDriver log line starting with "90 ",
        // because notes can arrive after the click returns.
        boolean noteOn = false;
        for (int i = 0; i < 50 && !noteOn; i++) {
            Thread.sleep(20);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MidiDriver")) {
                noteOn |= item.msg.startsWith("90 ");
            }
        }
        assertTrue(noteOn);
        edit.findViewById(R.id.playButton).performClick();
        assertFalse(MidiPlayer.INSTANCE.isPlaying());
        // Next from Mine 3 wraps to Mine 1; two steps back, wrapping again, reach Mine 2, which
        // still shows its own chord and voices.
        edit.findViewById(R.id.nextSongButton).performClick();
        assertEquals("Mine 1", name());
        edit.findViewById(R.id.previousSongButton).performClick();
        edit.findViewById(R.id.previousSongButton).performClick();
        assertEquals("Mine 2", name());
        assertEquals("Blues", text(row(0), R.id.keysNameTextView));
        assertEquals("74. Flute|Offbeat|Highest|2", voice(3));
    }

    /** Picks Jazz then Minor and closes the picker by the given button, or by back when 0. */
    String pickChords(int close) {
        // Tapping row 0 opens the chord picker under the tag edit_keys, which shows the
        // full-version notice here.
        tap(0);
        AlertDialog picker = dialog("edit_keys");
        assertEquals(View.VISIBLE, picker.findViewById(R.id.fullVersionNoticeTextView).getVisibility());
        ListView chords = (ListView) picker.findViewById(R.id.listView);
        pick(chords, "Jazz");
        assertEquals("Jazz", MidiPlayer.INSTANCE.getSong().getChord().getName());
        assertEquals("Jazz", text(row(0), R.id.keysNameTextView));
        pick(chords, "Minor");
        if (close == 0) {
            picker.onBackPressed();
            idle();
        } else {
            press(picker, close);
        }
        assertNull(dialog("edit_keys"));
        // Returns the row's chord and the player's chord as "row/player", so one string checks
        // that both agree.
        return text(row(0), R.id.keysNameTextView) + "/" + MidiPlayer.INSTANCE.getSong().getChord().getName();
    }

    @Test
    public void chordPickerPreviewsKeepsAndReverts() throws Exception {
        openEditor("Mine 1");
        // Mine 1 starts on Pop: cancel and back both give "Pop/Pop", while OK keeps the last pick,
        // Minor.
        assertEquals("Pop/Pop", pickChords(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Pop/Pop", pickChords(0));
        assertEquals("Minor/Minor", pickChords(DialogInterface.BUTTON_POSITIVE));
    }

    String pickTempos(int close) {
        tap(1);
        AlertDialog picker = dialog("edit_tempo");
        ListView tempos = (ListView) picker.findViewById(R.id.listView);
        pick(tempos, "Slowest");
        assertEquals("Slowest", text(row(1), R.id.tempoNameTextView));
        pick(tempos, "Fastest");
        assertEquals("Fastest", MidiPlayer.INSTANCE.getSong().getTempo().name());
        if (close == 0) {
            picker.onBackPressed();
            idle();
        } else {
            press(picker, close);
        }
        return text(row(1), R.id.tempoNameTextView) + "/" + MidiPlayer.INSTANCE.getSong().getTempo();
    }

    @Test
    public void tempoPickerPreviewsKeepsAndReverts() throws Exception {
        openEditor("Mine 2");
        // Mine 2 starts Fast, so only OK leaves Fastest.
        assertEquals("Fast/Fast", pickTempos(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Fast/Fast", pickTempos(0));
        assertEquals("Fastest/Fastest", pickTempos(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Selects each spinner entry whose text equals the label, running idle after each selection so
     * the work it posts runs; a label with no match selects nothing and fails nothing.
     */
    static void choose(AlertDialog dialog, int spinnerId, String label) {
        Spinner spinner = (Spinner) dialog.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                idle();
            }
        }
    }

    @Test
    public void voiceDialogChangesTheVoiceAtOnceAndRestores() throws Exception {
        openEditor("Mine 2");
        // The same edits run twice, closed once by cancel and once by back; both must restore
        // voice 1 in the row and in the player.
        for (int close : new int[]{DialogInterface.BUTTON_NEGATIVE, 0}) {
            tap(3);
            AlertDialog voiceDialog = dialog("edit_voice");
            assertEquals(edit.getString(R.string.full_version_adds_notes),
                    ((TextView) voiceDialog.findViewById(R.id.fullVersionNoticeTextView)).getText().toString());
            choose(voiceDialog, R.id.soundSpinner, "43. Cello");
            assertEquals("43. Cello|Bass|Low|9", voice(1));
            choose(voiceDialog, R.id.notesSpinner, "Melody");
            choose(voiceDialog, R.id.volumeSpinner, "3");
            choose(voiceDialog, R.id.pitchSpinner, "Highest");
            assertEquals("43. Cello|Melody|Highest|3", voice(1));
            // Checking isolate after mute leaves only the isolated suffix, so the two are not both
            // checked.
            voiceDialog.findViewById(R.id.muteCheckBox).performClick();
            assertEquals("43. Cello|Melody|Highest|3|muted", voice(1));
            voiceDialog.findViewById(R.id.isolateCheckBox).performClick();
            assertEquals("43. Cello|Melody|Highest|3|isolated", voice(1));
            // While voice 1 is isolated, the row of voice 0 at position 2 is disabled.
            assertFalse(voiceList().getAdapter().isEnabled(2));
            voiceDialog.findViewById(R.id.isolateCheckBox).performClick();
            if (close == 0) {
                voiceDialog.onBackPressed();
                idle();
            } else {
                press(voiceDialog, close);
            }
            assertEquals("33. Acoustic Bass|Bass|Low|9", voice(1));
            // The player must be restored as well, read as instrument, notes name, volume and
            // pitch, in the form the harness writes them.
            NotePlayer player = MidiPlayer.INSTANCE.getVoice(1);
            assertEquals("AcousticBass Bass 9 Low", player.getInstrument() + " " + player.getNotes().getName()
                    + " " + player.getVolume() + " " + player.getPitch());
        }
    }

    /**
     * Text colour of a row's voice number, used to tell a greyed row from a normal one.
     */
    int color(int position) {
        return ((TextView) row(position).findViewById(R.id.voiceNumberTextView)).getCurrentTextColor();
    }

    @Test
    public void muteAndIsolateOnRowsGreyTheOthersAndSurviveRotation() throws Exception {
        openEditor("Mine 2");
        // Position 4 mutes voice 2 (Taiko Drum) and position 2 isolates voice 0 (Trumpet), which
        // greys and disables the other rows.
        row(4).findViewById(R.id.muteCheckBox).performClick();
        row(2).findViewById(R.id.isolateCheckBox).performClick();
        // A rotation keeps the player; another app in front releases it, and the saved states return.
        for (int turn = 0; turn < 3; turn++) {
            assertEquals("57. Trumpet|Melody|Normal|4|isolated", voice(0));
            assertEquals("117. Taiko Drum|Beat|Normal|7|muted", voice(2));
            assertFalse(voiceList().getAdapter().isEnabled(3));
            assertNotEquals(color(2), color(3));
            // Turn 0 recreates the activity as a rotation does; turn 1 stops it, releasing the
            // player, then brings it back; turn 2 only checks again.
            if (turn == 0) {
                controller.recreate();
                // recreate builds a new activity, so the field must be refreshed or later rows
                // would come from the old one.
                edit = controller.get();
            } else if (turn == 1) {
                controller.pause().stop();
                assertFalse(MidiPlayer.INSTANCE.isCreated());
                controller.restart().resume();
            }
            idle();
        }
        row(2).findViewById(R.id.isolateCheckBox).performClick();
        assertEquals("57. Trumpet|Melody|Normal|4", voice(0));
        assertTrue(voiceList().getAdapter().isEnabled(3));
        // With isolation cleared, voice 1's row is enabled again and coloured like voice 0's.
        assertEquals(color(2), color(3));
    }

    /**
     * Sound texts of the nine voices, rows 2 to 10, joined by commas.
     */
    String sounds() {
        StringBuilder sounds = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            sounds.append(text(row(i + 2), R.id.soundValueTextView)).append(i < 8 ? "," : "");
        }
        return sounds.toString();
    }

    boolean startAutomatically() {
        return PreferenceManager.getDefaultSharedPreferences(edit).getBoolean("start_player_automatically", false);
    }

    @Test
    public void setAllSoundsAsksToStartThenSetsEachPickOnVoicesWithSound() throws Exception {
        openEditor("Mine 2");
        String original = "57. Trumpet,33. Acoustic Bass,117. Taiko Drum,74. Flute,None,None,None,None,None";
        assertEquals(original, sounds());
        // The action first asks whether to start the player; the checkbox writes
        // start_player_automatically at once, and cancel sets it back to false and opens no
        // picker.
        action(R.id.action_set_all_sounds);
        AlertDialog ask = dialog("start_player");
        ask.findViewById(R.id.doThisAutomaticallyCheckBox).performClick();
        assertTrue(startAutomatically());
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(startAutomatically());
        assertNull(dialog("set_all_sounds"));
        action(R.id.action_set_all_sounds);
        ask = dialog("start_player");
        ask.findViewById(R.id.doThisAutomaticallyCheckBox).performClick();
        // Confirming with the box checked keeps the preference, starts playback and opens the
        // set_all_sounds picker.
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(startAutomatically());
        assertTrue(MidiPlayer.INSTANCE.isPlaying());
        AlertDialog picker = dialog("set_all_sounds");
        ListView list = (ListView) picker.findViewById(R.id.listView);
        pick(list, "41. Violin");
        // The pick reaches the four voices that have notes, and the five empty slots stay None.
        assertEquals("41. Violin,41. Violin,41. Violin,41. Violin,None,None,None,None,None", sounds());
        // "None" silences the voices, yet they keep their notes, so the next pick still reaches them
        pick(list, "None");
        assertEquals("None,None,None,None,None,None,None,None,None", sounds());
        pick(list, "43. Cello");
        assertEquals("43. Cello,43. Cello,43. Cello,43. Cello,None,None,None,None,None", sounds());
        pick(list, "None");
        // Cancel restores each voice's original sound, whatever was picked last.
        press(picker, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(original, sounds());
        // This click pauses playback; because start_player_automatically is now true, the action
        // restarts it without asking and opens the picker directly.
        edit.findViewById(R.id.playButton).performClick();
        action(R.id.action_set_all_sounds);
        assertTrue(MidiPlayer.INSTANCE.isPlaying());
        pick((ListView) dialog("set_all_sounds").findViewById(R.id.listView), "20. Church Organ");
        press(dialog("set_all_sounds"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("20. Church Organ,20. Church Organ,20. Church Organ,20. Church Organ,None,None,None,None,None", sounds());
    }

    /**
     * Chord, tempo and all nine voices in one line, so a revert can be checked as a whole.
     */
    String song() {
        StringBuilder song = new StringBuilder(text(row(0), R.id.keysNameTextView) + " " + text(row(1), R.id.tempoNameTextView));
        for (int i = 0; i < 9; i++) {
            song.append(" ").append(voice(i));
        }
        return song.toString();
    }

    @Test
    public void exploreChangesCheckedAspectsOfUnmutedVoicesAndReverts() throws Exception {
        openEditor("Mine 2");
        // Voice 0 (Trumpet) is muted, so the test can see explore leave a muted voice alone.
        row(2).findViewById(R.id.muteCheckBox).performClick();
        String original = song();
        String sounds = sounds();
        action(R.id.action_explore);
        press(dialog("start_player"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MidiPlayer.INSTANCE.isPlaying());
        AlertDialog explore = dialog("explore");
        // Sound is checked by default; these clicks turn on volume and keys, which the reopened
        // dialog still shows checked, while tempo stays off.
        assertTrue(((CheckBox) explore.findViewById(R.id.soundCheckBox)).isChecked());
        explore.findViewById(R.id.volumeCheckBox).performClick();
        explore.findViewById(R.id.keysCheckBox).performClick();
        // A change may keep the chord, so Change is pressed up to 50 times until the chord leaves
        // Blues.
        for (int i = 0; i < 50 && text(row(0), R.id.keysNameTextView).equals("Blues"); i++) {
            explore.findViewById(R.id.changeButton).performClick();
        }
        assertFalse(text(row(0), R.id.keysNameTextView).equals("Blues"));
        // Unchecked aspects hold: tempo stays Fast, the muted voice is untouched, and voices 1 and
        // 3 keep notes and pitch while the sounds differ.
        assertEquals("Fast", text(row(1), R.id.tempoNameTextView));
        assertEquals("57. Trumpet|Melody|Normal|4|muted", voice(0));
        assertNotEquals(sounds, sounds());
        assertTrue(voice(1).contains("|Bass|Low|") && voice(3).contains("|Offbeat|Highest|"));
        // Cancel restores the whole song, and so does back after a further change.
        press(explore, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(original, song());
        action(R.id.action_explore);
        explore = dialog("explore");
        assertTrue(((CheckBox) explore.findViewById(R.id.keysCheckBox)).isChecked());
        assertTrue(((CheckBox) explore.findViewById(R.id.volumeCheckBox)).isChecked());
        assertFalse(((CheckBox) explore.findViewById(R.id.tempoCheckBox)).isChecked());
        explore.findViewById(R.id.changeButton).performClick();
        explore.onBackPressed();
        idle();
        assertEquals(original, song());
    }

    @Test
    public void moreMenuOrganizesMutesAndShiftsVolumes() throws Exception {
        openEditor("Mine 2");
        // default_volume is 3, and the silent slots show that volume after organizing.
        PreferenceManager.getDefaultSharedPreferences(edit).edit().putString("default_volume", "3").commit();
        // Mutes voice 3 (Flute), which organize drops: the result keeps bass, drum and trumpet in
        // that order and fills six silent slots.
        row(5).findViewById(R.id.muteCheckBox).performClick();
        more(R.id.action_organize);
        press(dialog("organize"), DialogInterface.BUTTON_POSITIVE);
        String silent = " None|None|Normal|3";
        String organized = "Blues Fast 33. Acoustic Bass|Bass|Low|9 117. Taiko Drum|Beat|Normal|7 57. Trumpet|Melody|Normal|4";
        assertEquals(organized + silent + silent + silent + silent + silent + silent, song());
        more(R.id.action_mute_all);
        assertEquals("None|None|Normal|3|muted", voice(8));
        assertEquals("57. Trumpet|Melody|Normal|4|muted", voice(2));
        more(R.id.action_unmute_all);
        assertEquals("57. Trumpet|Melody|Normal|4", voice(2));
        // Volumes 9, 7, 4 and the silent 3 become 10, 8, 5, 3, so the second increase has no
        // effect once bass is at 10. Of the five decreases only four act, giving 6, 4, 1, since
        // trumpet reaches 1. The silent slot stays 3.
        more(R.id.action_increase_volumes);
        more(R.id.action_increase_volumes);
        assertEquals("10 8 5 3", volumes());
        for (int i = 0; i < 5; i++) {
            more(R.id.action_decrease_volumes);
        }
        assertEquals("6 4 1 3", volumes());
    }

    String volumes() {
        return text(row(2), R.id.volumeValueTextView) + " " + text(row(3), R.id.volumeValueTextView) + " "
                + text(row(4), R.id.volumeValueTextView) + " " + text(row(10), R.id.volumeValueTextView);
    }

    /**
     * Reads a song's saved file from the songs folder, to tell saved changes from ones held only
     * in memory.
     */
    String file(String song) throws Exception {
        return new String(Files.readAllBytes(new File(songsDir, song + ".song").toPath()), "UTF-8");
    }

    @Test
    public void leavingSavesTheSongAndTheMainScreenSelectsIt() throws Exception {
        openEditor("Mine 1");
        tap(1);
        pick((ListView) dialog("edit_tempo").findViewById(R.id.listView), "Slowest");
        press(dialog("edit_tempo"), DialogInterface.BUTTON_POSITIVE);
        // Confirming a pick does not write the file yet. Leaving by up finishes the editor with
        // the song's name as its result, and the file holds the new tempo only after the main
        // screen is back.
        assertFalse(file("Mine 1").contains("Slowest"));
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        assertEquals("Mine 1", shadowOf(edit).getResultIntent().getStringExtra("EXTRA_SONG_NAME"));
        returnToMain();
        assertTrue(file("Mine 1").contains("tempo=\"Slowest\""));
        editFromMain("Mine 1");
        // Steps to Mine 2 before changing its chord, so the result must name Mine 2, not the song
        // the editor was opened for.
        edit.findViewById(R.id.nextSongButton).performClick();
        tap(0);
        pick((ListView) dialog("edit_keys").findViewById(R.id.listView), "Dark");
        press(dialog("edit_keys"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(file("Mine 2").contains("Dark"));
        edit.onBackPressed();
        // Robolectric's Activity.onBackPressed only marks the activity finished; the platform's
        // calls finish(), which hands the result back.
        edit.finish();
        returnToMain();
        assertTrue(file("Mine 2").contains("keys=\"Dark\""));
        // The main screen selects the returned song in three places: its header, its list's
        // checked row and the player.
        assertEquals("Mine 2", ((TextView) main.findViewById(
                com.valmetro.soundparty.android.shared.R.id.selectedSongNameTextView)).getText().toString());
        ListView songs = (ListView) main.findViewById(com.valmetro.soundparty.android.shared.R.id.songListView);
        assertEquals("Mine 2", songs.getItemAtPosition(songs.getCheckedItemPosition()));
        assertEquals("Mine 2", MidiPlayer.INSTANCE.getSong().getName());
    }
}
