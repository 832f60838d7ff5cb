/*
 * SAX handler that reads a song document into a Pattern and, when the document contains one, a
 * SoundLibrary. A Library element starts a new library, and its Keys and Notes children are built
 * line by line from Line elements, then added to it. A Song element picks its library from those
 * passed to parse, resolves the chord and tempo, and creates the Pattern; each following Voice
 * fills the next channel. tagStack, textBuffer and voiceIndex carry state between callbacks. parse
 * resets this state, so one instance can be reused for successive documents but not for two at
 * once.
 */
package com.valmetro.soundparty.song.xml;

import com.valmetro.soundparty.codec.Chord;
import com.valmetro.soundparty.codec.Pattern;
import com.valmetro.soundparty.codec.SoundLibrary;
import com.valmetro.soundparty.metronome.Tempo;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NoteSet;
import com.valmetro.soundparty.model.Transpose;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SongParser extends DefaultHandler {
    private final SAXParser parser;
    private final Stack<String> tagStack;
    private final StringBuilder textBuffer;
    private final Map<String, SoundLibrary> libraries;
    private final NotesParser notesParser;
    private final EntryBuilder keysParser;

    private SoundLibrary currentLibrary;
    private int voiceIndex;
    private SoundLibrary library;
    private Pattern song;

    /**
     * A failure to configure the JAXP parser is reported as an IOException.
     */
    public SongParser() throws IOException {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        try {
            this.parser = factory.newSAXParser();
        } catch (ParserConfigurationException | SAXException ex) {
            throw new IOException(ex);
        }
        this.tagStack = new Stack<>();
        this.textBuffer = new StringBuilder();
        this.libraries = new HashMap<>();
        this.notesParser = new NotesParser();
        this.keysParser = new EntryBuilder();
        this.currentLibrary = null;
        this.voiceIndex = 0;
        this.library = null;
        this.song = null;
    }

    /**
     * Runs when a Library element closes, after all its Keys children have been added, so the
     * default chord must be defined somewhere inside that element.
     */
    private void verifyKeys(final SoundLibrary knownLibrary) throws XmlSongException {
        final boolean missingDefault = knownLibrary.findChordByName(knownLibrary.getDefaultChordName()) == null;
        if (missingDefault)
            throw XmlSongException.missingDefaultKeys(knownLibrary.getName(), knownLibrary.getDefaultChordName());
    }

    /**
     * The current element is still on top of the stack when endElement calls this, so the parent
     * sits second from the top; with [Library, Notes, Line] it returns "Notes".
     */
    private String parentTag() {
        if (tagStack.size() < 2)
            return "";
        else
            return tagStack.get(tagStack.size() - 2);
    }

    public SoundLibrary getLibrary() {
        return library;
    }

    /**
     * Results come from getSong and getLibrary afterwards. The stream is closed whatever happens,
     * and any failure other than XmlSongException is wrapped in an IOException. Either is then
     * rethrown through sneakyThrow without being declared.
     */
    public void parse(final InputStream stream, final SoundLibrary... knownLibraries) {
        try {
            tagStack.clear();
            textBuffer.setLength(0);
            libraries.clear();
            notesParser.clear();
            keysParser.clear();
            this.currentLibrary = null;
            this.voiceIndex = 0;
            this.library = null;
            this.song = null;
            // Libraries are indexed by name, so a later library with the same name replaces an
            // earlier one.
            for (SoundLibrary knownLibrary : knownLibraries)
                libraries.put(knownLibrary.getName(), knownLibrary);
            try {
                parser.parse(stream, this);
            } catch (XmlSongException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new IOException(ex);
            } finally {
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        /* NOP */
                    }
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public Pattern getSong() {
        return song;
    }

    @Override
    public InputSource resolveEntity(final String publicId, final String systemId) {
        // external entities and DTDs are never loaded
        return new InputSource(new StringReader(""));
    }

    @Override
    public void characters(final char[] chars, final int start, final int length) throws SAXException {
        super.characters(chars, start, length);
        // SAX may deliver one element's text in several chunks, so each chunk is appended;
        // startElement clears the buffer, so a leaf element's full text is present when it ends.
        textBuffer.append(chars, start, length);
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        switch (qName) {
            // A Keys or Notes element needs an earlier Library element to have created the library
            // it is added to.
            case "Keys":
                if (library == null)
                    throw XmlSongException.notSpecified();
                final Chord entry = keysParser.build();
                library.addChord(entry);
                break;
            case "Library":
                verifyKeys(library);
                break;
            // A line's text goes to the builder that matches its parent element; a Line under any
            // other element is ignored.
            case "Line":
                if (parentTag().equals("Notes"))
                    notesParser.append(textBuffer.toString());
                else if (parentTag().equals("Keys"))
                    keysParser.append(textBuffer.toString());
                break;
            case "Notes":
                if (library == null)
                    throw XmlSongException.notSpecified();
                final NoteSet notes = notesParser.build();
                library.addSound(notes);
                break;
            case "Voice":
                final String text = textBuffer.toString();
                // The bar is escaped because split takes a regex. "Piano|None|5|High" yields four
                // parts, but "Piano|None|5|" yields three, because split drops trailing empty
                // strings, and is rejected.
                final String[] parts = text.split("\\|");
                if (parts.length != 4)
                    throw XmlSongException.invalidVoiceSetting(text);
                else {
                    final String instrumentName = parts[0];
                    final Instrument instrument;
                    try {
                        instrument = Instrument.valueOf(parts[0]);
                    } catch (IllegalArgumentException ex) {
                        throw XmlSongException.soundNotFound(instrumentName);
                    }
                    final String notesName = parts[1];
                    final NoteSet soundToPlay;
                    // "None" is resolved without a lookup, so a silent voice needs no entry in the
                    // library.
                    if (notesName.equals(NoteSet.NONE.getName()))
                        soundToPlay = NoteSet.NONE;
                    else {
                        // Notes are looked up in the library named by the Song element, not in the
                        // library built from this document's Library element.
                        soundToPlay = currentLibrary.findSoundByName(notesName);
                        if (soundToPlay == null)
                            throw XmlSongException.notesNotFound(currentLibrary.getName(), notesName);
                    }
                    final String volumeText = parts[2];
                    final int volume;
                    try {
                        volume = Integer.parseInt(volumeText);
                    } catch (NumberFormatException ex) {
                        throw XmlSongException.volumeNotFound(volumeText);
                    }
                    final String pitchName = parts[3];
                    final Transpose pitch;
                    try {
                        pitch = Transpose.valueOf(pitchName);
                    } catch (IllegalArgumentException ex) {
                        throw XmlSongException.pitchNotFound(pitchName);
                    }
                    // voiceIndex was advanced in startElement, so the first Voice fills channel 0.
                    song.setChannelStep(voiceIndex, instrument, soundToPlay, volume, pitch);
                }
                break;
        }
        // The pop comes after the switch, so parentTag inside the switch still sees this element
        // on top.
        tagStack.pop();
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Clears text left by earlier siblings, so only this element's own text collects.
        textBuffer.delete(0, textBuffer.length());
        switch (qName) {
            case "Keys":
                // The builder is cleared before each Keys element so lines from the previous one
                // are not carried over; a missing name or code attribute is passed as null.
                keysParser.clear();
                final String name = attributes.getValue("name");
                keysParser.setName(name);
                final String code = attributes.getValue("code");
                keysParser.setCode(code);
                break;
            case "Library":
                final String libName = attributes.getValue("name");
                final String libVersion;
                {
                    final String version = attributes.getValue("version");
                    // A missing version attribute becomes an empty string; the name and
                    // defaultKeys attributes are passed as they are, null if absent.
                    libVersion = version == null ? "" : version;
                }
                final String defaultKeys = attributes.getValue("defaultKeys");
                this.library = new SoundLibrary(libName, libVersion, defaultKeys);
                break;
            case "Notes":
                notesParser.clear();
                final String notesName = attributes.getValue("name");
                notesParser.setName(notesName);
                final String notesCode = attributes.getValue("code");
                notesParser.setCode(notesCode);
                break;
            case "Song":
                final String songName = attributes.getValue("name");
                final String libraryName = attributes.getValue("library");
                // The library must be one passed to parse; a Library element in the same document
                // is not consulted here.
                this.currentLibrary = libraries.get(libraryName);
                if (currentLibrary == null)
                    throw XmlSongException.libraryNotFound(libraryName);
                final String keys = attributes.getValue("keys");
                final Chord chord = currentLibrary.findChordByName(keys);
                if (chord == null)
                    throw XmlSongException.keysNotFound(libraryName, keys);
                final String tempoName = attributes.getValue("tempo");
                final Tempo tempo;
                try {
                    // The tempo attribute must match a Tempo constant name exactly, as SongWriter
                    // writes it with name().
                    tempo = Tempo.valueOf(tempoName);
                } catch (IllegalArgumentException ex) {
                    throw XmlSongException.tempoNotFound(tempoName);
                }
                this.song = new Pattern(songName, libraryName, chord, tempo);
                // each following Voice element advances this to its own index
                this.voiceIndex = -1;
                break;
            case "Voice":
                this.voiceIndex++;
                break;
            default:
                break;
        }
        // Each element is pushed only after its own handling, matching the pop at the end of
        // endElement.
        tagStack.push(qName);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Generic casts are erased at runtime, so the original exception escapes unchanged, and
        // the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
