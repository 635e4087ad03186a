// Stand-in for the commercial JIDE class com.jidesoft.plaf.basic.ExComboBoxRenderer: a combo box list cell renderer delegating to a wrapped renderer.
package com.jidesoft.plaf.basic;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * List cell renderer for a combo box that delegates to a wrapped renderer (which gets the values
 * themselves), then gives the component the combo box's font and, for the combo box's own display
 * of the selected value (index -1), the combo box's enabled state.
 */
public class ExComboBoxRenderer implements ListCellRenderer<Object> {

    private final ListCellRenderer<Object> renderer;
    private final JComboBox<?> comboBox;

    public ExComboBoxRenderer(ListCellRenderer<Object> renderer, JComboBox<?> comboBox) {
        this.renderer = renderer;
        this.comboBox = comboBox;
    }

    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        @SuppressWarnings("unchecked")
        final Component component = renderer.getListCellRendererComponent((JList<Object>) list, value, index, isSelected, cellHasFocus);
        component.setFont(comboBox.getFont());
        if (index == -1) {
            component.setEnabled(comboBox.isEnabled());
        }
        return component;
    }
}
