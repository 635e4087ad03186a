package com.daltevex.util.math.histogram;

/**
 * Histogram of an array of values over equal-width bins spanning the smallest to the largest value.
 * The number of bins follows Sturges' rule, ceil(log2(n)) + 1 for n values. Each bin holds the values
 * from its minimum up to, but excluding, its maximum; the last bin also holds the largest value. When
 * all values are equal there is a single bin of zero width holding them all; an empty array gives no
 * bins and a range of 0 to 0.
 */
public class GenedataHistogram implements Histogram {
    private final double minValue;
    private final double maxValue;
    private final int[] counts;
    private final int maxCount;

    public GenedataHistogram(double[] values) {
        if (values.length == 0) {
            minValue = 0;
            maxValue = 0;
            counts = new int[0];
            maxCount = 0;
            return;
        }

        double min = values[0];
        double max = values[0];
        for (double value : values) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        minValue = min;
        maxValue = max;

        // ceil(log2(n)) computed on integers, free of floating point rounding at powers of two.
        final int sturgesBins = Integer.SIZE - Integer.numberOfLeadingZeros(values.length - 1) + 1;
        // Equal values leave no width to divide and get one bin. Otherwise, 5 values give 32 - 29
        // + 1 = 4 bins, and 8 values also give 4.
        counts = new int[max > min ? sturgesBins : 1];
        for (double value : values) {
            counts[binOf(value)]++;
        }

        // Counts are never negative, so 0 is a safe start.
        int largest = 0;
        for (int count : counts) {
            largest = Math.max(largest, count);
        }
        maxCount = largest;
    }

    private int binOf(double value) {
        if (maxValue == minValue) {
            return 0;
        }
        // The smallest value falls in bin 0, and the largest gives exactly counts.length, which is
        // clamped into the last bin. Example: range 0 to 10 with 4 bins puts 2.5 in bin 1 and 10
        // in bin 3.
        final int bin = (int) ((value - minValue) / (maxValue - minValue) * counts.length);
        return Math.min(bin, counts.length - 1);
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public int getNumberOfBins() {
        return counts.length;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException outside 0 to getNumberOfBins() - 1. An empty histogram
     * has no valid bin.
     */
    public int getCountAtBin(int bin) {
        return counts[bin];
    }

    /**
     * Example: range 0 to 10 with 4 bins gives 2.5 for bin 1.
     */
    public double getBinMinValue(int bin) {
        return minValue + (maxValue - minValue) * bin / counts.length;
    }

    public double getBinMaxValue(int bin) {
        // The last bin ends exactly at the largest value.
        return bin == counts.length - 1 ? maxValue : getBinMinValue(bin + 1);
    }

    public int getMaxCount() {
        return maxCount;
    }
}
