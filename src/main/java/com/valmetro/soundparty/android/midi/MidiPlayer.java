/*
 * Runs the app's MIDI playback through one shared object: open() starts the MIDI driver, and the
 * driver's callback into onMidiStart() builds the Metronome sequencer and nine NotePlayer voices,
 * then sets created. Most setters write the change twice, into the current Pattern (the song) and
 * into the matching live voice, and set songChanged. sendSongChanges() later saves the flagged
 * song through Library. destroy() puts back the placeholder state so open() can run again. The
 * Factory methods createFrom, create and update route to createSong, copySong and setSong.
 */
package com.valmetro.soundparty.android.midi;

import android.util.Log;

import com.valmetro.soundparty.core.library.Factory;
import com.valmetro.soundparty.core.library.Library;
import com.valmetro.soundparty.metronome.Metronome;
import com.valmetro.soundparty.metronome.Tempo;
import com.valmetro.soundparty.notes.NoteListener;
import com.valmetro.soundparty.codec.Chord;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.codec.SoundLibrary;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NotePlayer;
import com.valmetro.soundparty.model.NoteSet;
import com.valmetro.soundparty.model.Transpose;
import com.valmetro.soundparty.android.shared.midi.PlaybackListener;
import com.valmetro.soundparty.android.shared.midi.VoiceOutput;

import java.util.ArrayList;
import java.util.List;

import org.billthefarmer.mididriver.MidiDriver;

/**
 * Single shared player. Until the MIDI driver calls back into onMidiStart(), every method logs a warning and
 * returns a neutral value instead of touching the voices or sequencer.
 */
public class MidiPlayer implements Factory, MidiDriver.OnMidiStartListener {

    public final static MidiPlayer INSTANCE = new MidiPlayer();

    /**
     * One shared voice that sends to NoteListener.NO_OP, so calls made on it before creation
     * produce no sound.
     */
    private static final NotePlayer placeholderVoice = new NotePlayer(NoteListener.NO_OP);
    /**
     * Nine references to the same placeholder, so the list has as many slots as the live voice
     * list built in onMidiStart.
     */
    private static final List<NotePlayer> defaultVoices = new ArrayList<>();

    static {
        for(int i = 0; i < 9; ++i) {
            defaultVoices.add(placeholderVoice);
        }
    }

    private final MidiDriver midiDriver = new MidiDriver();

    /**
     * Holds PlaybackListener.NULL until open() supplies the listener that onMidiStart notifies.
     */
    private PlaybackListener outputTarget = PlaybackListener.NULL;
    /**
     * Null until onMidiStart runs; methods reach it only inside their created check.
     */
    private Metronome sequencer = null;
    private List<NotePlayer> voices = defaultVoices;
    private Pattern song = Pattern.DEFAULT;
    /**
     * Set by the setters that change the saved song; setSong and setMuted leave it alone. Cleared
     * only by sendSongChanges.
     */
    private boolean songChanged = false;
    /**
     * -1 means no voice is isolated; isolateVoice and unisolateVoice keep it in step with the
     * voices' enabled flags.
     */
    private int isolatedVoice = -1;
    private boolean created = false;

    /**
     * Private, so INSTANCE is the only player.
     */
    private MidiPlayer() {}

    public boolean isCreated() {
        return this.created;
    }

    public NotePlayer getVoice(int iVoice) {
        if (this.created) {
            return this.voices.get(iVoice);
        } else {
            Log.w("Player", "getVoice() - Player not created.");
            return placeholderVoice;
        }
    }

    /**
     * Enables only the voice at iVoice and disables every other one. An index outside the list
     * disables them all but is still recorded.
     */
    public void isolateVoice(int iVoice) {
        if (this.created) {
            this.isolatedVoice = iVoice;

            for(int i = 0; i < this.voices.size(); ++i) {
                if (i == iVoice) {
                    this.voices.get(i).setEnabled(true);
                } else {
                    this.voices.get(i).setEnabled(false);
                }
            }
        } else {
            Log.w("Player", "isolateVoice() - Player not created.");
        }

    }

    /**
     * Enables every voice, whatever its state was before isolation.
     */
    public void unisolateVoice() {
        if (this.created) {
            for(int i = 0; i < this.voices.size(); ++i) {
                this.voices.get(i).setEnabled(true);
            }

            this.isolatedVoice = -1;
        } else {
            Log.w("Player", "unisolateVoice() - Player not created.");
        }

    }

    public boolean isIsolated(int iVoice) {
        if (this.created) {
            return this.isolatedVoice == iVoice;
        } else {
            Log.w("Player", "isIsolated() - Player not created.");
            return false;
        }
    }

    /**
     * Writes both the pattern channel and the live voice, so the saved song and what plays stay in
     * step. No range check is made here.
     */
    public void setVolume(int iVoice, int value) {
        if (this.created) {
            this.song.getChannel(iVoice).setVolume(value);
            this.voices.get(iVoice).setVolume(value);
            this.songChanged = true;
        } else {
            Log.w("Player", "setVolume() - Player not created.");
        }

    }

