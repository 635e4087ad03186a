package com.daltevex.util.file;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * View side of a file selection: shows the proposed file and the offered filters in a
 * {@link JFileChooser}.
 */
public interface FileSelectionView {

    /**
     * Proposes the file, which the chooser then shows as selected.
     */
    void setDefaultFile(File file);

    /**
     * Offers the filter in the chooser; the first filter added is the one selected.
     */
    void addFileFilter(FileFilter fileFilter);

    /**
     * The chooser the view shows; controllers attach their listeners to it.
     */
    JFileChooser getFileChooser();
}
