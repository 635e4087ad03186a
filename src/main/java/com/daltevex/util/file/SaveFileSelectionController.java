package com.daltevex.util.file;

import com.daltevex.util.file.filter.AbstractFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Connects a file selection model to its view for saving: a file selected in the chooser becomes
 * the model's file, and on approval the file gets the default extension of the chosen filter
 * (unless it has it already), so the chooser's selected file is the one to write. Constructing
 * the controller installs the listeners.
 */
public class SaveFileSelectionController {

    public SaveFileSelectionController(final SimpleSingleFileSelectionModel selectionModel, FileSelectionView view) {
        final JFileChooser fileChooser = view.getFileChooser();

        fileChooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Follows the user's browsing. When the view writes the file back to the chooser,
                // the model's equality check stops the echo.
                selectionModel.setFile((File) evt.getNewValue());
            }
        });

        // The chooser fires the approval before its dialog call returns, so the caller reads the
        // completed file from the chooser.
        fileChooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancelling also fires an action; only approval completes the file.
                if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
                    File file = fileChooser.getSelectedFile();
                    final FileFilter fileFilter = fileChooser.getFileFilter();
                    // Only these filters know a default extension; with any other filter the name
                    // stays as typed.
                    if (fileFilter instanceof AbstractFileFilter) {
                        file = FileHelper.addSuffix(file, ((AbstractFileFilter) fileFilter).getDefaultExtension());
                    }
                    // The chooser gets the suffixed file only through the model's listeners, such
                    // as the one SingleFileSelectionView installs.
                    selectionModel.setFile(file);
                }
            }
        });
    }
}
