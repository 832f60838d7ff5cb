/*
 * Signals a keys code absent from the selected library.
 */
package com.valmetro.soundparty.codec;

public class UnknownKeysCodeException extends SoundFileException {
	private final String keysCode;

	public UnknownKeysCodeException(String keysCode) {
		super("Unknown keysCode \"" + keysCode + "\".");
		this.keysCode = keysCode;
	}
}
