/*
 * Opens a tree map of an IMAP mailbox. A modal dialog, created on first use and reused after that,
 * collects the server, port, user, password and connection security. Its confirm action starts a
 * worker thread that loads an IMAPDataSource into a table model and wraps it in a
 * DefaultCalculatedMTreeMapModel and a FileDataModel. The open is then queued on the event
 * dispatch thread. The wait cursor is queued before the load and the default cursor after the
 * open.
 */
package com.daltevex.application.treemap.v2.action;

import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.file.FileDataModel;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.GUIApplicationAction;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.data.source.IMAPDataSource;
import com.daltevex.data.source.OpenMailboxDialog;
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

public class OpenMailboxAction extends GUIApplicationAction {

    private final TreeMapGUIApplication application;
    private final URL url;
    private final Component component;
    private OpenMailboxDialog dialog;

    /**
     * Registers with the application through install; the label stays "Open Mailbox..." since no
     * properties model is read.
     */
    public OpenMailboxAction(TreeMapGUIApplication application, URL url, Component c) {
        super("Open Mailbox...");

        this.application = application;
        this.url = url;
        this.component = c;
        install(application);
    }

    public GUIApplication getApplication() {
        return application;
    }

    public void actionPerformedDetached(ActionEvent event) {

        // Built only on the first call, so later calls show the same dialog with its previous
        // entries.
        if (dialog == null) {

            dialog = new OpenMailboxDialog();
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
                                // The characters are copied into s, and the array returned by the
                                // dialog is overwritten with '\0' before the connection is made.
                                final char[] password = dialog.getPassword();
                                String s = new String(password);

                                for (int i = 0; i < password.length; i++) {
                                    password[i] = '\0';
                                }

                                final IMAPDataSource dataSource = new IMAPDataSource(dialog.getHostname(), dialog.getPort(), dialog.getUsername(), s, dialog.getConnectionSecurity());
                                // The load gets a null parent component, while the cursor calls
                                // use component.
                                TableModel tableModel = dataSource.load(null);

                                final CalculatedMTreeMapModel model = new DefaultCalculatedMTreeMapModel(dataSource, tableModel, null);
                                // The document is named after the mail server plus ".mtm".
                                final FileDataModel dataModel = new FileDataModel(
                                        application.getFileFormat(),
                                        new File(dialog.getHostname() + ".mtm")) {
                                    // No file is read: openData is empty and getData returns the
                                    // model built above.
                                    public void openData() throws DataModelException {
                                    }

                                    public Object getData() {
                                        return model;
                                    }
                                };

                                // The mailbox was read on this thread; the document is opened on
                                // the event dispatch thread.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        try {
                                            // The dialog is not hidden here, so it stays visible
                                            // after a successful open until the user closes it.
                                            getApplication().newData(dataModel);
                                        } catch (DataModelException e) {
                                            Logging.getInstance().process(component, e);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // Any exception from the dialog, the connection or the load is
                                // logged against the component, and the cursor is still reset.
                                Logging.getInstance().process(component, e);
                            }

                            // Queued behind the open on the event queue, so the cursor resets only
                            // after the load has run.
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

        // setVisible blocks until the modal dialog is hidden; the mailbox is read on the worker
        // thread, so the event queue can still run the cursor and open tasks.
        dialog.setModal(true);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);

    }
}
