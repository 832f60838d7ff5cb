/*
 * Signals a library name unknown to the registry, kept as detail.
 */
package com.valmetro.soundparty.codec;

public class UnknownLibraryException extends SoundFileException {
	public UnknownLibraryException(String name) {
		super("Unknown library \"" + name + "\".");
		setDetail(name);
	}
}
