/*
 * Saves and restores each voice's mute flag and the isolated voice of the MidiPlayer singleton.
 * These are stored as one comma-separated string under a default-preferences key. Save and load do
 * nothing until the player reports it is created.
 */
package com.valmetro.soundparty.android.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valmetro.soundparty.android.midi.MidiPlayer;
import com.valmetro.soundparty.model.NotePlayer;

import java.util.List;

public class VoiceStateStorage {

    /**
     * Returns -1, the same value used for no isolated voice, when the text is not a number.
     */
    private static int parseIndex(final String index) {
        try {
            return Integer.parseInt(index);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Emits one mute flag per voice followed by the isolated index or -1; three voices with the
     * second muted and none isolated give false,true,false,-1. If several voices report isolated,
     * the last one wins.
     */
    private static String serializeVoiceStates() {
        final List<NotePlayer> voiceList = MidiPlayer.INSTANCE.getVoiceList();
        final StringBuilder sb = new StringBuilder();
        int isolatedVoice = -1;
        for (int i = 0; i < voiceList.size(); i++) {
            sb.append(voiceList.get(i).isMuted());
            sb.append(",");
            if (MidiPlayer.INSTANCE.isIsolated(i)) {
                isolatedVoice = i;
            }
        }
        sb.append(isolatedVoice);
        return sb.toString();
    }

    public static void clearVoiceStates(final Context context) {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove("VOICE_STATES");
        editor.apply();
    }

    public static void saveVoiceStates(final Context context) {
        if (MidiPlayer.INSTANCE.isCreated()) {
            final SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("VOICE_STATES", serializeVoiceStates());
            editor.apply();
        }
    }

    private static void restoreVoiceStates(final String voiceStates) {
        if (!voiceStates.isEmpty()) {
            final String[] fields = voiceStates.split(",");
            final List<NotePlayer> voiceList = MidiPlayer.INSTANCE.getVoiceList();
            // Stored text is applied only if it has a flag for every current voice plus the
            // isolated field; otherwise nothing changes.
            if (fields.length >= 1+voiceList.size()) {
                for (int i = 0; i < voiceList.size(); i++) {
                    // Any text other than true, ignoring case, reads as false.
                    boolean isMuted = Boolean.valueOf(fields[i]);
                    MidiPlayer.INSTANCE.setMuted(i, isMuted);
                }
                // The isolated index is always the last field, even when the saved list held more
                // voices than now.
                int isolatedVoice = parseIndex(fields[fields.length-1]);
                if (isolatedVoice != -1) {
                    MidiPlayer.INSTANCE.isolateVoice(isolatedVoice);
                }
            }
        }
    }

    public static void loadVoiceStates(final Context context) {
        if (MidiPlayer.INSTANCE.isCreated()) {
            final SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            String voiceStates = prefs.getString("VOICE_STATES", "");
            restoreVoiceStates(voiceStates);
        }
    }
}
