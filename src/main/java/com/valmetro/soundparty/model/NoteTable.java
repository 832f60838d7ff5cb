/*
 * Parses note text into a grid of ints: each line is a row, and each comma-separated token is one
 * column. A blank or "-" token becomes 0, "*" becomes -1, and any other token goes through
 * NoteNames.noteNumber. Rows may differ in length; maxWidth records the longest, and valueAt pads
 * shorter rows with 0. For example, "c4,-,*\n-" gives two rows, width 3, and valueAt(1, 2) returns
 * 0.
 */
package com.valmetro.soundparty.model;

import com.valmetro.soundparty.notes.NoteNames;

public class NoteTable {
    private final String source;
    private final int[][] rows;
    private int maxWidth;

    private NoteTable(final String source) {
        this.source = source;
        String[] lineContents = source.split("\n");
        rows = new int[lineContents.length][];
        maxWidth = 0;
        for (int vi = 0; vi < rows.length; vi++) {
            rows[vi] = parseRow(lineContents[vi]);
            if (rows[vi].length > maxWidth)
                maxWidth = rows[vi].length;
        }
    }

    /**
     * Returns null instead of throwing when a token makes noteNumber throw NumberFormatException.
     */
    public static NoteTable parse(final String source) {
        try {
            return new NoteTable(source);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    private int[] parseRow(final String source) {
        final String[] lineContents = source.trim().split(",");
        int[] ret = new int[lineContents.length];
        for (int vi = 0; vi < ret.length; vi++) {
            final String token = lineContents[vi].trim();
            if (token.isEmpty() || token.equals("-"))
                ret[vi] = 0;
            else if (token.equals("*"))
                ret[vi] = -1;
            else
                ret[vi] = NoteNames.noteNumber(token);
        }
        return ret;
    }

    /**
     * Columns past a row's end read as 0, i.e. hold, so short rows need no padding in the text.
     */
    public int valueAt(final int row, final int col) {
        if (col < rows[row].length)
            return rows[row][col];
        else
            return 0;
    }

    public boolean isEmpty() {
        return rows.length == 0;
    }

    public int rowCount() {
        return rows.length;
    }

    public int getMaxWidth() {
        return maxWidth;
    }
}
