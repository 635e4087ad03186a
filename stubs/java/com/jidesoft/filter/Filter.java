// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.filter;

/**
 * A value filter.
 */
public interface Filter {

    /**
     * True when the value is excluded by this filter, false when it passes.
     */
    boolean isValueFiltered(Object value);
}
