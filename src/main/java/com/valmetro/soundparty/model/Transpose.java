/*
 * Octave shifts for a voice; each constant adds octaves times 12, so High adds 12.
 */
package com.valmetro.soundparty.model;

public enum Transpose {
    Lowest(-2), Low(-1), Normal(0), High(1), Highest(2);
    private final int semitones;

    Transpose(final int octave) {
        this.semitones = octave * 12;
    }

    public int transpose(final int note) {
        return note + semitones;
    }
}
