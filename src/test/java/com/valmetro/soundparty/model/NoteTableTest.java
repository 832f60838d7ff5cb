/*
 * Checks that NoteTable.parse turns comma-separated tokens, one row per line, into rows of
 * different widths read by valueAt. Also checks that NoteSet.fill reads one column across every
 * row, wrapping the column index.
 */
package com.valmetro.soundparty.model;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class NoteTableTest {

    @Test
    public void parsesTokensIntoRaggedRows() {
        // Spaces around tokens are trimmed. "a#4" reads as 70 and "*" as -1.
        NoteTable table = NoteTable.parse("c4, -, *, a#4\n e4 ,,zz\n-");
        assertEquals(3, table.rowCount());
        assertEquals(4, table.getMaxWidth());
        assertRow(table, 0, 60, 0, -1, 70);
        // empty token keeps, unknown token reads as -1, past the end of a short row reads as 0
        assertRow(table, 1, 64, 0, -1, 0);
        // The row "-" reads 0 in every column.
        assertRow(table, 2, 0, 0, 0, 0);
    }

    @Test
    public void fillWrapsRoundTheColumns() {
        NoteSet notes = new NoteSet("Arp", "c4,e4,g4,-\nc3,*", "N01");
        int[] column = new int[2];
        // Column 1 gives e4 (64) from row 0 and "*" (-1) from row 1.
        notes.fill(1, column);
        assertArrayEquals(new int[] {64, -1}, column);
        // Index 6 wraps by the widest row (4) to column 2: g4 is 67, and row 1 has no column 2, so
        // it reads 0. Wrapping by row 1's own width would have given c3 (48).
        notes.fill(6, column);
        assertArrayEquals(new int[] {67, 0}, column);
        // 8 wraps to column 0: c4 and c3, 60 and 48.
        notes.fill(8, column);
        assertArrayEquals(new int[] {60, 48}, column);
    }

    private static void assertRow(NoteTable table, int row, int... values) {
        for (int col = 0; col < values.length; col++) {
            assertEquals("row " + row + " column " + col, values[col], table.valueAt(row, col));
        }
    }
}
