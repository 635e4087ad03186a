/*
 * Saves the current tree map settings as an XML file. setTreeMapModel supplies the model and
 * enables the action only for a non-null model. actionPerformed takes a target from the save
 * chooser, applies the filter's extension and confirms overwrites. It then builds a TreeMap root
 * holding the application version, the dialog parent's bounds and the license user name, lets the
 * model add its settings, and serializes the XOM document indented as UTF-8.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.application.ApplicationModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.file.FileHelper;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.FileChooserFactory;
import com.daltevex.util.swing.action.AbstractMAction;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

/**
 * Export tree map settings action.
 *
 */
public class ExportSettingsAction extends AbstractMAction {
    private final FileChooserFactory fileChooserFactory;
    private final Container dialogParent;
    private final ApplicationModel applicationModel;
    /**
     * Set only through setTreeMapModel; actionPerformed calls save on it directly.
     */
    private MTreeMapModel treeMapModel;

    public ExportSettingsAction(final Container dialogParent, final FileChooserFactory fileChooserFactory, ApplicationModel applicationModel, final ResourcesModel resourcesModel) {
        super("Export Settings", "action.exportsettings.label", true, resourcesModel);
        this.dialogParent = dialogParent;
        this.fileChooserFactory = fileChooserFactory;
        this.applicationModel = applicationModel;

        // The icon is optional; if the resource is missing, the action shows only its text label.
        final URL resource = resourcesModel.getUrl("Export16.gif");
        if (resource != null) {
            final Icon icon = new ImageIcon(resource);
            putValue( Action.SMALL_ICON, icon );
        }
    }

    public void actionPerformed(ActionEvent e) {
        File file = null;
        AbstractFileFilter fileFilter = null;
        // Shows the save dialog again until a file and a filter come back; cancelling ends the
        // action without writing.
        do {
            final JFileChooser fileChooser = fileChooserFactory.getFileChooser();
            int result = fileChooser.showSaveDialog(dialogParent);
            if (result != JFileChooser.APPROVE_OPTION) return;

            file = fileChooser.getSelectedFile();
            // The cast expects the factory's chooser to offer only AbstractFileFilter instances,
            // since the default extension is needed next.
            fileFilter = (AbstractFileFilter) fileChooser.getFileFilter();
            file = FileHelper.addSuffix(file, fileFilter.getDefaultExtension());
        } while (file == null || fileFilter == null);

        // Check if file already exists.
        if (file.exists()) {
            // Only an explicit Yes overwrites; closing the dialog aborts like No.
            if (JOptionPane.showConfirmDialog(dialogParent, "File " + file.getName() + " already exist! Overwrite?", "File already exist", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // The root carries the application version and the window state next to the model's
        // settings.
        final Element rootElement = new Element( "TreeMap" );
        rootElement.addAttribute( new Attribute( "version", applicationModel.getVersionModel().toString() ) );
        // Component.getX and getY give the position relative to the dialog parent's own parent,
        // not to the screen, unless the dialog parent is a top-level window.
        rootElement.addAttribute( new Attribute( "x", java.lang.Integer.toString( dialogParent.getX() ) ) );
        rootElement.addAttribute( new Attribute( "y", java.lang.Integer.toString( dialogParent.getY() ) ) );
        rootElement.addAttribute( new Attribute( "width", java.lang.Integer.toString( dialogParent.getWidth() ) ) );
        rootElement.addAttribute( new Attribute( "height", java.lang.Integer.toString( dialogParent.getHeight() ) ) );
        rootElement.addAttribute( new Attribute( "user", applicationModel.getLicenseModel().getUsername() ) );
        // The model appends its settings beneath the root; ImportSettingsAction passes a root with
        // this name back to load.
        treeMapModel.save( rootElement );
        final Document settingsDocument = new Document(rootElement);

        // The stream is closed also when the write throws, and a failed write is reported.
        try ( final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream( new FileOutputStream( file ) ) ) {
            final Serializer serializer = new Serializer( bufferedOutputStream, "UTF-8" );
            // Each nesting level is indented by four spaces, so the file stays readable by hand.
            serializer.setIndent( 4 );
            serializer.write( settingsDocument );
            bufferedOutputStream.close();
        } catch( IOException ex ) {
            Logging.getInstance().process( dialogParent, ex );
        }
    }

    /**
     * The action is enabled only when a model is supplied, so actionPerformed has something to
     * save.
     */
    public void setTreeMapModel(MTreeMapModel treeMapModel) {
        this.treeMapModel = treeMapModel;
        setEnabled( treeMapModel != null );
    }

}
