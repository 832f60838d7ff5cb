package com.valmetro.soundparty.song.xml;

import com.valmetro.soundparty.codec.Chord;

public class EntryBuilder extends TextAccumulator<Chord> {
	/**
	 * Builds a Chord from the collected name, text and code.
	 */
	public Chord build() {
		return new Chord(getName(), getText(), getCode());
	}
}
