/*
 * Builds a NoteSet from the name, text and code gathered by TextAccumulator.
 */
package com.valmetro.soundparty.song.xml;

import com.valmetro.soundparty.model.NoteSet;

public class NotesParser extends TextAccumulator<NoteSet> {
    @Override
    public NoteSet build() {
        return new NoteSet(getName(), getText(), getCode());
    }
}
