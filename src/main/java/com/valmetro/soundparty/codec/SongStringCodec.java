/*
 * Converts a song Pattern to and from a single-line text code, resolving keys and notes codes
 * against the shared Library. parse removes whitespace and the "Soundparty-" prefix, splits the
 * rest on '|' into name, library and a fixed-width data segment, selects that library, then
 * decodes keys, tempo and nine channels. format writes the same layout. parse leaves the named
 * library selected in the shared Library, and findKeys and findNotes read from it through
 * getCurrent.
 */
package com.valmetro.soundparty.codec;

import com.valmetro.soundparty.core.library.Library;
import com.valmetro.soundparty.metronome.Tempo;
import com.valmetro.soundparty.model.Instrument;
import com.valmetro.soundparty.model.NotePlayer;
import com.valmetro.soundparty.model.NoteSet;
import com.valmetro.soundparty.model.Transpose;

import java.util.Arrays;

public class SongStringCodec {
	/**
	 * Shared library registry; parse changes its selection, so other readers of getCurrent see the
	 * last parsed song's library.
	 */
	final private Library library;

	public SongStringCodec(Library library) {
		this.library = library;
	}

	private String nameKey = "Name", libraryKey = "Library",
	// Metadata Keys
			keysKey = "Keys", tempoKey = "Tempo",
			// Channel Data Keys
			voiceKey = "Voice", soundKey = "Sound", notesKey = "Notes",
			pitchKey = "Pitch", volumeKey = "Volume";

	/**
	 * Returns everything after the first "Soundparty-", dropping any leading text; e.g.
	 * "xxSoundparty-Song|..." gives "Song|...". Input without the prefix is rejected.
	 */
	private String stripPrefix(String input) {
		String prefix = "Soundparty-";
		try {
			int p = input.indexOf(prefix);
			if (p == -1)
				throw new IllegalArgumentException(input);
			return input.substring(p + prefix.length());
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IllegalArgumentException(input);
		}
	}

	private Chord findKeys(String keysCode) throws UnknownKeysCodeException {
		Chord keys = library.getCurrent().findChordByKey(keysCode);
		if (keys == null)
			throw new UnknownKeysCodeException(keysCode);
		return keys;
	}

	/**
	 * Tempo is a decimal string used as an enum ordinal; non-numbers and out-of-range ordinals
	 * both land in the catch and become IllegalArgumentException.
	 */
	private Tempo parseTempo(String tempoString) {
		try {
			return Tempo.values()[Integer.valueOf(tempoString).intValue()];
		} catch (Exception e) {
			throw new IllegalArgumentException("No such " + tempoKey
					+ " ordinal \"" + tempoString + "\".");
		}
	}

	/**
	 * Sound is a hex string, e.g. "0A" gives ordinal 10; parse errors and out-of-range indexes
	 * both become IllegalArgumentException.
	 */
	private Instrument parseSound(String soundString) {
		try {
			Integer x = Integer.parseInt(soundString, 16);
			return Instrument.values()[x.intValue()];
		} catch (Exception e) {
			throw new IllegalArgumentException("No such " + soundKey
					+ " ordinal \"" + soundString + "\".");
		}
	}

	private NoteSet findNotes(String notesCode) throws UnknownNotesCodeException {
		NoteSet notes = library.getCurrent().findSoundByKey(notesCode);
		if (notes == null)
			throw new UnknownNotesCodeException(notesCode);
		return notes;
	}

	private Transpose parsePitch(String pitchString) {
		try {
			return Transpose.values()[Integer.valueOf(pitchString).intValue()];
		} catch (Exception e) {
			throw new IllegalArgumentException("No such " + pitchKey
					+ " ordinal \"" + pitchString + "\".");
		}
	}

