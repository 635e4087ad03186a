package com.daltevex.util.swing.table;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Plain label renderer: the value's text, numbers aligned to the right and everything else to the
 * left, with the text as tool tip so that a cut-off value can still be read. A null value shows an
 * empty cell.
 */
public class SimpleTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        final String text = value != null ? value.toString() : "";
        setText(text);
        // An empty text gives no tip, so no empty tip box appears.
        setToolTipText(text.isEmpty() ? null : text);
        // The alignment is set for every value, because one renderer serves all cells and would
        // otherwise keep the previous cell's alignment.
        setHorizontalAlignment(value instanceof Number ? SwingConstants.RIGHT : SwingConstants.LEFT);
    }
}
