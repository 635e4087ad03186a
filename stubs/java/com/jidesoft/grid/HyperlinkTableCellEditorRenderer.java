// Stand-in for the commercial JIDE class com.jidesoft.grid.HyperlinkTableCellEditorRenderer: renders and edits a cell as a clickable hyperlink.
package com.jidesoft.grid;

import com.jidesoft.swing.ButtonStyle;
import com.jidesoft.swing.JideButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell's value as hyperlink text (a {@link JideButton} in hyperlink style) and edits it
 * with a live hyperlink button: clicking it calls the action listener with the button as event
 * source (its text is the value) and ends the edit without changing the value.
 */
public class HyperlinkTableCellEditorRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

    private static final Color LINK_COLOR = Color.BLUE;

    private final JideButton rendererButton = createButton();
    private final JideButton editorButton = createButton();
    private ActionListener actionListener;
    private Object value;

    public HyperlinkTableCellEditorRenderer() {
        editorButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (actionListener != null) {
                    actionListener.actionPerformed(e);
                }
                cancelCellEditing();
            }
        });
    }

    /**
     * Sets the listener called when the hyperlink of an edited cell is clicked.
     */
    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.value = value;
        configure(editorButton, table, value, isSelected);
        return editorButton;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        configure(rendererButton, table, value, isSelected);
        return rendererButton;
    }

    /**
     * Returns the edited value unchanged.
     */
    public Object getCellEditorValue() {
        return value;
    }

    private static void configure(JideButton button, JTable table, Object value, boolean isSelected) {
        button.setText(value == null ? "" : value.toString());
        button.setFont(table.getFont());
        button.setForeground(isSelected ? table.getSelectionForeground() : LINK_COLOR);
        button.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    }

    private static JideButton createButton() {
        final JideButton button = new JideButton();
        button.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);
        button.setAlwaysShowHyperlink(true);
        button.setHorizontalAlignment(SwingConstants.LEADING);
        button.setOpaque(true);
        button.setFocusable(false);
        return button;
    }
}
