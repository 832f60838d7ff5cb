package com.valmetro.soundparty.android.dialogs;

import com.valmetro.soundparty.model.Instrument;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an Instrument so a list widget can show its label through toString.
 */
public class KeyItem {
    private final Instrument key;
    /**
     * Built once in the static block with one item per Instrument, in enum order.
     */
    public static final List<KeyItem> items = new ArrayList<>(Instrument.values().length);
    static {
        for (Instrument key : Instrument.values()) {
            items.add(new KeyItem(key));
        }
    }
    private KeyItem(final Instrument key) {
        this.key = key;
    }

    public Instrument getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.getLabel();
    }
}
