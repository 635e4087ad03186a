package com.daltevex.treemap.v2.settings.aggregation;

import com.daltevex.treemap.Aggregation;
import com.daltevex.treemap.AggregationFactory;

import java.util.Arrays;
import java.util.List;

/**
 * The application's aggregation registry: the treemap aggregations plus the median and the count
 * of values. {@link #get} takes the exact name; {@link #find} also accepts names saved with other
 * capitalisation or spacing.
 */
public class MAggregationFactory extends AggregationFactory {

    public static final Aggregation MEDIAN = new NumericAggregation("Median") {
        @Override
        protected Object aggregate(double[] numbers) {
            // The sort runs on a copy, so the caller's array keeps its order.
            final double[] sorted = numbers.clone();
            Arrays.sort(sorted);
            final int middle = sorted.length / 2;
            // An even count averages the two middle values: 1, 2, 3, 10 gives 2.5.
            return sorted.length % 2 == 1 ? sorted[middle] : (sorted[middle - 1] + sorted[middle]) / 2;
        }
    };

    /**
     * The number of values below a group, whatever their type.
     */
    public static final Aggregation COUNT = new Aggregation() {
        public Object aggregate(List<?> values) {
            int count = 0;
            for (Object value : values) {
                // Null values are not counted.
                if (value != null) {
                    count++;
                }
            }
            // The result is an Integer, whatever the values' type.
            return count;
        }

        @Override
        public String toString() {
            return "Count";
        }
    };

    private static final MAggregationFactory instance = new MAggregationFactory();

    private MAggregationFactory() {
        super(SUM, AVERAGE, MINIMUM, MAXIMUM, MEDIAN, COUNT);
    }

    public static MAggregationFactory getInstance() {
        return instance;
    }

    /**
     * Returns the aggregation of this name, compared without case and spaces, or null.
     */
    public Aggregation find(String name) {
        // Spaces are removed from both names and case is ignored, so "me dian" finds Median. The
        // first match in the registry's order wins.
        final String key = name.replace(" ", "");
        for (Aggregation aggregation : getAggregations()) {
            if (aggregation.toString().replace(" ", "").equalsIgnoreCase(key)) {
                return aggregation;
            }
        }
        return null;
    }
}
