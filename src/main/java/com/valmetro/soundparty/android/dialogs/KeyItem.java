/*
 * Wraps every Instrument constant in a KeyItem whose text is the instrument's label, so a list
 * widget can display labels and hand back the chosen instrument.
 */
package com.valmetro.soundparty.android.dialogs;

import com.valmetro.soundparty.model.Instrument;

import java.util.ArrayList;
import java.util.List;

public class KeyItem {
    private final Instrument instrument;
    /**
     * Filled once at class load, with one entry per constant in declaration order.
     */
    public static final List<KeyItem> items = new ArrayList<>(Instrument.values().length);
    static {
        for (Instrument instrument : Instrument.values()) {
            items.add(new KeyItem(instrument));
        }
    }
    private KeyItem(final Instrument instrument) {
        this.instrument = instrument;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    @Override
    public String toString() {
        return instrument.getLabel();
    }
}