    /**
     * Moves all sounding voices one step together, or not at all. The first pass checks all nine
     * voices, including silent ones the second pass skips. Example going up with volumes 10 and 5:
     * the 10 sets outOfRange and nothing changes. Going down with a lowest volume of 2: every
     * voice drops by one and the 2 becomes 1. A 1 blocks the move.
     */
    public void shiftVolumes(boolean up) {
        if (this.created) {
            boolean outOfRange = false;

            int iVoice;
            int newVolume;
            for(iVoice = 0; iVoice < 9; ++iVoice) {
                newVolume = this.voices.get(iVoice).getVolume();
                if (up && newVolume == 10 || !up && newVolume < 2) {
                    outOfRange = true;
                }
            }

            if (!outOfRange) {
                for(iVoice = 0; iVoice < 9; ++iVoice) {
                    NotePlayer voice = this.voices.get(iVoice);
                    Instrument sound = voice.getInstrument();
                    NoteSet notes = voice.getNotes();
                    // Voices with no instrument or no notes keep their volume.
                    if (sound != Instrument.None && !NoteSet.NONE.equals(notes)) {
                        newVolume = voice.getVolume();
                        if (up) {
                            ++newVolume;
                        } else {
                            --newVolume;
                        }

                        // Goes through setVolume so the pattern and songChanged are updated as
                        // well.
                        this.setVolume(iVoice, newVolume);
                    }
                }
            }
        } else {
            Log.w("Player", "shiftVolumes() - Player not created.");
        }

    }

    public Instrument getSound(int iVoice) {
        if (this.created) {
            return this.voices.get(iVoice).getInstrument();
        } else {
            Log.w("Player", "getSound() - Player not created.");
            return Instrument.None;
        }
    }

    public void setSound(int iVoice, Instrument sound) {
        if (this.created) {
            this.song.getChannel(iVoice).setInstrument(sound);
            this.voices.get(iVoice).setInstrument(sound);
            this.songChanged = true;
        } else {
            Log.w("Player", "setSound() - Player not created.");
        }

    }

    public void setNotes(int iVoice, NoteSet notes) {
        if (this.created) {
            this.song.getChannel(iVoice).setNotes(notes);
            this.voices.get(iVoice).setNotes(notes);
            this.songChanged = true;
        } else {
            Log.w("Player", "setNotes() - Player not created.");
        }

    }

    public void setPitch(int iVoice, Transpose pitch) {
        if (this.created) {
            this.song.getChannel(iVoice).setPitch(pitch);
            this.voices.get(iVoice).setPitch(pitch);
            this.songChanged = true;
        } else {
            Log.w("Player", "setPitch() - Player not created.");
        }

    }

    /**
     * Changes only the live voice, so muting is not stored in the song and is not saved.
     */
    public void setMuted(int iVoice, boolean muted) {
        if (this.created) {
            this.voices.get(iVoice).setMuted(muted);
        } else {
            Log.w("Player", "setMuted() - Player not created.");
        }

    }

    public void setTempo(Tempo tempo) {
        if (this.created) {
            this.song.setTempo(tempo);
            // The sequencer keeps its own tempo, so it must be told as well as the song.
            this.sequencer.setTempo(tempo);
            this.songChanged = true;
        } else {
            Log.w("Player", "setTempo() - Player not created.");
        }

    }

    public void setKeys(Chord key) {
        if (this.created) {
            this.song.setChord(key);
            this.sequencer.setChord(key);
            this.songChanged = true;
        } else {
            Log.w("Player", "setKeys() - Player not created.");
        }

    }

    /**
     * When value equals the current song, the voices are left as they are, but the reference is
     * still replaced. Otherwise each channel's type, sound, value and step is copied into the
     * voice with the same index. Does not set songChanged.
     */
    public void setSong(Pattern value) {
        if (this.created) {
            if(!value.equals(this.song)) {
                this.sequencer.setChord(value.getChord());
                this.sequencer.setTempo(value.getTempo());
                for(int i = 0; i < this.voices.size(); ++i) {
                    NotePlayer voice = this.voices.get(i);
                    voice.setInstrument(value.getChannelType(i));
                    voice.setNotes(value.getChannelSound(i));
                    voice.setVolume(value.getChannelValue(i));
                    voice.setPitch(value.getChannelStep(i));
                }
            }

            this.song = value;
        } else {
            Log.w("Player", "setSong() - Player not created.");
        }

    }

    /**
     * Has no created check; before creation this returns Pattern.DEFAULT.
     */
    public Pattern getSong() {
        return this.song;
    }

