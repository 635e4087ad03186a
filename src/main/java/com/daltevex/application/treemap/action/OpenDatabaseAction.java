/*
 * Lets the user open a table loaded from a JDBC database as a new data source. The first
 * activation builds one dialog and attaches an action to it. Each later activation reuses that
 * dialog and shows it modally near the container, and the attached action does the work. That
 * action reads the driver, URL, user name, password and query from the dialog. It loads the table
 * on a new thread while a wait cursor shows on the container, then hands the source and model to
 * the shared open-file action, named by the driver's text.
 */
package com.daltevex.application.treemap.action;

import com.daltevex.application.treemap.v2.action.OpenFileAction;
import com.daltevex.application.treemap.v2.action.TreeMapActionsModel;
import com.daltevex.data.db.OpenDatabaseDialog;
import com.daltevex.data.source.JDBCDataSource;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.MFrame;
import com.daltevex.util.swing.action.AbstractMAction;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class OpenDatabaseAction extends AbstractMAction {
    private final OpenFileAction openFileAction;
    private final MFrame frame;
    private final Container container;
    private final TreeMapActionsModel actionsModel;
    private final RenderingHintsModel renderingHints;
    private final ResourcesModel resources;

    /**
     * Created lazily on the first activation and kept for the life of the action, so later
     * activations reuse the same dialog and its attached open action.
     */
    private OpenDatabaseDialog dialog;

    public OpenDatabaseAction(OpenFileAction openFileAction, MFrame frame, Container container, TreeMapActionsModel actionsModel, RenderingHintsModel renderingHints, ResourcesModel resources) {
        super("Open Database", "action.opendatabase.label", true, resources);

        this.openFileAction = openFileAction;
        this.frame = frame;
        this.container = container;
        this.actionsModel = actionsModel;
        this.renderingHints = renderingHints;
        this.resources = resources;

        // Decided once at construction: the action is enabled unless a security manager is
        // installed and refuses read access to the current directory.
        updateEnabled();
    }

    public void actionPerformed(ActionEvent event) {
        // Only the first activation builds the dialog and its open action; later ones go straight
        // to showing it.
        if (dialog == null) {
            dialog = new OpenDatabaseDialog();

            AbstractAction openAction = new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    // The load runs on a new thread, so the event thread stays free to repaint the
                    // dialog and show the wait cursor while the database is queried.
                    new Thread(new Runnable() {
                        public void run() {
                            // The container may be null, in which case neither cursor change is
                            // made.
                            if (container != null) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        container.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                    }
                                });
                            }
                            
                            try {
                                char[] password = dialog.getPassword();
                                String passwordString = new String(password);
                                // The driver is read from the dialog twice: here to build the
                                // source, and again below as the name passed to the open.
                                final JDBCDataSource source = new JDBCDataSource(dialog.getDatabaseDriver(), dialog.getURL(), dialog.getUsername(), passwordString, dialog.getQuery());
                                final TableModel model = source.load(container);
                                openFileAction.openDataSource(source, null, model, dialog.getDatabaseDriver().toString());

                                // The dialog is hidden only after a successful load and open; on
                                // an IOException or SQLException it stays visible, so the user can
                                // change the settings and try again.
                                dialog.setVisible(false);
                            } catch (IOException e) {
                                Logging.getInstance().process(e);
                            } catch (SQLException e) {
                                Logging.getInstance().process(e);
                            }

                            // Reached after success and after either caught exception, so the
                            // cursor goes back to normal in all three cases.
                            if (container != null) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        container.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                                    }
                                });
                            }
                        }
                    }).start();
                }
            };

            dialog.setAction(openAction);
        }
        // Modal is set before each show, so setVisible blocks this call until the dialog is
        // hidden, either by the user or by the successful open above.
        dialog.setModal(true);
        dialog.pack();
        dialog.setLocationRelativeTo(container);
        dialog.setVisible(true);
    }

    private void updateEnabled() {
        try {
            // getSecurityManager returns null when none is installed, and then the action is
            // enabled with no check; any exception from checkRead disables it.
            final SecurityManager securityManager = System.getSecurityManager();
            if (securityManager != null) {
                securityManager.checkRead(".");
            }
            setEnabled(true);
        } catch (Exception e) {
            setEnabled(false);
        }
    }
}
