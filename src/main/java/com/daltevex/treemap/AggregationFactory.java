package com.daltevex.treemap;

import java.util.List;

/**
 * Registry of the available {@link Aggregation}s, looked up by name; the first one given is the
 * default. Numeric aggregations skip NaN; values that are not numbers aggregate to their common
 * value (null when they differ).
 */
public class AggregationFactory {

    public static final Aggregation SUM = new NumericAggregation("Sum") {
        @Override
        protected Object aggregate(double[] numbers) {
            // The result is always a Double, even when every value is an Integer.
            double sum = 0;
            for (double number : numbers) {
                sum += number;
            }
            return sum;
        }
    };

    public static final Aggregation AVERAGE = new NumericAggregation("Average") {
        @Override
        protected Object aggregate(double[] numbers) {
            double sum = 0;
            for (double number : numbers) {
                sum += number;
            }
            // numbers is never empty here, because aggregate(List) takes the common-value path
            // when no number is found.
            return sum / numbers.length;
        }
    };

    public static final Aggregation MINIMUM = new ExtremeAggregation("Minimum", -1);

    public static final Aggregation MAXIMUM = new ExtremeAggregation("Maximum", 1);

    /**
     * SUM comes first, so it is the default.
     */
    private static final AggregationFactory instance = new AggregationFactory(SUM, AVERAGE, MINIMUM, MAXIMUM);

    private final Registry<Aggregation> registry;

    protected AggregationFactory(Aggregation... aggregations) {
        // The first entry becomes the default, so an empty argument list throws
        // ArrayIndexOutOfBoundsException.
        registry = new Registry<Aggregation>(aggregations[0], aggregations);
    }

    public static AggregationFactory getInstance() {
        return instance;
    }

    /**
     * Returns the aggregation of this name, or null.
     */
    public Aggregation get(String name) {
        return registry.get(name);
    }

    public Aggregation getDefault() {
        return registry.getDefault();
    }

    public List<Aggregation> getAggregations() {
        return registry.getEntries();
    }

    /**
     * Returns the one value all non-null values share, or null if they differ or there are none.
     */
    protected static Object commonValue(List<?> values) {
        Object common = null;
        for (Object value : values) {
            if (value != null) {
                if (common == null) {
                    common = value;
                } else if (!common.equals(value)) {
                    return null;
                }
            }
        }
        return common;
    }

    /**
     * An aggregation computed from the numbers among the values; without numbers it gives the
     * common value.
     */
    protected abstract static class NumericAggregation implements Aggregation {
        private final String name;

        protected NumericAggregation(String name) {
            this.name = name;
        }

        /**
         * Combines at least one number.
         */
        protected abstract Object aggregate(double[] numbers);

        public Object aggregate(List<?> values) {
            // Sized for the worst case, then trimmed to count below.
            final double[] numbers = new double[values.size()];
            int count = 0;
            for (Object value : values) {
                // Nulls, values that are not numbers, and NaN are left out. Example: [2, null,
                // NaN, 3] sums to 5.0.
                if (value instanceof Number && !Double.isNaN(((Number) value).doubleValue())) {
                    numbers[count++] = ((Number) value).doubleValue();
                }
            }
            if (count == 0) {
                // With no usable number the result is the shared value. Example: ["A", "A"] gives
                // "A", ["A", "B"] gives null.
                return commonValue(values);
            }
            final double[] found = new double[count];
            System.arraycopy(numbers, 0, found, 0, count);
            return aggregate(found);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The smallest or largest value: numbers compared by value, other values of one comparable
     * class by their order; mixed values have none.
     */
    private static final class ExtremeAggregation implements Aggregation {
        private final String name;
        private final int sign;

        ExtremeAggregation(String name, int sign) {
            this.name = name;
            this.sign = sign;
        }

        @SuppressWarnings("unchecked")
        public Object aggregate(List<?> values) {
            Object extreme = null;
            for (Object value : values) {
                if (value == null || value instanceof Number && Double.isNaN(((Number) value).doubleValue())) {
                    continue;
                }
                if (extreme == null) {
                    extreme = value;
                } else if (value instanceof Number && extreme instanceof Number) {
                    // sign -1 keeps the smaller value and 1 the larger. Numbers of mixed types
                    // compare as doubles, and the winner keeps its own type.
                    if (sign * Double.compare(((Number) value).doubleValue(), ((Number) extreme).doubleValue()) > 0) {
                        extreme = value;
                    }
                } else if (value instanceof Comparable && value.getClass() == extreme.getClass()) {
                    if (sign * ((Comparable) value).compareTo(extreme) > 0) {
                        extreme = value;
                    }
                } else {
                    return null;
                }
            }
            return extreme;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
