package com.daltevex.util.swing;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal dialog asking for what a data source needs to open: a column of labelled fields above Open
 * and Cancel buttons. The Open button fires the action given to {@link #setAction(Action)}, which
 * reads the entries back and decides whether to hide the dialog; Cancel hides it.
 */
public class OpenDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JPanel fields = new JPanel(new GridBagLayout());
    private final JButton openButton = new JButton("Open");

    protected OpenDialog(String title) {
        // The cast picks the Frame overload, since a bare null matches several JDialog
        // constructors. The dialog is modal, so setVisible(true) blocks until Open's action or
        // Cancel hides it.
        super((Frame) null, title, true);

        // No bottom border, because the button panel sits directly below.
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        final JButton cancelButton = new JButton(new AbstractAction("Cancel") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        final JPanel buttons = new JPanel();
        buttons.add(openButton);
        buttons.add(cancelButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in any field fires Open.
        getRootPane().setDefaultButton(openButton);
    }

    /**
     * Adds a labelled field below the ones added before; a scroll pane takes the room the dialog
     * gains when it grows, with its label at its top.
     */
    protected void addRow(String label, JComponent component) {
        // Each row adds exactly a label and a field, so half the count is the next row, e.g. 6
        // components after three rows give row 3. Anything else added to fields breaks the
        // numbering.
        final int row = fields.getComponentCount() / 2;
        final boolean grows = component instanceof JScrollPane;
        // A growing row keeps its label at its top instead of centred beside the tall scroll pane.
        fields.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0,
                grows ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 4, 8), 0, 0));
        // Every field takes spare width; only a scroll pane takes spare height.
        fields.add(component, new GridBagConstraints(1, row, 1, 1, 1, grows ? 1 : 0,
                GridBagConstraints.WEST, grows ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
    }

    /**
     * Makes the Open button fire the action; the button keeps its "Open" label.
     */
    public void setAction(Action action) {
        openButton.setAction(action);
        // setAction takes the button text from the action's name, so the label is put back
        // afterwards.
        openButton.setText("Open");
    }
}
