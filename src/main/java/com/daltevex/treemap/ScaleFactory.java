/*
 * Defines three size transforms as shared constants, each an anonymous NamedScale whose toString
 * returns the name it was built with. One eagerly created instance holds them in a Registry with
 * LINEAR as the default, and get, getDefault and getScales only delegate to it.
 */
package com.daltevex.treemap;

import java.util.List;

/**
 * Registry of the available size {@link Scale}s: linear (the default), logarithmic (log10(1 + v),
 * so 0 stays 0) and square root.
 */
public class ScaleFactory {

    public static final Scale LINEAR = new NamedScale("Linear") {
        public double transform(double value) {
            return value;
        }
    };

    public static final Scale LOGARITHMIC = new NamedScale("Logarithmic") {
        public double transform(double value) {
            // Adding 1 keeps the logarithm defined at zero. For example, 9 maps to 1 and 99 maps
            // to 2.
            return Math.log10(1 + value);
        }
    };

    public static final Scale SQUARE_ROOT = new NamedScale("Square Root") {
        public double transform(double value) {
            // A negative input yields NaN, so sizes must be non-negative.
            return Math.sqrt(value);
        }
    };

    private static final ScaleFactory instance = new ScaleFactory();

    private final Registry<Scale> registry = new Registry<Scale>(LINEAR, new Scale[]{LINEAR, LOGARITHMIC, SQUARE_ROOT});

    public static ScaleFactory getInstance() {
        return instance;
    }

    public Scale get(String name) {
        return registry.get(name);
    }

    public Scale getDefault() {
        return registry.getDefault();
    }

    public List<Scale> getScales() {
        return registry.getEntries();
    }

    private abstract static class NamedScale implements Scale {
        private final String name;

        NamedScale(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
