/*
 * Serializes a Pattern as XML through an XmlWriter: a Song element whose attributes give the chord
 * name, library name, song name and tempo, followed by nine Voice elements in channel order. Calls
 * follow the writer's sequence of start document, version declaration, elements and end document,
 * and the finally block closes the writer even when a write throws.
 */
package com.valmetro.soundparty.library.store.xml;

import com.valmetro.soundparty.codec.Pattern;

import java.io.OutputStream;

public class SongWriter {
    public SongWriter() {
    }

    public void write(final Pattern song, final XmlWriter writer, final OutputStream os) throws XmlWriteException {
        try {
            writer.startDocument(os, "UTF-8");
            writer.declareVersion("1.0");
            writer.startElement("Song");


            writer.addAttribute("keys", song.getChord().getName());
            writer.addAttribute("library", song.getLibraryName());
            writer.addAttribute("name", song.getName());
            writer.addAttribute("tempo", song.getTempo().name());

            // Channels 0 to 8 each become one Voice whose text joins four fields with '|', the
            // four-part form SongParser splits apart again.
            for (int ui = 0; ui < 9; ui++) {
                writer.startElement("Voice");
                writer.writeText(song.getChannelType(ui).name());
                writer.writeText("|");
                writer.writeText(song.getChannelSound(ui).getName());
                writer.writeText("|");
                writer.writeText(String.valueOf(song.getChannelValue(ui)));
                writer.writeText("|");
                writer.writeText(song.getChannelStep(ui).name());
                writer.endElement("Voice");
            }
            writer.endElement("Song");
            writer.endDocument();
            writer.close();
        } finally {
            writer.close();
        }
    }
}
