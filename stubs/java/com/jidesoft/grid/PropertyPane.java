// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * Panel showing a {@link PropertyTable} under a tool bar that callers fill, and above a
 * description area telling the display name and description of the selected property.
 */
public class PropertyPane extends JPanel {

    private final PropertyTable table;

    private final JToolBar toolBar = new JToolBar();

    private final JPanel descriptionPanel = new JPanel(new BorderLayout());

    private final JLabel descriptionTitle = new JLabel(" ");

    private final JTextArea descriptionText = new JTextArea(2, 20);

    public PropertyPane(PropertyTable table) {
        super(new BorderLayout());
        this.table = table;

        toolBar.setFloatable(false);
        add(toolBar, BorderLayout.PAGE_START);
        add(new JScrollPane(table), BorderLayout.CENTER);

        descriptionTitle.setFont(descriptionTitle.getFont().deriveFont(Font.BOLD));
        descriptionText.setEditable(false);
        descriptionText.setLineWrap(true);
        descriptionText.setWrapStyleWord(true);
        descriptionText.setOpaque(false);
        descriptionText.setFont(UIManager.getFont("Label.font"));
        descriptionPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        descriptionPanel.add(descriptionTitle, BorderLayout.PAGE_START);
        descriptionPanel.add(descriptionText, BorderLayout.CENTER);
        add(descriptionPanel, BorderLayout.PAGE_END);

        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showDescription();
            }
        });
    }

    /**
     * Shows or hides the description area.
     */
    public void setShowDescription(boolean show) {
        descriptionPanel.setVisible(show);
    }

    /**
     * The tool bar above the table; callers add their own components to it.
     */
    public JComponent getToolBar() {
        return toolBar;
    }

    private void showDescription() {
        Row row = table.getRowAt(table.getSelectedRow());
        if (row instanceof Property) {
            Property property = (Property) row;
            descriptionTitle.setText(property.getDisplayName());
            descriptionText.setText(property.getDescription() == null ? "" : property.getDescription());
        } else {
            descriptionTitle.setText(" ");
            descriptionText.setText("");
        }
    }
}
