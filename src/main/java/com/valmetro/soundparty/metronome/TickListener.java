package com.valmetro.soundparty.metronome;

import com.valmetro.soundparty.codec.Key;

/**
 * Called on each metronome tick to allow other subsystems to interact with the metronome.
 *
 */
public interface TickListener {

    /**
     * Default callback so Metronome can call onTick without a null check.
     */
    public static final TickListener NO_OP = new TickListener() {
        @Override
        public void onTick(int tick, Key key) {}
    };

    /**
     * @param count the current tick count since metronome was started
     * @param key  the current key, or null if there are no keys
     */
    void onTick(int count, Key key);
}
