/*
 * Signals a notes code absent from the selected library.
 */
package com.valmetro.soundparty.codec;

public class UnknownNotesCodeException extends SoundFileException {
	private final String notesCode;

	public UnknownNotesCodeException(String notesCode) {
		super("Unknown notesCode \"" + notesCode + "\".");
		this.notesCode = notesCode;
	}
}
