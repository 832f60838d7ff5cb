/*
 * Five fixed tempos, 40 to 140 beats per minute, each read through getBpm.
 */
package com.valmetro.soundparty.metronome;

/**
 * Named basic tempos.
 */
public enum Tempo {

    Slowest(40),
    Slow(70),
    Normal(90),
    Fast(110),
    Fastest(140),
    ;

    private final int bpm;

    Tempo(int bpm) {
        this.bpm = bpm;
    }

    public int getBpm() {
        return bpm;
    }
}
