// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.grid;

import com.jidesoft.filter.Filter;

import java.awt.BorderLayout;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Search text field. Each edit of the text calls {@link #applyFilter(String)} with the new text;
 * {@link #getFilter()} then matches values against it: a value passes when its text contains the
 * searching text, ignoring case, where {@code *} stands for any characters and {@code ?} for one.
 * An empty text gives no filter.
 */
public class QuickFilterField extends JPanel {

    private final JTextField textField = new JTextField();

    /** True while setSearchingText replaces the text, so its two document events apply nothing. */
    private boolean settingText;

    /** The text the cached filter was made for. */
    private String filterText = "";

    private Filter filter;

    private Filter announcedFilter;

    public QuickFilterField() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textEdited();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textEdited();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                textEdited();
            }
        });
    }

    /**
     * Called with the new text whenever the searching text changes. This implementation tells
     * listeners of the "filter" property about the new {@link #getFilter()}; subclasses override
     * it to apply the filter where values are tested.
     */
    public void applyFilter(String filterText) {
        Filter old = announcedFilter;
        announcedFilter = getFilter();
        firePropertyChange("filter", old, announcedFilter);
    }

    /**
     * The filter for the current searching text, or {@code null} when the text is empty.
     * Synchronized because values may be tested off the event dispatch thread.
     */
    public synchronized Filter getFilter() {
        String text = textField.getText();
        if (!text.equals(filterText)) {
            filterText = text;
            filter = text.isEmpty() ? null : new TextFilter(text);
        }
        return filter;
    }

    /**
     * Replaces the searching text and applies it once.
     */
    public void setSearchingText(String text) {
        settingText = true;
        try {
            textField.setText(text);
        } finally {
            settingText = false;
        }
        applyFilter(textField.getText());
    }

    private void textEdited() {
        if (!settingText) {
            applyFilter(textField.getText());
        }
    }

    /**
     * Excludes values whose text does not contain the pattern (case-insensitive, with * and ?
     * wildcards). A null value never matches.
     */
    private static final class TextFilter implements Filter {

        private final Pattern pattern;

        TextFilter(String text) {
            StringBuilder regex = new StringBuilder();
            for (char c : text.toCharArray()) {
                if (c == '*') {
                    regex.append(".*");
                } else if (c == '?') {
                    regex.append('.');
                } else {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
        }

        @Override
        public boolean isValueFiltered(Object value) {
            return value == null || !pattern.matcher(value.toString()).find();
        }
    }
}
