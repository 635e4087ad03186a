/*
 * Loads a color map into a ColorMapPanel from a file picked in an open dialog. The chooser is
 * shown again and again until the user cancels or approves an existing file with a filter
 * selected. The panel then reads the color map from a new input stream on that file. A read
 * failure only prints a stack trace, and the user sees no message.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.application.treemap.v2.configuration.ColorMapPanel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.util.swing.FileChooserFactory;
import com.daltevex.util.swing.action.AbstractMAction;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Import colormap action.
 *
 */
public class ImportColorMapAction extends AbstractMAction {
    private final FileChooserFactory fileChooserFactory;
    private final Container dialogParent;
    private final ColorMapPanel colorMapPanel;

    public ImportColorMapAction(final Container dialogParent, final FileChooserFactory fileChooserFactory, final ColorMapPanel colorMapPanel, final ResourcesModel resourcesModel) {
        super("Import Colormap", "action.importcolormap.label", true, resourcesModel);
        this.fileChooserFactory = fileChooserFactory;
        this.dialogParent = dialogParent;
        this.colorMapPanel = colorMapPanel;
    }

    public void actionPerformed(ActionEvent e) {
        File file = null;
        FileFilter fileFilter = null;
        boolean notFound = true;
        // Approving a name that does not exist, for example a mistyped one, reopens the dialog
        // instead of failing; cancelling returns without loading.
        while (notFound) {
            final JFileChooser fileChooser = fileChooserFactory.getFileChooser();
            int result = fileChooser.showOpenDialog(dialogParent);
            if (result != JFileChooser.APPROVE_OPTION) return;

            file = fileChooser.getSelectedFile();
            fileFilter = fileChooser.getFileFilter();
            if (file != null && file.exists() && fileFilter != null) {
                notFound = false;
            }
        }

        try {
            // The selected filter is not checked again here, so the file's content alone decides
            // whether the panel can read a color map.
            colorMapPanel.loadColorMap(new FileInputStream(file));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

}