    /**
     * Saves only when a setter flagged a change and the song is not the Pattern.DEFAULT instance
     * (checked by reference). The flag is cleared in either case.
     */
    public void sendSongChanges() {
        if (this.songChanged) {
            if (this.song != Pattern.DEFAULT) {
                Library.INSTANCE.save(this.song);
            }

            this.songChanged = false;
        }

    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<NotePlayer> getVoiceList() {
        if (this.created) {
            return this.voices;
        } else {
            Log.w("Player", "getVoiceList() - Player not created.");
            return defaultVoices;
        }
    }

    /**
     * Returns 0 before creation, even though getVoiceList then returns nine placeholders.
     */
    public int getNumberOfVoices() {
        if (this.created) {
            return this.voices.size();
        } else {
            Log.w("Player", "getNumberOfVoices() - Player not created.");
            return 0;
        }
    }

    public void start() {
        if (this.created) {
            // Starts the sequencer only if it is not already running.
            if (!this.sequencer.isRunning()) {
                this.sequencer.start();
            }
        } else {
            Log.w("Player", "start() - Player not created.");
        }

    }

    public void stop() {
        if (this.created) {
            if (this.sequencer.isRunning()) {
                this.sequencer.stop();
            }
        } else {
            Log.w("Player", "stop() - Player not created.");
        }

    }

    public boolean isPlaying() {
        if (this.created) {
            return this.sequencer.isRunning();
        } else {
            Log.w("Player", "isPlaying() - Player not created.");
            return false;
        }
    }

    /**
     * args[0] is the library id and args[1] the value applied to every channel; optional
     * args[2] and args[3] set the instrument and note set of channel 0 only. Fewer than
     * two entries throw, as does a non-numeric value.
     */
    public Pattern createSong(String... args) {
        String libraryId = args[0];
        SoundLibrary library = Library.INSTANCE.get(libraryId);
        // Integer.valueOf throws NumberFormatException for non-numeric text.
        int volume = Integer.valueOf(args[1]);

        Pattern song = new Pattern(library);
        for (int i = 0; i < song.getChannelCount(); i++) {
            song.setChannelValue(i, volume);
        }

        Instrument type = Instrument.None;
        if (args.length > 2) {
            try {
                type = Instrument.valueOf(args[2]);
            } catch (IllegalArgumentException e) {
                // An unknown instrument name is logged and falls back to Instrument.None instead
                // of throwing.
                Log.e("Player.createValue()", "Unknown sound: " + args[2]);
                type = Instrument.None;
            }

        }
        // Channel 0 is always set, to None when no instrument argument is given.
        song.setChannelType(0, type);

        NoteSet noteSet = NoteSet.NONE;
        if (args.length > 3) {
            // The note set is looked up by key in the library chosen by args[0].
            noteSet = library.findSoundByKey(args[3]);
        }
        song.setChannelSound(0, noteSet);

        return song;
    }

    public Pattern copySong(Pattern song) {
        // Gives the caller its own Pattern, separate from the player's current song.
        return new Pattern(song);
    }

    /**
     * Required by Factory; the player ignores it.
     */
    @Override
    public void setEnabled(boolean enabled) {
    }

    /**
     * Creation finishes asynchronously: the driver calls onMidiStart(), which then calls onCompleted on the
     * given target. Repeat calls after creation do nothing.
     */
    public void open(final PlaybackListener outputTarget) {
        if (!this.created) {
            this.outputTarget = outputTarget;

            // The listener is registered before start() so the driver's start callback reaches
            // onMidiStart.
            this.midiDriver.setOnMidiStartListener(this);
            midiDriver.start();
        }
    }

    @Override
    public Object createFrom(String[] parameters) {
        return createSong(parameters);
    }

    /**
     * Stops playback and the driver, then puts back the placeholders. outputTarget is kept, and
     * created becomes false so open() can start again.
     */
    public void destroy() {
        if (this.created) {
            this.sequencer.stop();
            this.midiDriver.stop();
            this.sequencer = null;
            this.voices = defaultVoices;
            this.song = Pattern.DEFAULT;
            this.isolatedVoice = -1;
            this.created = false;
        }
    }

    @Override
    public void update(Object value) {
        // Factory hook: the value must be a Pattern or the cast throws.
        this.setSong((Pattern) value);
    }

    @Override
    public Object create(Object value) {
        // Factory hook: returns a copy, never the given instance.
        return this.copySong((Pattern) value);
    }

    @Override
    public void onMidiStart() {
        this.sequencer = new Metronome();

        this.voices = new ArrayList<>(9);

        int midiChannelNumber = -1;
        for (int i = 0; i < 9; i++) {
            ++midiChannelNumber;
            // Skip MIDI channel 9 (the percussion channel).
            if (midiChannelNumber == 9) {
                ++midiChannelNumber;
            }

            // Each voice sends to its own MIDI channel through a VoiceOutput wrapping the shared
            // driver.
            VoiceOutput voiceOutput = new VoiceOutput(midiDriver, midiChannelNumber);

            NotePlayer voice = new NotePlayer(voiceOutput);
            // The voice index, not the MIDI channel number, is stored on the voice.
            voice.setChannel(i);
            // Every voice starts at 10, which is the upper limit that shiftVolumes enforces.
            voice.setVolume(10);
            // Adding the voice as a listener lets the sequencer drive it.
            sequencer.addListener(voice);
            this.voices.add(voice);
        }

        // Set before onCompleted so the listener can already use the player.
        this.created = true;

        this.outputTarget.onCompleted();
    }

}
