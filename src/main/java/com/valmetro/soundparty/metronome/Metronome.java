package com.valmetro.soundparty.metronome;

import com.valmetro.soundparty.codec.Chord;
import com.valmetro.soundparty.codec.Key;
import com.valmetro.soundparty.model.NotePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A simple, tempo based, looping metronome.
 * <p>
 *
 * A chord is a list of keys. Keys determine pitches relative to middle C.
 * As the metronome executes the chord's keys cycle. The keys cycle slowly
 * relative to actual ticks so that a patern can cycle through chord changes.
 * <p>
 * Listeners are called on each tick with the current tick and key.
 */
public class Metronome implements Runnable {

    /** Metronome ticks per keys change. */
    private static final int TICKS_PER_BAR = 4;

    /** Metronome zeroes tick value at this limit. */
    private static final int MAX_TICK = Integer.MAX_VALUE;

    /** Single maximum-priority thread that runs the ticks. */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // The thread is named after the runtime class, so a subclass shows its own name.
            final String name = Metronome.this.getClass().getSimpleName();
            Thread thread = new Thread(runnable, name);
            // Ticks run at maximum priority to keep timing steady while other work is running.
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    });

    /** Note players notified on each tick. */
    private final List<NotePlayer> listeners = new ArrayList<NotePlayer>();

    /** Current chord's keys. */
    private final List<Key> keys = new ArrayList<Key>(100);

    /** Current key. */
    private int keyIndex = 0;

    /** Current tick. */
    private int tick = 0;

    /** Interval for each tick, in milliseconds. */
    private int intervalMs = 0;

    /** Time of next tick. */
    private long nextTickMillis = 0L;

    /** Metronome listeners get called here. */
    private TickListener callback = TickListener.NO_OP;

    /** Scheduled tick task; null while stopped. */
    private Future future = null;

    /** Initialize. Chord can be set later. */
    public Metronome() {
        // At Normal, 90 bpm, the interval is 60000 / 360 = 166 ms per tick.
        setTempo(Tempo.Normal);
    }

    /**
     * This does not stop the metronome. The metronome is set to initial
     * tick, with initial key. Example: if we wanted to jump back to
     * first measure this would be a good method to call.
     */
    private synchronized void reset() {
        tick = 0;
        keyIndex = 0;
    }

    /**
     * Start ticking from the first tick, unless already running.
     */
    public synchronized void start() {
        if (future == null) {
            reset();
            // The first tick runs at once; later ticks follow at the current intervalMs.
            future = scheduler.scheduleAtFixedRate(this, 0, intervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Set metronome playback tempo.
     * @param tempo tempo
     */
    public synchronized void setTempo(Tempo tempo) {
        // A fixed-rate task cannot change its period, so a running task is cancelled and scheduled
        // again.
        final boolean running = future != null;
        if (running) {
            future.cancel(true);
            future = null;
        }

        // four ticks per beat
        intervalMs = 60000 / (tempo.getBpm() * 4);

        if (running) {
            // The new task waits until the tick the old one had due, so the beat keeps its phase.
            // Before any tick has run, nextTickMillis is 0 and there is no delay.
            final long delayMillis = nextTickMillis == 0L ? 0L : nextTickMillis - System.currentTimeMillis();
            future = scheduler.scheduleAtFixedRate(this, delayMillis, intervalMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Set metronome chord, whose keys are cycled through while ticking.
     * @param chord set chord
     */
    public synchronized void setChord(Chord chord) {
        // Replacing the keys also resets tick and key index, so the new chord starts from its
        // first key.
        keys.clear();
        for (int i = 0; i < chord.size(); i++) {
            keys.add(chord.getKey(i));
        }
        reset();
    }

    /**
     * Add a listener that gets executed on each metronome tick.
     * @param player Note player (one channel)
     */
    public synchronized void addListener(NotePlayer player) {
        listeners.add(player);
    }

    /**
     * Cause all listeners to stop making noise
     */
    public synchronized void stop() {
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        // Listeners are told to stop even when the metronome was not running.
        for (NotePlayer listener : listeners) {
            listener.stop();
        }
    }

    public synchronized boolean isRunning() {
        return future != null;
    }

    /**
     * Called by scheduler. Calculates the current key to be played, then
     * invokes callback.
     *
     */
    @Override
    public synchronized void run() {
        try {
            // Recorded first so setTempo can line up a new schedule with this tick.
            nextTickMillis = System.currentTimeMillis() + intervalMs;
            Key key = null;
            if (keys.size() != 0) {
                // keyIndex wraps lazily here, since it only grows in run and the chord may have
                // become shorter.
                if (keyIndex >= keys.size()) {
                    keyIndex = 0;
                }
                key = keys.get(keyIndex);

                // Instruct each note player to prepare notes for current pulse.
                for (NotePlayer player : listeners) {
                    player.applyNotes(tick, key);
                }
            }

            // The callback runs on every tick, even when there are no keys and key is null.
            callback.onTick(tick, key);

            // Wraps to 0 instead of overflowing. Integer.MAX_VALUE is odd, so tick reaches 0
            // without a key change at the wrap.
            if (tick == MAX_TICK) {
                tick = 0;
            } else {
                tick++;
            }
            // Every TICKS_PER_BAR, which is 4, ticks advances to the next key, so each key lasts
            // one bar.
            if (tick % TICKS_PER_BAR == 0) {
                keyIndex ++;
            }

        } catch (Throwable t) {
            // Any throwable is caught because an exception escaping run would cancel the
            // fixed-rate task for good.
            t.printStackTrace();
        }
    }
}
