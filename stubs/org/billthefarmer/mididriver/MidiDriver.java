/*
 * Stand-in for the MIDI synthesizer driver, a device that no registry serves. It plays no sound:
 * start calls the start listener back, and each MIDI message written is logged (tag "MidiDriver")
 * so that a run can see the notes played. Members are named as in the driver library's README.
 */
package org.billthefarmer.mididriver;

import android.util.Log;

public class MidiDriver {

    /** Start listener: called back once the driver has started. */
    public interface OnMidiStartListener {
        void onMidiStart();
    }

    private OnMidiStartListener listener;

    /** Sets the start listener. */
    public void setOnMidiStartListener(OnMidiStartListener listener) {
        this.listener = listener;
    }

    /** Starts the driver and calls the start listener back. */
    public void start() {
        Log.i("MidiDriver", "start");
        if (listener != null) {
            listener.onMidiStart();
        }
    }

    /** Stops the driver. */
    public void stop() {
        Log.i("MidiDriver", "stop");
    }

    /** Writes one MIDI message. */
    public boolean write(byte[] message) {
        StringBuilder text = new StringBuilder();
        for (byte b : message) {
            text.append(String.format("%02X ", b & 0xFF));
        }
        Log.i("MidiDriver", text.toString().trim());
        return true;
    }
}
