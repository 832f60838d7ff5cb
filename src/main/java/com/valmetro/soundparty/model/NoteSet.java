package com.valmetro.soundparty.model;

import com.valmetro.soundparty.core.library.Code;

/**
 * Named note table; equality and hash use only the name.
 */
public class NoteSet extends Code {
    public static final NoteSet NONE = new NoteSet("None", "-", "000");
    private NoteTable table;

    public NoteSet() {
        this("", "c4,-,-,-");
    }

    public NoteSet(final NoteSet other) {
        this(other.getName(), other.getText(), other.getCode());
    }

    public NoteSet(final String name, final String text) {
        this(name, text, "???");
    }

    public NoteSet(final String name, final String text, final String code) {
        super(name, text, code);
        this.table = NoteTable.parse(text);
    }

    /**
     * Copies one column of the table into arr, one entry per row. Columns wrap, so with a width of
     * 4 the column for tick 6 is 2. arr must have at least rowCount() entries, and the
     * table must have been parsed successfully.
     */
    public void fill(final int tick, final int[] arr) {
        if (!table.isEmpty()) {
            final int column;
            if (tick >= table.getMaxWidth())
                column = tick % table.getMaxWidth();
            else
                column = tick;
            for (int vi = 0; vi < table.rowCount(); vi++)
                arr[vi] = table.valueAt(vi, column);
        }
    }

    public int rowCount() {
        return table.rowCount();
    }

    @Override
    public boolean equals(final Object other) {
        if (other instanceof NoteSet)
            return ((NoteSet) other).getName().equals(getName());
        else
            return false;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
