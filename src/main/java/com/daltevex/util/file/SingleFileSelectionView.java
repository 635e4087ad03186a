package com.daltevex.util.file;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * Selects one file with a {@link JFileChooser}: files only, no "all files" filter, and the file of
 * the selection model always shown as the chooser's selected file.
 */
public class SingleFileSelectionView implements FileSelectionView {

    private final SimpleSingleFileSelectionModel selectionModel;
    private final JFileChooser fileChooser;

    public SingleFileSelectionView(final SimpleSingleFileSelectionModel selectionModel) {
        this.selectionModel = selectionModel;

        fileChooser = new JFileChooser();
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Only the filters added through addFileFilter are offered.
        fileChooser.setAcceptAllFileFilterUsed(false);
        // Shows the model's file from the start; the listener below handles later changes.
        fileChooser.setSelectedFile(selectionModel.getFile());

        selectionModel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The echo ends here: the chooser fires no change for a file it already holds, so
                // the model does not hear it again.
                fileChooser.setSelectedFile(selectionModel.getFile());
            }
        });
    }

    @Override
    public void setDefaultFile(File file) {
        // Goes through the model, and the chooser follows through the listener.
        selectionModel.setFile(file);
    }

    /**
     * Adds the filter to the chooser; with the "all files" filter switched off, the chooser selects
     * the first filter added.
     */
    @Override
    public void addFileFilter(FileFilter fileFilter) {
        fileChooser.addChoosableFileFilter(fileFilter);
    }

    @Override
    public JFileChooser getFileChooser() {
        return fileChooser;
    }
}
