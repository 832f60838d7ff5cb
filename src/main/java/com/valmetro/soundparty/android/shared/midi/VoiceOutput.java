package com.valmetro.soundparty.android.shared.midi;

import com.valmetro.soundparty.notes.Note;

import org.billthefarmer.mididriver.MidiDriver;

/**
 * Sends the MIDI messages of one channel to a MidiDriver.
 */
public class VoiceOutput extends Note {
    private final MidiDriver  driver;

    public VoiceOutput(MidiDriver driver, int channel) {
        super(channel);
        this.driver = driver;
    }

    private void sendMessage(int status, int data1, int data2) {
        byte msg[] = new byte[3];
        msg[0] = (byte) status;
        msg[1] = (byte) data1;
        msg[2] = (byte) data2;
        this.driver.write(msg);
    }

    private void sendMessage(int status, int data) {
        byte msg[] = new byte[2];
        msg[0] = (byte) status;
        msg[1] = (byte) data;
        this.driver.write(msg);
    }

    @Override
    public void setProgram(int program) {
        // ProgramChange is status 0xC0. Offset by the channel number, which is base 0.
        int status = this.getChannel() + 192;
        this.sendMessage(status, program);
    }

    @Override
    public void setVolume(int volume) {
        // Control change (status 0xB0) on controller 7, the channel volume.
        int statusControlChange = this.getChannel() + 176;
        int controller7 = 7;
        this.sendMessage(statusControlChange, controller7, volume);
    }

    /** Turn on a note at a particular velocity (0-127). */
    @Override
    public void onPress(int pitch, int velocity) {
        // NoteOn is status 0x90. Offset by the channel number, which is base 0.
        int status = this.getChannel() + 144;
        this.sendMessage(status, pitch, velocity);
    }

    @Override
    public void onRelease(int pitch, int velocity) {
        // NoteOff is status 0x80. Offset by the channel number, which is base 0.
        int status = this.getChannel() + 128;
        this.sendMessage(status, pitch, velocity);
    }
}
