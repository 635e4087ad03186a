/*
 * Writes the current treemap to a zip file with two entries: "datasource.ser", a Java-serialized
 * table model produced by TableHelper from the model's original table, and "treemap.xml", an
 * indented UTF-8 XOM document whose root holds a version string, the frame bounds, the licensed
 * user name and whatever the model's save method adds. save records the file and model before
 * writing and tells the frame its file only after a successful write; SaveAsAction calls save with
 * a new file, and later invocations of this action reuse it. The action is enabled only once both
 * a file and a model are known.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.application.ApplicationModel;
import com.daltevex.application.SimpleVersionModel;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.data.table.TableHelper;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.MFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

public class SaveAction extends AbstractAction {

    final private MFrame frame;
    /**
     * Target of the last save call; null until the first save, which keeps the action disabled.
     */
    private File file;
    private CalculatedMTreeMapModel treeMapModel;
    private final ApplicationModel applicationModel;

    /**
     * A null ResourcesModel only leaves out the icon; the accelerator is the platform menu
     * modifier plus S.
     */
    public SaveAction(MFrame frame, ApplicationModel applicationModel, final PropertiesModel propertiesModel, ResourcesModel resourcesModel) {
        this.frame = frame;
        this.applicationModel = applicationModel;

        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        if (resourcesModel != null) {
            URL iconURL = resourcesModel.getUrl("Save16.gif");
            if (iconURL != null) {
                putValue(Action.SMALL_ICON, new ImageIcon(iconURL));
            }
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
        // Starts disabled, as no file has been saved yet.
        updateEnabledState();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Re-saves to the last file; reachable only after save has run once, since being enabled
        // requires a file.
        save(file, treeMapModel);
    }

    public void save(File newFile, CalculatedMTreeMapModel newTreeMapModel) {
        // Both fields are updated even if the write below fails, so a later invocation retries the
        // same file.
        this.file = newFile;
        this.treeMapModel = newTreeMapModel;

        Element root = new Element("TreeMap");
        // The version attribute combines fixed numbers with the build of the running application
        // through SimpleVersionModel's toString.
        root.addAttribute(new Attribute("version", new SimpleVersionModel(1, 9, 99, applicationModel.getVersionModel().getBuild()).toString()));
        root.addAttribute(new Attribute("x", Integer.toString(frame.getX())));
        root.addAttribute(new Attribute("y", Integer.toString(frame.getY())));
        root.addAttribute(new Attribute("width", Integer.toString(frame.getWidth())));
        root.addAttribute(new Attribute("height", Integer.toString(frame.getHeight())));
        root.addAttribute(new Attribute("user", applicationModel.getLicenseModel().getUsername()));
        // The model adds its own content to the same root before the document is serialized.
        newTreeMapModel.save(root);

        Document document = new Document(root);
        // try-with-resources closes the stream chain on every exit, so a failure midway still
        // releases the file.
        try (ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(newFile)))) {
            zout.putNextEntry(new ZipEntry("datasource.ser"));
            TableModel datasourceTableModel = TableHelper.getExternalizableTableModel(newTreeMapModel.getOriginalTableModel());
            // The ObjectOutputStream is not closed separately, since closing it would close the
            // zip stream too before the XML entry is written.
            new ObjectOutputStream(zout).writeObject(datasourceTableModel);
            zout.closeEntry();

            zout.putNextEntry(new ZipEntry("treemap.xml"));
            Serializer serializer = new Serializer(zout, "UTF-8");
            // Four-space indentation; the serializer writes into the same zip stream as the
            // current entry.
            serializer.setIndent(4);
            serializer.write(document);
            zout.closeEntry();

            // Finishes the zip before the state update below; the later automatic close of the
            // already closed stream has no further effect.
            zout.close();
        } catch (IOException ioException) {
            // A failed write is reported, and the file is not recorded as saved.
            Logging.getInstance().process(frame, ioException);
            return;
        }

        // Reached only after a complete write; SaveAsAction reads this file from the frame as its
        // default next time.
        frame.setFile(newFile);
        // With the file now set, this enables the action as long as the model is non-null.
        updateEnabledState();
    }

    public void setTreeMapModel(CalculatedMTreeMapModel treeMapModel) {
        this.treeMapModel = treeMapModel;
        updateEnabledState();
    }

    private void updateEnabledState() {
        // Both a target file and a model are needed, so a never-saved treemap leaves only Save As
        // usable.
        setEnabled(file != null && treeMapModel != null);
    }

    private void updateName(PropertiesModel propertiesModel) {
        String name = "Save";
        // No ellipsis here, unlike the Save As label.
        if (propertiesModel != null && propertiesModel.isAvailable("action.save.label")) {
            name = (String) propertiesModel.getValue("action.save.label");
        }
        putValue(Action.NAME, name);
    }

}