	/**
	 * Volume is hex, e.g. "A" gives 10, and is returned only if that value occurs in
	 * NotePlayer.VOLUMES.
	 */
	private int parseVolume(String volumeString) {
		try {
			Integer x = Integer.valueOf(volumeString, 16);
			// Only values listed in NotePlayer.VOLUMES are accepted; the inner exception is caught
			// below and rethrown with the same message.
			if (Arrays.asList(NotePlayer.VOLUMES).indexOf(x) == -1)
				throw new IllegalArgumentException("No such " + volumeKey
						+ " value \"" + volumeString + "\".");
			return x.intValue();
		} catch (Exception e) {
			throw new IllegalArgumentException("No such " + volumeKey
					+ " value \"" + volumeString + "\".");
		}
	}

	public Pattern parse(String dataString) throws LoadException, UnknownKeysCodeException,
			UnknownLibraryException, UnknownNotesCodeException {
		String songName = "", libraryName = "";

		// Line breaks and tabs are removed so that a code wrapped across lines still parses.
		dataString = dataString.replaceAll("\\r|\\n|\\t", "").trim();
		dataString = stripPrefix(dataString);

		// A prefix still present after the first one is stripped means more than one code was
		// given; this LoadException is thrown outside the wrapping catch below.
		if (dataString.contains("Soundparty-"))
			throw new LoadException(dataString);

		try {
			String[] dataStrings = dataString.split("\\|");
			songName = dataStrings[0].trim();
			if (songName.length() == 0)
				throw new IllegalArgumentException("Invalid song name \""
						+ songName + "\".");

			libraryName = dataStrings[1].trim();
			if (libraryName.isEmpty())
				libraryName = "Default";

			if (library.get(libraryName) == null)
				throw new UnknownLibraryException(libraryName);
			
			// The selection must come before findKeys and findNotes, which look codes up in the
			// current library.
			library.select(libraryName);

			// Data segment layout: chars 0-2 keys code, char 3 tempo, then nine 7-char channels
			// from index 4, so the segment needs at least 67 chars; a shorter one throws
			// StringIndexOutOfBoundsException, which is wrapped below.
			Chord chord = findKeys(dataStrings[2].substring(0, 3));
			Tempo tempo = parseTempo(dataStrings[2].substring(3, 4));

			int c = 4;
			Pattern pattern;
			pattern = new Pattern(songName, libraryName, chord, tempo);

			// Each channel: 2 hex digits sound, 3 chars notes code, 1 digit pitch, 1 hex digit volume
			for (int channel = 0; channel < 9; channel++, c += 7) {
				// For channel 0, c is 4: sound at 4-5, notes 6-8, pitch 9, volume 10. Channel 8
				// starts at 60 and ends at 67.
				Instrument sound = parseSound(dataStrings[2].substring(c, c + 2));
				NoteSet notes = findNotes(dataStrings[2].substring(c + 2, c + 5));
				Transpose pitch = parsePitch(dataStrings[2].substring(c + 5, c + 6));
				pattern.setChannelStep(
						channel,
						sound,
						notes,
						parseVolume(dataStrings[2].substring(c + 6, c + 7)),
						pitch);
			}

			return pattern;
		} catch (UnknownKeysCodeException | UnknownNotesCodeException e) {
			e.setPath(songName);
			e.setDetail(libraryName);
			throw e;
		} catch (UnknownLibraryException e) {
			e.setPath(songName);
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid dataString \""
					+ dataString + "\" - " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the layout parse reads. The library "Default" is written as an empty field, which
	 * parse maps back to "Default".
	 */
	public String format(Pattern pattern) {
		StringBuilder builder = new StringBuilder();
		builder.append("Soundparty-");

		String nameString = pattern.getName(), 
				libraryString = pattern.getLibraryName();

		builder.append(nameString + "|"
				+ (libraryString.equals("Default") ? "" : libraryString) + "|");
		builder.append(pattern.getChord().getCode() + pattern.getTempo().ordinal());

		for (int channel = 0; channel < 9; channel++)
			builder.append(String.format("%02X",
					pattern.getChannelType(channel).ordinal())
					+ pattern.getChannelSound(channel).getCode()
					+ pattern.getChannelStep(channel).ordinal()
					+ Integer.toHexString(pattern.getChannelValue(channel)).toUpperCase());
		
		return builder.toString();
	}
}
