/*
 * Lets the user save the color map of a ColorMapPanel to a file. A save dialog from the shared
 * chooser factory picks the target, and the chosen filter's default extension is applied to the
 * name. An existing file needs a confirmed overwrite, and then the panel writes its color map to a
 * new output stream on that file. Write failures go to the application logging, with the dialog
 * parent as owner.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.application.treemap.v2.configuration.ColorMapPanel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.util.file.FileHelper;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.FileChooserFactory;
import com.daltevex.util.swing.action.AbstractMAction;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Export color map action.
 *
 */
public class ExportColorMapAction extends AbstractMAction {
    private final FileChooserFactory fileChooserFactory;
    private final Container dialogParent;
    private final ColorMapPanel colorMapPanel;

    /**
     * Keeps the parent used for every dialog, the factory that supplies the save chooser, and the
     * panel whose color map is written.
     */
    public ExportColorMapAction(final Container dialogParent, final FileChooserFactory fileChooserFactory, ColorMapPanel colorMapPanel, final ResourcesModel resourcesModel) {
        super("Export Colormap", "action.exportcolormap.label", true, resourcesModel);
        this.dialogParent = dialogParent;
        this.fileChooserFactory = fileChooserFactory;
        this.colorMapPanel = colorMapPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        File file = null;
        AbstractFileFilter fileFilter = null;
        // Shows the save dialog again until both a file and a filter come back; cancelling or
        // closing the dialog ends the action without writing anything.
        do {
            final JFileChooser fileChooser = fileChooserFactory.getFileChooser();
            int result = fileChooser.showSaveDialog(dialogParent);
            if (result != JFileChooser.APPROVE_OPTION) return;

            file = fileChooser.getSelectedFile();
            // The cast expects every filter the factory's chooser offers to be an
            // AbstractFileFilter, because its default extension is needed on the next line.
            fileFilter = (AbstractFileFilter) fileChooser.getFileFilter();
            // FileHelper.addSuffix receives the selected file and the filter's default extension
            // and gives the name that is checked and written below.
            file = FileHelper.addSuffix(file, fileFilter.getDefaultExtension());
        } while (file == null || fileFilter == null);

        // Check if file already exists.
        if (file.exists()) {
            // Only an explicit Yes overwrites; closing the confirm dialog aborts like No.
            if (JOptionPane.showConfirmDialog(dialogParent, "File " + file.getName() + " already exist! Overwrite?", "File already exist", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        try {
            // The stream is handed to the panel, which closes it; an I/O failure is reported.
            colorMapPanel.saveColorMap(new FileOutputStream(file));
        } catch (IOException e1) {
            Logging.getInstance().process(dialogParent, e1);
        }
    }
}
