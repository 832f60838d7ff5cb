/*
 * Lists the selectable instruments, with None first as the "no instrument" choice followed by 128
 * instruments. Each constant builds a display label from its ordinal and its name split into
 * words. getProgram maps the constant to a zero-based program number, which NotePlayer sends to
 * its listener. The label numbering starts at 1 while program numbers start at 0, so "1. Piano" is
 * program 0.
 */
package com.valmetro.soundparty.model;

public enum Instrument {
    None,
    Piano, BrightPiano, ElectricGrandPiano, HonkyTonkPiano, ElectricPiano1, ElectricPiano2, Harpsichord, Clavinet,
    Celesta, Glockenspiel, MusicBox, Vibraphone, Marimba, Xylophone, TubularBells, Dulcimer,
    HammondOrgan, PercussiveOrgan, RockOrgan, ChurchOrgan, ReedOrgan, Accordion, Harmonica, TangoAccordion,
    NylonStringGuitar, SteelStringGuitar, JazzElectricGuitar, CleanElectricGuitar, MutedElectricGuitar, OverdrivenGuitar, DistortionGuitar, GuitarHarmonics,
    AcousticBass, FingeredElectricBass, PickedElectricBass, FretlessBass, SlapBass1, SlapBass2, SynthBass1, SynthBass2,
    Violin, Viola, Cello, Contrabass, TremoloStrings, PizzicatoStrings, OrchestralStrings, Timpani, EnsembleStrings, SlowStrings, SynthStrings1, SynthStrings2,
    ChoirAahs, VoiceOohs, SynthChoir, OrchestraHit, Trumpet, Trombone, Tuba, MutedTrumpet, FrenchHorn, BrassSection, SynthBrass1, SynthBrass2,
    SopranoSax, AltoSax, TenorSax, BaritoneSax, Oboe, EnglishHorn, Bassoon, Clarinet, Piccolo, Flute, Recorder, PanFlute, BlownBottle, Skakuhachi, Whistle, Ocarina,
    SynthSquareWave, SynthSawtoothWave, SynthCalliope, SynthChiff, SynthCharang, SynthVoice, SynthFifthsSaw, SynthBassAndLead,
    Fantasia, WarmPad, Polysynth, SpaceVoice, BowedGlass, MetalPad, HaloPad, SweepPad, IceRain, Soundtrack, Crystal, Atmosphere, Brightness, Goblins, EchoDrops, SciFi,
    Sitar, Banjo, Shamisen, Koto, Kalimba, Bagpipe, Fiddle, Shanai,
    TinkleBell, Agogo, SteelDrums, Woodblock, TaikoDrum, MelodicTom, SynthDrum, ReverseCymbal,
    GuitarFretNoise, BreathNoise, Seashore, BirdTweet, TelephoneRing, Helicopter, Applause, Gunshot;

    private final String label;

    /**
     * Runs once per constant, so labels are fixed at class load; for example ElectricPiano1 has
     * ordinal 5 and gets "5. Electric Piano 1".
     */
    Instrument() {
        if (ordinal() == 0) {
            label = "None";
        } else {
            label = ordinal() + ". " + toSpacedName(name());
        }
    }

    /**
     * Inserts a space before every uppercase letter or digit after the first character, so "SciFi"
     * becomes "Sci Fi" and "SynthBass2" becomes "Synth Bass 2".
     */
    private String toSpacedName(final String normal) {
        StringBuilder sb = new StringBuilder();
        char[] ca = normal.toCharArray();
        sb.append(ca[0]);
        for (int ci = 1; ci < ca.length; ci++) {
            char c = ca[ci];
            if (Character.isUpperCase(c) || Character.isDigit(c))
                sb.append(" ");
            sb.append(c);
        }
        return sb.toString();
    }

    public String getLabel() {
        return label;
    }

    /**
     * None yields -1; NotePlayer never sends it, because setInstrument with None only releases
     * notes.
     */
    public int getProgram() {
        return ordinal() - 1;
    }
}
