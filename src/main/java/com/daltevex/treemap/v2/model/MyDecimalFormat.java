/*
 * A DecimalFormat that keeps the exact pattern string it was built with, returned by getPattern.
 */
package com.daltevex.treemap.v2.model;

import java.text.DecimalFormat;

class MyDecimalFormat extends DecimalFormat {
    private String pattern;

    MyDecimalFormat(String pattern) {
        super(pattern);
        this.pattern = pattern;

    }

    public String getPattern() {
        return pattern;
    }
}
