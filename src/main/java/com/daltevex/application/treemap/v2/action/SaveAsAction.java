/*
 * Asks the user for a target file and hands it to the shared SaveAction, so both actions write the
 * same format and SaveAction remembers the new file. The chooser proposes the frame's current
 * file, or a file named after the frame's filename when none is set, with the treemap format's
 * default extension and file filter. An existing file is overwritten only after the user confirms.
 * The action is disabled whenever setTreeMapModel receives null, and its name always ends in an
 * ellipsis.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.file.FileHelper;
import com.daltevex.util.file.FileSelectionView;
import com.daltevex.util.file.SaveFileSelectionController;
import com.daltevex.util.file.SimpleSingleFileSelectionModel;
import com.daltevex.util.file.SingleFileSelectionView;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.swing.MFrame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveAsAction extends AbstractAction {

    final private MFrame frame;
    private CalculatedMTreeMapModel treeMapModel;
    /**
     * Does the actual writing; this action only chooses the file.
     */
    private final SaveAction saveAction;

    /**
     * Static, so all instances share one filter, obtained from DataSourceFactory when the class is
     * loaded.
     */
    private static final AbstractFileFilter fileFilter = DataSourceFactory.getTreeMapDataFormat().getFileFilter();

    /**
     * No initial setEnabled call: AbstractAction starts enabled, so the enabled state first
     * changes when setTreeMapModel is called.
     */
    public SaveAsAction(MFrame frame, SaveAction saveAction, final PropertiesModel propertiesModel, ResourcesModel resourcesModel) {
        this.frame = frame;
        this.saveAction = saveAction;

        URL iconURL = resourcesModel.getUrl("SaveAs16.gif");
        if (iconURL != null) {
            putValue(Action.SMALL_ICON, new ImageIcon(iconURL));
        }

        updateName(propertiesModel);
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                @Override
                public void propertiesChanged(PropertiesEvent propertiesEvent) {
                    updateName(propertiesModel);
                }
            });
        }
    }

    public void setTreeMapModel(CalculatedMTreeMapModel treeMapModel) {
        this.treeMapModel = treeMapModel;
        setEnabled(treeMapModel != null);
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        SimpleSingleFileSelectionModel selectionModel = new SimpleSingleFileSelectionModel();
        FileSelectionView view = new SingleFileSelectionView(selectionModel);
        File defaultFile;
        if (frame.getFile() != null) {
            defaultFile = frame.getFile();
        } else {
            defaultFile = new File(frame.getFilename());
        }
        // The proposed file gets the filter's default extension through FileHelper.addSuffix.
        view.setDefaultFile(FileHelper.addSuffix(defaultFile, fileFilter.getDefaultExtension()));
        view.addFileFilter(fileFilter);

        // Constructed for its wiring of the selection model and view; the instance itself is not
        // kept.
        new SaveFileSelectionController(selectionModel, view);
        JFileChooser jFileChooser = view.getFileChooser();
        // Rescans so files written since the chooser last read the directory are listed.
        jFileChooser.rescanCurrentDirectory();
        int returnVal = jFileChooser.showSaveDialog(frame);
        // Read before the result check but used only when the user approved the dialog.
        File file = jFileChooser.getSelectedFile();
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Only an explicit Yes overwrites; closing the dialog cancels like No.
            if (file.exists()) {
                if (JOptionPane.showConfirmDialog(frame, "File " + file.getName() + " already exist! Overwrite?", "File already exist", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // SaveAction stores both this file and the model, which makes plain Save usable
            // afterwards.
            saveAction.save(file, treeMapModel);
        }
    }

    private void updateName(PropertiesModel propertiesModel) {
        String name = "Save As";
        if (propertiesModel != null && propertiesModel.isAvailable("action.saveas.label")) {
            name = (String) propertiesModel.getValue("action.saveas.label");
        }
        // The ellipsis is appended to both the default and the localized label, e.g. "Save As"
        // becomes "Save As...".
        putValue(Action.NAME, name + "...");
    }

}
