package com.daltevex.application.treemap.v2;

import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.gui.DataViewPane;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.print.Printable;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Document view of the framework template {@link Test}: the text of a text document in an
 * editable text area. Edits mark the document modified and go back into it before it is saved.
 */
public class TextView extends DataViewPane {

    private final JTextArea textArea = new JTextArea();

    @Override
    protected void initializeComponents(DataModel model) {
        // Keeps the area's font size and changes only the family.
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
        textArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                markModified();
            }

            public void removeUpdate(DocumentEvent e) {
                markModified();
            }

            // Attribute changes leave the text as it is, so they are not edits.
            public void changedUpdate(DocumentEvent e) {
            }
        });
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    /**
     * Shows the document's text; setting it does not count as an edit.
     */
    @Override
    protected void updateView(DataModel model) {
        Object text = ((BasicDataModel) model).getData();
        // setText fires remove and insert events, which mark the model modified; that flag is
        // cleared again after the caret moves.
        textArea.setText(text != null ? text.toString() : "");
        // Scrolls to the start of the text, wherever setText left the caret.
        textArea.setCaretPosition(0);
        ((BasicDataModel) model).setModified(false);
    }

    @Override
    protected void updateModel(DataModel model) {
        ((BasicDataModel) model).setData(textArea.getText());
    }

    @Override
    public Printable getPrintable() {
        return textArea.getPrintable(null, null);
    }

    private void markModified() {
        // Nothing is flagged while there is no model, or while the model is of another kind.
        if (getDataModel() instanceof BasicDataModel) {
            ((BasicDataModel) getDataModel()).setModified(true);
        }
    }
}
