/*
 * Runs a Metronome one tick at a time through run(), with a NotePlayer as its listener. Recorder
 * captures the note events that the player sends. Each tick advances one column of the player's
 * NoteSet: "-" holds a note, "*" releases it, and pitches are set in the key of the current bar of
 * the chord and moved by the player's Transpose. Recorder.take drains the log, so each check sees
 * only what the ticks since the last check sent.
 */
package com.valmetro.soundparty.metronome;

import com.valmetro.soundparty.codec.Chord;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NotePlayer;
import com.valmetro.soundparty.model.NoteSet;
import com.valmetro.soundparty.model.Transpose;
import com.valmetro.soundparty.notes.NoteListener;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MetronomeTest {

    private Recorder midi;
    private NotePlayer player;
    private Metronome metronome;

    @Before
    public void setUp() {
        midi = new Recorder();
        player = new NotePlayer(midi);
        metronome = new Metronome();
        metronome.addListener(player);
    }

    @Test
    public void ticksPlayTransposedPitchesInTheKeyOfEachBar() {
        // Setting the instrument sends a program change at once: Piano is program 0.
        player.setInstrument(Instrument.Piano);
        // Two rows of four columns: C4 is released at column 2 and E4 at column 3, so their offs
        // fall on different ticks.
        player.setNotes(new NoteSet("Two", "c4,-,*,-\ne4,-,-,*", "N01"));
        // High moves every note up 12, so C4 (60) plays as 72.
        player.setPitch(Transpose.High);
        // The chord has two keys, each lasting one bar of four ticks: C, then D minor.
        metronome.setChord(new Chord("Turn", "c4, d4min", "K01"));
        assertEquals(Arrays.asList("program 0"), midi.take());

        // first bar in C: C5 and E5
        assertTicks(1, "on 72", "on 76");
        assertTicks(1);
        assertTicks(1, "off 72");
        assertTicks(1, "off 76");
        // second bar in D minor: D5 and F5
        assertTicks(1, "on 74", "on 77");
        // In D minor, E becomes F, so the second note is 77. Ticks 6 to 8 release 74 at column 2
        // and 77 at column 3.
        assertTicks(3, "off 74", "off 77");
        // the chord wraps round to C
        assertTicks(1, "on 72", "on 76");
    }

    @Test
    public void silencedPlayersReleaseWhatSounds() {
        player.setInstrument(Instrument.Piano);
        player.setNotes(new NoteSet("Hold", "c4,-,-,-", "N01"));
        metronome.setChord(new Chord("C", "c4", "K01"));
        midi.take();

        assertTicks(1, "on 60");
        // Muting releases the sounding note immediately, without waiting for a tick.
        player.setMuted(true);
        assertEquals(Arrays.asList("off 60"), midi.take());
        assertTicks(4);
        player.setMuted(false);
        // Ticks 6 to 9 cover columns 1, 2, 3 and 0, so the note restarts only on the last tick, at
        // column 0.
        assertTicks(4, "on 60");
        player.setEnabled(false);
        assertEquals(Arrays.asList("off 60"), midi.take());
        assertTicks(4);
        player.setEnabled(true);
        assertTicks(4, "on 60");
        metronome.stop();
        assertEquals(Arrays.asList("off 60"), midi.take());
        assertTicks(4, "on 60");
        // no instrument: what sounds is released and nothing more is played
        player.setInstrument(Instrument.None);
        assertEquals(Arrays.asList("off 60"), midi.take());
        assertTicks(8);
    }

    /** Runs the metronome for some ticks and checks the notes sent meanwhile. */
    private void assertTicks(int ticks, String... events) {
        // Each run() is one tick.
        for (int i = 0; i < ticks; i++) {
            metronome.run();
        }
        assertEquals(Arrays.asList(events), midi.take());
    }

    /**
     * Logs presses and releases as "on n" and "off n", with velocity dropped from either overload.
     * Volume changes are not logged, so they never appear in the checks.
     */
    private static class Recorder implements NoteListener {
        private final List<String> events = new ArrayList<>();

        /**
         * Copies the log and then clears it, so the next take starts empty.
         */
        List<String> take() {
            List<String> taken = new ArrayList<>(events);
            events.clear();
            return taken;
        }

        @Override
        public void onPress(int note) {
            events.add("on " + note);
        }

        @Override
        public void onPress(int note, int v) {
            events.add("on " + note);
        }

        @Override
        public void onRelease(int note) {
            events.add("off " + note);
        }

        @Override
        public void onRelease(int note, int velocity) {
            events.add("off " + note);
        }

        @Override
        public void setProgram(int program) {
            events.add("program " + program);
        }

        @Override
        public void setVolume(int volume) {
        }
    }
}
