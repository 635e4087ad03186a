/*
 * Tests GenedataHistogram's binning. Ten spread values must give five equal, contiguous bins
 * spanning the minimum to the maximum, with every value counted once. Equal values must give a
 * single bin, and an empty array must give no bins.
 */
package com.daltevex.util.math.histogram;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GenedataHistogramTest {

    @Test
    void binsCoverTheRangeAndHoldEveryValue() {
        // The values 0 to 9, with 9 placed first so that the minimum and maximum do not depend on
        // input order.
        final double[] values = {9, 0, 1, 2, 3, 4, 5, 6, 7, 8};
        final Histogram histogram = new GenedataHistogram(values);

        assertEquals(0, histogram.getMinValue());
        assertEquals(9, histogram.getMaxValue());
        // Sturges: ceil(log2(10)) + 1.
        assertEquals(5, histogram.getNumberOfBins());
        assertEquals(0, histogram.getBinMinValue(0));
        int sum = 0;
        for (int bin = 0; bin < histogram.getNumberOfBins(); bin++) {
            if (bin > 0) {
                // Neighbouring bins share an edge, with no gap or overlap between them.
                assertEquals(histogram.getBinMaxValue(bin - 1), histogram.getBinMinValue(bin));
            }
            // Bins are 1.8 wide: two values each, the largest one in the last bin.
            assertEquals(2, histogram.getCountAtBin(bin));
            sum += histogram.getCountAtBin(bin);
        }
        assertEquals(values.length, sum);
        // The last bin closes exactly at the maximum, so the value 9 is counted.
        assertEquals(9, histogram.getBinMaxValue(4));
        assertEquals(2, histogram.getMaxCount());

        // A power of two needs no extra bin: ceil(log2(8)) + 1.
        assertEquals(4, new GenedataHistogram(new double[] {0, 1, 2, 3, 4, 5, 6, 7}).getNumberOfBins());
    }

    @Test
    void equalValuesFillOneBinAndNoValuesGiveNoBins() {
        final Histogram equal = new GenedataHistogram(new double[] {3, 3, 3});
        // A zero range gives one bin that holds every value and starts and ends at that value.
        assertEquals(1, equal.getNumberOfBins());
        assertEquals(3, equal.getCountAtBin(0));
        assertEquals(3, equal.getMaxCount());
        assertEquals(3, equal.getBinMinValue(0));
        assertEquals(3, equal.getBinMaxValue(0));

        final Histogram empty = new GenedataHistogram(new double[0]);
        // Empty input gives no bins and a maximum count of 0.
        assertEquals(0, empty.getNumberOfBins());
        assertEquals(0, empty.getMaxCount());
    }
}
