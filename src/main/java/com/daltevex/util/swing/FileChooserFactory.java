package com.daltevex.util.swing;

import javax.swing.JFileChooser;

/**
 * Hands out one file chooser, created on first use by {@link #createFileChooser()} (which
 * subclasses override to add their filters), so that each dialog reopens where the user left it.
 */
public class FileChooserFactory {

    private JFileChooser fileChooser;

    public FileChooserFactory() {
    }

    public JFileChooser getFileChooser() {
        // Created on first use and then reused, so the directory and filters of the last use carry
        // over to the next dialog.
        if (fileChooser == null) {
            fileChooser = createFileChooser();
        }
        return fileChooser;
    }

    protected JFileChooser createFileChooser() {
        // A null directory starts in the user's default directory.
        return new MFileChooser(null);
    }
}
