package com.daltevex.util.math.histogram;

/**
 * Histogram of numeric values.
 */
public interface Histogram {

    double getMinValue();

    double getMaxValue();

    /**
     * Bins are indexed from 0 to this number minus one.
     */
    int getNumberOfBins();

    int getCountAtBin(int bin);

    double getBinMinValue(int bin);

    double getBinMaxValue(int bin);

    /**
     * @return the largest count of a bin
     */
    int getMaxCount();
}
