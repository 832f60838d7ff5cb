/*
 * Checks SongParser on two kinds of XML document read from a stream. A Library document fills a
 * SoundLibrary with Keys, whose Line elements join into one key list, and Notes, whose Line
 * elements are rows of a note table. A Song document becomes a Pattern, resolved against the
 * libraries passed to parse, with each Voice holding "sound|notes|volume|pitch". After a parse,
 * only the getter for that document's kind returns a result. Every error is an XmlSongException
 * with an exact message.
 */
package com.valmetro.soundparty.song.xml;

import com.valmetro.soundparty.codec.Chord;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.codec.SoundLibrary;
import com.valmetro.soundparty.metronome.Tempo;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NoteSet;
import com.valmetro.soundparty.model.Transpose;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SongParserTest {

    /**
     * The Turn Keys' first Line ends with a comma, and its two Lines still give exactly four keys.
     */
    private static final String LIBRARY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Library name=\"Default\" version=\"2\" defaultKeys=\"Basic\">\n"
            + "  <Keys name=\"Basic\" code=\"K01\"><Line>c4</Line></Keys>\n"
            + "  <Keys name=\"Turn\" code=\"K02\">\n    <Line>c4, a3min,</Line>\n    <Line>f3, g3-7</Line>\n  </Keys>\n"
            + "  <Notes name=\"Chords\" code=\"N01\">\n    <Line>c4,-,*,-</Line>\n    <Line>e4,-,*,-</Line>\n  </Notes>\n"
            + "</Library>\n";

    private static final String SILENT_VOICE = "<Voice>None|None|5|Normal</Voice>";

    private SongParser parser;

    @Before
    public void setUp() throws Exception {
        // A new parser for each test, so a previous parse's result cannot show through its
        // getters.
        parser = new SongParser();
    }

    @Test
    public void readsLibraryDocument() {
        SoundLibrary library = readLibrary(LIBRARY);
        assertEquals("Default", library.getName());
        assertEquals("Basic", library.getDefaultChordName());

        Chord turn = library.findChordByName("Turn");
        // Looking up by name and by code gives the same Chord object.
        assertSame(turn, library.findChordByKey("K02"));
        // Keys from several Line elements make one list: c4, a3min, f3, g3-7
        assertEquals(4, turn.size());
        // "a3min": E becomes 63, minus 3, giving 60.
        assertEquals(60, turn.getKey(1).toPitch(64));
        // "f3" is 7 below middle C, so 60 gives 53. "g3-7" lowers C to 58 and then drops 5, also
        // giving 53.
        assertEquals(53, turn.getKey(2).toPitch(60));
        assertEquals(53, turn.getKey(3).toPitch(60));
        assertEquals(1, library.findChordByKey("K01").size());

        NoteSet chords = library.findSoundByKey("N01");
        assertSame(chords, library.findSoundByName("Chords"));
        // each Line is one row of the note table
        assertEquals(2, chords.rowCount());
        int[] column = new int[2];
        // Column 0 reads c4 from the first Line and e4 from the second.
        chords.fill(0, column);
        assertEquals(60, column[0]);
        assertEquals(64, column[1]);
        // A library document gives no song.
        assertNull(parser.getSong());
    }

    @Test
    public void readsSongDocumentIntoPattern() {
        SoundLibrary library = readLibrary(LIBRARY);
        // Only two voices are given; the song helper pads the rest with SILENT_VOICE.
        parse(song("Default", "Turn", "Fast", "<Voice>Piano|Chords|7|High</Voice>",
                "<Voice>Gunshot|Chords|0|Lowest</Voice>"), library);
        Pattern song = parser.getSong();

        assertEquals("My Song", song.getName());
        assertEquals("Default", song.getLibraryName());
        assertSame(library.findChordByName("Turn"), song.getChord());
        assertEquals(Tempo.Fast, song.getTempo());
        assertEquals(9, song.getChannelCount());
        assertVoice(song, 0, Instrument.Piano, "Chords", 7, Transpose.High);
        assertVoice(song, 1, Instrument.Gunshot, "Chords", 0, Transpose.Lowest);
        for (int i = 2; i < 9; i++) {
            assertVoice(song, i, Instrument.None, "None", 5, Transpose.Normal);
        }
        // A "None" notes field gives the shared NoteSet.NONE.
        assertSame(NoteSet.NONE, song.getChannelSound(8));
        // A song document gives no library.
        assertNull(parser.getLibrary());
    }

    @Test
    public void reportsEachKindOfError() {
        SoundLibrary library = readLibrary(LIBRARY);
        String piano = "<Voice>Piano|Chords|5|Normal</Voice>";

        // The song's library attribute must name one of the libraries passed to parse.
        assertError("Library \"Jazz\" not found.", song("Jazz", "Turn", "Fast", piano), library);
        assertError("No Keys named \"Blues\" found in Library \"Default\".",
                song("Default", "Blues", "Fast", piano), library);
        assertError("No such tempo \"Presto\".", song("Default", "Turn", "Presto", piano), library);
        // a trailing empty field is dropped by split, leaving three fields
        assertError("Invalid voice setting \"Piano|Chords|5|\".",
                song("Default", "Turn", "Fast", "<Voice>Piano|Chords|5|</Voice>"), library);
        assertError("No such sound \"Kazoo\".",
                song("Default", "Turn", "Fast", "<Voice>Kazoo|Chords|5|Normal</Voice>"), library);
        assertError("No such notes \"Drums\".",
                song("Default", "Turn", "Fast", "<Voice>Piano|Drums|5|Normal</Voice>"), library);
        assertError("No such volume \"loud\".",
                song("Default", "Turn", "Fast", "<Voice>Piano|Chords|loud|Normal</Voice>"), library);
        assertError("No such pitch \"Up\".",
                song("Default", "Turn", "Fast", "<Voice>Piano|Chords|5|Up</Voice>"), library);
        // Keys outside a Library element fail.
        assertError("No library specified.", "<Keys name=\"Basic\" code=\"K01\"><Line>c4</Line></Keys>");
        // the library's default keys must be one of its Keys entries
        assertError("No Keys named \"Missing\" found. ",
                LIBRARY.replace("defaultKeys=\"Basic\"", "defaultKeys=\"Missing\""));
    }

    private static String song(String library, String keys, String tempo, String... voices) {
        // Always writes nine Voice elements: the given voices first, then silent ones.
        StringBuilder builder = new StringBuilder("<Song name=\"My Song\" library=\"" + library
                + "\" keys=\"" + keys + "\" tempo=\"" + tempo + "\">");
        for (int i = 0; i < 9; i++) {
            builder.append(i < voices.length ? voices[i] : SILENT_VOICE);
        }
        return builder.append("</Song>").toString();
    }

    private void parse(String document, SoundLibrary... known) {
        // Encoded as UTF-8, matching the declaration in LIBRARY.
        InputStream in = new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8));
        parser.parse(in, known);
    }

    private SoundLibrary readLibrary(String document) {
        // A library document is parsed with no known libraries.
        parse(document);
        return parser.getLibrary();
    }

    /**
     * Returns any Exception thrown by parse. The fail call's AssertionError is not an Exception,
     * so it escapes, and the compiler still needs the return after it.
     */
    private Exception parseError(String document, SoundLibrary... known) {
        try {
            parse(document, known);
        } catch (Exception e) {
            return e;
        }
        fail("accepted " + document);
        return null;
    }

    private void assertError(String message, String document, SoundLibrary... known) {
        Exception e = parseError(document, known);
        // instanceof also accepts subclasses of XmlSongException; only the message must match
        // exactly.
        assertTrue(e.getClass().getName(), e instanceof XmlSongException);
        assertEquals(message, e.getMessage());
    }

    private static void assertVoice(Pattern song, int i, Instrument sound, String notes, int volume, Transpose pitch) {
        assertEquals("sound " + i, sound, song.getChannelType(i));
        assertEquals("notes " + i, notes, song.getChannelSound(i).getName());
        assertEquals("volume " + i, volume, song.getChannelValue(i));
        assertEquals("pitch " + i, pitch, song.getChannelStep(i));
    }
}
