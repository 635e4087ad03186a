/*
 * Restores tree map settings from an XML file in the layout that ExportSettingsAction writes. The
 * open dialog repeats until the user cancels or approves an existing file. XOM then parses the
 * file without validation, and only a root element named TreeMap is passed to the model set
 * through setTreeMapModel. Other roots are ignored, and parse or read errors are only printed.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.resources.ResourcesModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.FileChooserFactory;
import com.daltevex.util.swing.action.AbstractMAction;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

/**
 * Import tree map settings action.
 *
 */
public class ImportSettingsAction extends AbstractMAction {
    private final FileChooserFactory fileChooserFactory;
    private final Container dialogParent;
    private MTreeMapModel treeMapModel;

    public ImportSettingsAction(final Container dialogParent, final FileChooserFactory fileChooserFactory, final ResourcesModel resourcesModel) {
        super("Import Settings", "action.importsettings.label", true, resourcesModel);
        this.fileChooserFactory = fileChooserFactory;
        this.dialogParent = dialogParent;

        // The icon is optional; if the resource is missing, the action shows only its text label.
        final URL resource = resourcesModel.getUrl("Import16.gif");
        if (resource != null) {
            final Icon icon = new ImageIcon(resource);
            putValue( Action.SMALL_ICON, icon );
        }
    }

    public void actionPerformed(ActionEvent e) {
        File file = null;
        FileFilter fileFilter = null;
        boolean notFound = true;
        // A name that does not exist reopens the dialog; cancelling ends the action without
        // reading anything.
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

        // The false argument turns off DTD validation, so well-formed XML without a DTD is
        // accepted.
        final Builder documentBuilder = new Builder( false );
        try {
            final Document document = documentBuilder.build( new BufferedInputStream( new FileInputStream( file ) ) );
            final Element rootElement = document.getRootElement();
            final String localName = rootElement.getLocalName();
            // A file whose root has any other name, for example a different XML document picked by
            // mistake, is ignored without any message to the user.
            if( localName.equals( "TreeMap") ) {
                // The model reads its settings from the root. The version, bounds and user
                // attributes written on export are not applied here.
                treeMapModel.load( rootElement );
            }
        } catch (ParsingException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The action is enabled only when a model is supplied, so actionPerformed has a model to load
     * into.
     */
    public void setTreeMapModel(MTreeMapModel treeMapModel) {
        this.treeMapModel = treeMapModel;
        setEnabled( treeMapModel != null );
    }

}
