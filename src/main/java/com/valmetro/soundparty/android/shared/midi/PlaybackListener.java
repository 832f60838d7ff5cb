/*
 * Callback for completed playback; NULL can stand in where no reaction is wanted.
 */
package com.valmetro.soundparty.android.shared.midi;

public interface PlaybackListener {
    void onCompleted();

    // No-op implementation.
    public static final PlaybackListener NULL = new PlaybackListener() {
        public void onCompleted() { /* does nothing! */ }
    };
}
