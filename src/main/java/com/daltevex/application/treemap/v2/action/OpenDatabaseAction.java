/*
 * Opens a tree map document from the result of a database query. A modal dialog is created on
 * first use and reused after that. Its confirm action starts a worker thread that builds a
 * JDBCDataSource from the dialog fields and loads a table model. The thread wraps that model in a
 * DefaultCalculatedMTreeMapModel and a FileDataModel, and hands the result to the application on
 * the event dispatch thread. The wait cursor is queued before the load and the default cursor
 * after it, and a properties listener keeps the menu label current.
 */
package com.daltevex.application.treemap.v2.action;

import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.file.FileDataModel;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.GUIApplicationAction;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.data.db.OpenDatabaseDialog;
import com.daltevex.data.source.JDBCDataSource;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class OpenDatabaseAction extends GUIApplicationAction {

    private final TreeMapGUIApplication application;
    private final URL url;
    private final Component component;
    private OpenDatabaseDialog dialog;

    /**
     * Registers with the application through install, then sets the label once and again on every
     * properties change; a null properties model gives the default label and no listener.
     */
    public OpenDatabaseAction(TreeMapGUIApplication application, URL url, Component c, final ResourcesModel resourcesModel) {
        super("Open Database...");

        this.application = application;
        this.url = url;
        this.component = c;
        install(application);

        final PropertiesModel propertiesModel = resourcesModel.getPropertiesModel();
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                public void propertiesChanged(PropertiesEvent propertiesEvent) {
                    updateProperties(propertiesModel);
                }
            });
        }

        // Called outside the null check, so the name is set even when there is no properties
        // model.
        updateProperties(propertiesModel);
    }

    /**
     * The label comes from the "action.opendatabase.label" key, with "Open Database" as the
     * fallback passed to getValue. "..." is always appended, so a stored value "Connect" shows as
     * "Connect...".
     */
    protected void updateProperties(PropertiesModel propertiesModel) {
        String label = "Open Database";
        if (propertiesModel != null) {
            label = (String) propertiesModel.getValue("action.opendatabase.label", label);
        }
        putValue(NAME, label + "...");
    }

    public GUIApplication getApplication() {
        return application;
    }

    public void actionPerformedDetached(ActionEvent event) {

        // The dialog and its confirm action are built only on the first invocation; later
        // invocations reuse them, so fields entered before are still filled in.
        if (dialog == null) {

            dialog = new OpenDatabaseDialog();
            dialog.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    final ProgressMonitor progress = new ProgressMonitor(component, "Retrieving dataset", "", 0, Integer.MAX_VALUE);
                    progress.setMillisToDecideToPopup(50);
                    progress.setMillisToPopup(50);
                    final Thread thread = new Thread(new Runnable() {
                        public void run() {

                            if (component != null) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                    }
                                });
                            }

                            try {

                                // The password characters are copied into s, and the array
                                // returned by the dialog is then overwritten with '\0', so only
                                // the String is passed on to the data source.
                                final char[] password = dialog.getPassword();
                                String s = new String(password);

                                for (int i = 0; i < password.length; i++) {
                                    password[i] = '\0';
                                }

                                final JDBCDataSource dataSource = new JDBCDataSource(dialog.getDatabaseDriver(), dialog.getURL(), dialog.getUsername(), s, dialog.getQuery());
                                // A null table model means nothing was loaded; then no document is
                                // opened and the dialog stays visible.
                                TableModel tableModel = dataSource.load(component);
                                if (tableModel != null) {
                                    final CalculatedMTreeMapModel model = new DefaultCalculatedMTreeMapModel(dataSource, tableModel, null);
                                    final FileDataModel dataModel = new FileDataModel(
                                            application.getFileFormat(),
                                            new File(dialog.getDatabaseDriver().toString() + ".mtm")) {
                                        public void openData() throws DataModelException {
                                        }

                                        public Object getData() {
                                            return model;
                                        }
                                    };

                                    // The query ran on this thread; the document is opened on
                                    // the event dispatch thread.
                                    SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            try {
                                                getApplication().newData(dataModel);
                                                // The dialog is hidden only after newData succeeds,
                                                // so on a DataModelException it stays open with its
                                                // entries for another try.
                                                dialog.setVisible(false);
                                            } catch (DataModelException e) {
                                                Logging.getInstance().process(component, e);
                                            }
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                // Any exception from reading the dialog, connecting or loading is
                                // reported through Logging against the component, and the thread
                                // still goes on to restore the cursor.
                                Logging.getInstance().process(component, e);
                            }

                            // Queued after the open on the same event queue, so the normal cursor
                            // returns only once loading has run.
                            if (component != null) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                }
            });
        }

        // Because the dialog is modal, setVisible blocks this call until it is hidden. The load
        // runs on the worker thread, leaving the event queue free to change the cursor and open
        // the document.
        dialog.setModal(true);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);

    }
}
