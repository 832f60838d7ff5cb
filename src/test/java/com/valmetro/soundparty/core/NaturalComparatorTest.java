package com.valmetro.soundparty.core;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NaturalComparatorTest {

    private static final NaturalComparator NATURAL = NaturalComparator.INSTANCE;

    @Test
    public void comparesNumbersAsNumbers() {
        List<String> names = Arrays.asList("Loop 10", "Loop 2", "Loop 1", "10", "9");
        names.sort(NATURAL);
        assertEquals(Arrays.asList("9", "10", "Loop 1", "Loop 2", "Loop 10"), names);
        // equal values with different text: the longer text first, never equal
        assertTrue(NATURAL.compare("007", "7") < 0);
        assertTrue(NATURAL.compare("7", "007") > 0);
        assertTrue(NATURAL.compare("Loop 02", "Loop 2") < 0);
    }

    @Test
    public void otherNamesFallBackToCollation() {
        // different text before the number
        assertTrue(NATURAL.compare("Alpha 10", "Beta 2") < 0);
        assertTrue(NATURAL.compare("Beta 2", "Alpha 10") > 0);
        // no number after the last space, or no space at all
        assertTrue(NATURAL.compare("Loop x", "Loop 10") > 0);
        assertTrue(NATURAL.compare("Loop", "Loop 2") < 0);
        // a space sorts before an underscore
        assertTrue(NATURAL.compare("Loop a", "Loop_a") < 0);
    }
}
