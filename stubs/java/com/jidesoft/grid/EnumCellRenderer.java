// Stand-in for the commercial JIDE class com.jidesoft.grid.EnumCellRenderer: renders a value as its EnumConverter name.
package com.jidesoft.grid;

import com.jidesoft.converter.EnumConverter;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders a cell value as the name an {@link EnumConverter} gives it (e.g. SwingConstants.LEFT as
 * "Left"). {@link #getContext()} is the editor context named after the converter, under which the
 * renderer and the matching {@link EnumCellEditor} are registered.
 */
public class EnumCellRenderer extends ContextSensitiveCellRenderer {

    private final EnumConverter converter;
    private final EditorContext context;

    public EnumCellRenderer(EnumConverter converter) {
        this.converter = converter;
        this.context = new EditorContext(converter.getName());
    }

    public EditorContext getContext() {
        return context;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return super.getTableCellRendererComponent(table, converter.toString(value, converter.getContext()), isSelected, hasFocus, row, column);
    }
}
