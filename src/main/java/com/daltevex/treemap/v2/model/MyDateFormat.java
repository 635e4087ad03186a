/*
 * A SimpleDateFormat that keeps the exact pattern string it was built with, returned by
 * getPattern.
 */
package com.daltevex.treemap.v2.model;

import java.text.SimpleDateFormat;

class MyDateFormat extends SimpleDateFormat {
    private String pattern;
    MyDateFormat(String pattern) {
        super(pattern);
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
