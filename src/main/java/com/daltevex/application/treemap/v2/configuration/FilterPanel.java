package com.daltevex.application.treemap.v2.configuration;

import javax.swing.JPanel;

/**
 * Base for one per-field filter control that decides for a single cell value whether it is
 * filtered out.
 */
public abstract class FilterPanel extends JPanel {
    /**
     * @return true if filtered, false if not filtered, and null if unknown
     */
    public abstract Boolean applyFilters(Object value);
}
