/*
 * Checks that SongStringCodec writes a Pattern as one text line and parses it back, and that each
 * kind of malformed text fails with its own exception. A line is "Soundparty-", then the name,
 * "|", the library name and "|". Then comes a header of a three-character chord code plus a tempo
 * digit, and nine seven-character voice records. A voice record holds a two-digit hex sound, a
 * three-character notes code, a pitch digit and a hex volume digit. Lookups go through a Library
 * whose only storage is OneLibraryStore, which serves the one SoundLibrary built in setUp.
 */
package com.valmetro.soundparty.codec;

import com.valmetro.soundparty.core.library.Library;
import com.valmetro.soundparty.library.store.SongStore;
import com.valmetro.soundparty.metronome.Tempo;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NoteSet;
import com.valmetro.soundparty.model.Transpose;

import org.junit.Before;
import org.junit.Test;

import java.util.Collection;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SongStringCodecTest {

    /** None, no notes, Normal pitch, volume 5. */
    private static final String SILENT = "0000025";

    private SoundLibrary sounds;
    private SongStringCodec codec;

    @Before
    public void setUp() {
        // The library is named "Default" and its default chord is "Basic".
        sounds = new SoundLibrary("Default", "", "Basic");
        sounds.addChord(new Chord("Basic", "c4", "K01"));
        sounds.addChord(new Chord("Blues", "c4, f4-7, g4", "K02"));
        sounds.addSound(new NoteSet("Bass", "c3,-,*,-", "N01"));
        sounds.addSound(new NoteSet("Arp", "c4,e4,g4,-", "N02"));
        Library library = new Library();
        library.setStorage(new OneLibraryStore(sounds));
        // The library is reloaded before the codec is built on it. readHeader then hands out this
        // very SoundLibrary, which is why the parsed chord can be assertSame to it.
        library.reload();
        codec = new SongStringCodec(library);
    }

    @Test
    public void formatThenParseGivesTheSameSong() throws Exception {
        Pattern song = new Pattern("Night Loop", "Default", sounds.findChordByName("Blues"), Tempo.Fast);
        // Voice 0 is encoded as "01N010A": Piano as hex 01, Bass's code N01, pitch digit 0 for
        // Lowest, and volume 10 as A.
        song.setChannelStep(0, Instrument.Piano, sounds.findSoundByName("Bass"), 10, Transpose.Lowest);
        // Voice 4 is encoded as "80N0240": Gunshot as hex 80, Arp's code N02, pitch digit 4 for
        // Highest, and volume 0.
        song.setChannelStep(4, Instrument.Gunshot, sounds.findSoundByName("Arp"), 0, Transpose.Highest);

        String text = codec.format(song);
        // The Default library is written as an empty field; sound in hex, volume in one hex digit.
        assertEquals("Soundparty-Night Loop||K023" + "01N010A" + SILENT + SILENT + SILENT
                + "80N0240" + SILENT + SILENT + SILENT + SILENT, text);

        // Text before the prefix and line breaks or tabs from mail or chat are ignored.
        String wrapped = "Try this: " + text.substring(0, 30) + "\r\n\t" + text.substring(30) + "\n";
        // Both the plain text and the wrapped text must give the same song.
        for (String input : new String[] {text, wrapped}) {
            Pattern parsed = codec.parse(input);
            assertEquals("Night Loop", parsed.getName());
            assertEquals("Default", parsed.getLibraryName());
            assertSame(sounds.findChordByName("Blues"), parsed.getChord());
            assertEquals(Tempo.Fast, parsed.getTempo());
            // A parsed song always has nine channels, including the silent ones.
            assertEquals(9, parsed.getChannelCount());
            for (int i = 0; i < 9; i++) {
                assertEquals("sound " + i, song.getChannelType(i), parsed.getChannelType(i));
                // Notes are compared by name, because the silent voices carry no NoteSet from the
                // library.
                assertEquals("notes " + i, song.getChannelSound(i).getName(), parsed.getChannelSound(i).getName());
                assertEquals("pitch " + i, song.getChannelStep(i), parsed.getChannelStep(i));
                assertEquals("volume " + i, song.getChannelValue(i), parsed.getChannelValue(i));
            }
        }
    }

    @Test
    public void rejectsBadText() {
        // A well-formed base: empty library field, chord K01 with tempo 0, voice 0 Piano with N01
        // at Normal pitch and volume 5.
        String good = song("Song", "", "K010", "01N0125");
        assertFails(IllegalArgumentException.class, good.substring("Soundparty-".length()), null);
        // Two songs joined by a space fail with LoadException rather than
        // IllegalArgumentException.
        assertFails(LoadException.class, good + " " + good, null);
        assertFails(UnknownLibraryException.class, song("Song", "Jazz", "K010", SILENT), "Jazz");
        assertFails(UnknownKeysCodeException.class, song("Song", "", "ZZZ0", SILENT), "ZZZ");
        assertFails(UnknownNotesCodeException.class, song("Song", "", "K010", "01ZZZ25"), "ZZZ");
        // A name that is only a space is rejected.
        assertFails(IllegalArgumentException.class, song(" ", "", "K010", SILENT), null);
        // tempo digit past the last Tempo
        assertFails(IllegalArgumentException.class, song("Song", "", "K015", SILENT), null);
        // sound: not hex, and past the last Instrument
        assertFails(IllegalArgumentException.class, song("Song", "", "K010", "ZZN0125"), null);
        assertFails(IllegalArgumentException.class, song("Song", "", "K010", "81N0125"), null);
        // pitch digit past the last Transpose
        assertFails(IllegalArgumentException.class, song("Song", "", "K010", "01N0155"), null);
        // volume 11 is not one of NotePlayer.VOLUMES
        assertFails(IllegalArgumentException.class, song("Song", "", "K010", "01N012B"), null);
        // data cut short
        assertFails(IllegalArgumentException.class, good.substring(0, good.length() - 3), null);
    }

    /** A song whose first voice is channel0 and the other eight are silent. */
    private static String song(String name, String library, String header, String channel0) {
        // The header and voice records are appended with no separators, just as format writes
        // them.
        StringBuilder builder = new StringBuilder("Soundparty-" + name + "|" + library + "|" + header + channel0);
        for (int i = 1; i < 9; i++) {
            builder.append(SILENT);
        }
        return builder.toString();
    }

    /**
     * The exception's class must equal the expected one exactly, so a subclass fails the check.
     * When named is given, the message must contain the value in double quotes. fail throws an
     * AssertionError, which is not an Exception, so the catch does not swallow it.
     */
    private void assertFails(Class<? extends Exception> expected, String text, String named) {
        try {
            codec.parse(text);
            fail("accepted " + text);
        } catch (Exception e) {
            assertEquals(text, expected, e.getClass());
            if (named != null) {
                assertTrue(e.getMessage(), e.getMessage().contains("\"" + named + "\""));
            }
        }
    }

    /** Storage holding one library and no songs. */
    private static class OneLibraryStore implements SongStore {
        private final SoundLibrary library;

        OneLibraryStore(SoundLibrary library) {
            this.library = library;
        }

        @Override
        public Collection<String> listSongs() {
            // Holds no songs, so listSongs is empty and load is never expected to be called.
            return Collections.emptyList();
        }

        @Override
        public Collection<String> listLibraries() {
            // The single library is listed by its own name.
            return Collections.singletonList(library.getName());
        }

        @Override
        public void delete(String name) {
        }

        @Override
        public Pattern load(String name, SoundLibrary... more) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void save(Pattern data) {
        }

        @Override
        public SoundLibrary readHeader(String name) {
            // Returns the same library whatever name is asked for.
            return library;
        }
    }
}
