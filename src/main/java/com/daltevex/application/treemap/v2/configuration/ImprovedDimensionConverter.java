/*
 * Converts a Dimension to and from text holding two integers, such as 640; 480, using the array
 * converter with Integer elements. Text parses to width, then height; a missing or non-integer
 * part becomes 0, and blank text gives null. Any object that is not a Dimension formats as an
 * empty string.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.jidesoft.converter.ArrayConverter;
import com.jidesoft.converter.ConverterContext;

import java.awt.Dimension;

public class ImprovedDimensionConverter extends ArrayConverter {

    ImprovedDimensionConverter() {
        super("; ", 2, Integer.class);
    }

    @Override
    public String toString(Object object, ConverterContext context) {
        if (object instanceof Dimension) {
            Dimension dimension = (Dimension) object;
            return arrayToString(new Object[]{dimension.width, dimension.height}, context);
        } else {
            return "";
        }
    }

    @Override
    public boolean supportToString(Object object, ConverterContext context) {
        return true;
    }

    @Override
    public Object fromString(String string, ConverterContext context) {
        if (string != null && string.trim().length() != 0) {
            Object[] objects = arrayFromString(string, context);
            int width = 0;
            int height = 0;
            // Example: the text 640 alone yields width 640 and height 0.
            if (objects.length >= 1 && objects[0] instanceof Integer) {
                width = (Integer) objects[0];
            }
            if (objects.length >= 2 && objects[1] instanceof Integer) {
                height = (Integer) objects[1];
            }
            return new Dimension(width, height);
        } else {
            return null;
        }
    }

    @Override
    public boolean supportFromString(String string, ConverterContext context) {
        return true;
    }

    @Override
    public Object[] arrayFromString(String string, ConverterContext context) {
        if (string == null || string.trim().length() == 0) {
            return null;
        }

        String[] s;
        // This comparison is false, so the else branch runs. The text is split on the trimmed
        // separator and each piece is trimmed: 640; 480 gives 640 and 480.
        if ("; ".equals(" ")) {
            s = string.split("; ");
        } else {
            s = string.split("; ".trim());
        }
        // Two slots: pieces beyond the second are ignored, and a slot with no piece stays null.
        Object[] objects = new Object[2];
        for (int i = 0; i < objects.length; i++) {
            if (i < s.length) {
                objects[i] = fromString(i, s[i].trim(), context);
            } else {
                break;
            }
        }
        return objects;
    }
}
