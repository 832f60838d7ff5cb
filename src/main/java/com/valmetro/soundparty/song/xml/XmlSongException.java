/*
 * Reports song-loading errors as SAX exceptions so they can travel through XML parsing. Each
 * static factory creates one ErrorType and fills only the fields its message needs, leaving the
 * rest null. getMessage builds the text from errorType and those fields, not from a message passed
 * to the superclass.
 */
package com.valmetro.soundparty.song.xml;

import org.xml.sax.SAXException;

public class XmlSongException extends SAXException {
	
	public enum ErrorType {
		LibraryNotFound,
		LibraryNotSpecified,
		KeysNotFound,
		LibraryMissingDefaultKeys,
		InvalidVoiceSetting,
		NoSuchSound,
		NoSuchNotes,
		NoSuchVolume,
		NoSuchPitch,
		NoSuchTempo
	}
	
	private final ErrorType errorType;
	private String libraryName, defaultKeys, keysName, notesName, voiceSetting, tempoValue, soundValue, pitchValue, volumeValue;
	
	public XmlSongException(ErrorType errorType) {
		this.errorType = errorType;
		// Every detail field starts null, and the factories set the relevant ones after
		// construction.
		libraryName = defaultKeys = keysName = notesName = voiceSetting = tempoValue = soundValue = pitchValue = volumeValue = null;
	}

	public static XmlSongException notSpecified() {
		return new XmlSongException(ErrorType.LibraryNotSpecified);
	}

	public static XmlSongException libraryNotFound(String libraryName) {
		XmlSongException e = new XmlSongException(ErrorType.LibraryNotFound);
		e.libraryName = libraryName;
		return e;
	}

	public static XmlSongException keysNotFound(String libraryName, String keysName) {
		XmlSongException e = new XmlSongException(ErrorType.KeysNotFound);
		e.libraryName = libraryName;
		e.keysName = keysName;
		return e;
	}

	public static XmlSongException missingDefaultKeys(String libraryName, String defaultKeys) {
		XmlSongException e = new XmlSongException(ErrorType.LibraryMissingDefaultKeys);
		e.libraryName = libraryName;
		e.defaultKeys = defaultKeys;
		return e;
	}

	public static XmlSongException notesNotFound(String libraryName, String notesName) {
		XmlSongException e = new XmlSongException(ErrorType.NoSuchNotes);
		e.libraryName = libraryName;
		e.notesName = notesName;
		return e;
	}

	public static XmlSongException invalidVoiceSetting(String voiceSetting) {
		XmlSongException e = new XmlSongException(ErrorType.InvalidVoiceSetting);
		e.voiceSetting = voiceSetting;
		return e;
	}

	public static XmlSongException soundNotFound(String soundValue) {
		XmlSongException e = new XmlSongException(ErrorType.NoSuchSound);
		e.soundValue = soundValue;
		return e;
	}

	public static XmlSongException volumeNotFound(String volumeValue) {
		XmlSongException e = new XmlSongException(ErrorType.NoSuchVolume);
		e.volumeValue = volumeValue;
		return e;
	}

	public static XmlSongException pitchNotFound(String pitchValue) {
		XmlSongException e = new XmlSongException(ErrorType.NoSuchPitch);
		e.pitchValue = pitchValue;
		return e;
	}

	public static XmlSongException tempoNotFound(String tempoValue) {
		XmlSongException e = new XmlSongException(ErrorType.NoSuchTempo);
		e.tempoValue = tempoValue;
		return e;
	}

	@Override
	public String getMessage() {
		StringBuilder builder = new StringBuilder();
		String end = "\".";

		// Example: keysNotFound("Default", "K") gives: No Keys named "K" found in Library
		// "Default".
		switch (errorType) {
		case LibraryNotFound:
			builder.append("Library \"").append(libraryName).append("\" not found.");
			break;
		case LibraryNotSpecified:
			// Returned directly because this case has no detail field to append.
			return "No library specified.";
		case KeysNotFound:
			builder.append("No Keys named \"").append(keysName).append("\" found in Library \"").append(libraryName).append(end);
			break;
		case LibraryMissingDefaultKeys:
			builder.append("No Keys named \"").append(defaultKeys).append("\" found. ");
			break;
		case InvalidVoiceSetting:
			builder.append("Invalid voice setting \"").append(voiceSetting).append(end);
			break;
		case NoSuchSound:
			builder.append("No such sound \"").append(soundValue).append(end);
			break;
		case NoSuchNotes:
			builder.append("No such notes \"").append(notesName).append(end);
			break;
		case NoSuchVolume:
			builder.append("No such volume \"").append(volumeValue).append(end);
			break;
		case NoSuchPitch:
			builder.append("No such pitch \"").append(pitchValue).append(end);
			break;
		case NoSuchTempo:
			builder.append("No such tempo \"").append(tempoValue).append(end);
			break;
		// Reached only by a constant without its own case; each of the ten current constants has
		// one.
		default:
			builder.append("\"").append(errorType).append("\"");
			break;
		}

		return builder.toString();
	}
}
