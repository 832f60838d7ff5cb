/*
 * Checks that the mute flags and isolated voice of the shared MidiPlayer survive a save to the
 * default SharedPreferences under "VOICE_STATES" and a load back. The states helper renders the
 * player's voices as text so that one assertEquals covers them all. The load helper puts the
 * player into a known state, then stores a string and restores from it. Because the player is one
 * instance for every test, it is destroyed after each test.
 */
package com.valmetro.soundparty.android.dialogs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.android.shared.midi.PlaybackListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The mute flags and the isolated voice kept in one preference string across a rotation. */
@RunWith(RobolectricTestRunner.class)
public class VoiceStateStorageTest {
    /**
     * The test's view of the application's default preferences, so it can read and write the key
     * that VoiceStateStorage uses.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    final MidiPlayer player = MidiPlayer.INSTANCE;

    @After
    public void releasePlayer() {
        player.destroy();
    }

    /**
     * One character per voice, "m" if muted and "-" if not, followed by an extra "i" on the
     * isolated voice. So "-m-i-----m" is nine voices: voices 1 and 8 muted, voice 2 isolated.
     */
    String states() {
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < player.getNumberOfVoices(); i++) {
            states.append(player.getVoice(i).isMuted() ? "m" : "-").append(player.isIsolated(i) ? "i" : "");
        }
        return states.toString();
    }

    /**
     * Unisolates and unmutes all nine voices first, so the result shows only what the restore
     * sets. commit writes the string synchronously before loadVoiceStates reads it.
     */
    void load(String saved) {
        player.unisolateVoice();
        for (int i = 0; i < 9; i++) {
            player.setMuted(i, false);
        }
        prefs.edit().putString("VOICE_STATES", saved).commit();
        VoiceStateStorage.loadVoiceStates(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savesMuteFlagsThenTheIsolatedIndexAndRestoresThem() {
        // Saved before open, nothing is written: the key stays absent.
        VoiceStateStorage.saveVoiceStates(RuntimeEnvironment.getApplication());
        assertFalse(prefs.contains("VOICE_STATES"));
        player.open(PlaybackListener.NULL);
        player.setMuted(1, true);
        player.setMuted(8, true);
        player.isolateVoice(2);
        VoiceStateStorage.saveVoiceStates(RuntimeEnvironment.getApplication());
        String saved = prefs.getString("VOICE_STATES", "");
        // Nine flags in voice order, then the isolated index, 2.
        assertEquals("false,true,false,false,false,false,false,false,true,2", saved);
        load(saved);
        assertEquals("-m-i-----m", states());
        // Too few fields restore nothing; a bad index isolates nothing; extra fields: the last is the index.
        load("true,true,2");
        assertEquals("---------", states());
        // "TRUE" restores voice 0 as muted, so case is ignored. "no" reads as unmuted, and the
        // index "x" isolates no voice.
        load("TRUE,no,false,false,false,false,false,false,false,x");
        assertEquals("m--------", states());
        // Eleven fields: the first nine flags are all false, the tenth field "true" is skipped,
        // and the last field, 4, isolates voice 4.
        load("false,false,false,false,false,false,false,false,false,true,4");
        assertEquals("-----i----", states());
        VoiceStateStorage.clearVoiceStates(RuntimeEnvironment.getApplication());
        assertFalse(prefs.contains("VOICE_STATES"));
    }
}
