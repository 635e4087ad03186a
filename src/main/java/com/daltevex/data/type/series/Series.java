package com.daltevex.data.type.series;

/**
 * Cell value for a numeric series (such as a time series), drawn as a small chart in tables.
 */
public interface Series {

    /**
     * @return the number of values
     */
    int getSize();

    /**
     * @return the value at the index (0 to size - 1); NaN for a missing value
     */
    double getValue(int index);
}
