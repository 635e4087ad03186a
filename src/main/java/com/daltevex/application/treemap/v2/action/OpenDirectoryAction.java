/*
 * Opens a directory as a tree map document. The directory comes from the caller or from a
 * directory dialog started in the user's working directory, and it is matched against the single
 * directory filter. A worker thread loads it into a DirectoryDataSource, a
 * DefaultCalculatedMTreeMapModel and a FileDataModel, which is handed to the application. The wait
 * cursor is queued before the load and the default cursor after it. The action is enabled only
 * when reading the working directory is allowed.
 */
package com.daltevex.application.treemap.v2.action;

import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.file.FileDataModel;
import com.jidesoft.app.framework.gui.FileDialogRequest;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.swing.FolderChooser;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.DirectoryDataSource;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.file.filter.DirectoryFileFilter;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.action.AbstractMAction;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import nu.xom.Element;

public class OpenDirectoryAction extends AbstractMAction {

    private final TreeMapGUIApplication application;
    private final Container container;

    /**
     * The only filter known here; fileFilter and fileFilters both refer to this one instance.
     */
    private static final AbstractFileFilter directoryFilter = new DirectoryFileFilter();
    private final AbstractFileFilter fileFilter = directoryFilter;
    private static final FileFilter[] fileFilters = new FileFilter[] {directoryFilter};

    public OpenDirectoryAction(TreeMapGUIApplication application, Container c, ResourcesModel resourcesModel) {
        super("Open Directory", "action.opendirectory.label", true, resourcesModel);

        this.application = application;
        this.container = c;

        // The icon is optional: a missing resource leaves the action without one.
        URL icon = resourcesModel.getUrl("Open16.gif");
        if (icon != null)
            putValue(SMALL_ICON, new ImageIcon(icon));

        checkReadAccess();
    }

    public GUIApplication getApplication() {
        return application;
    }

    /**
     * Returns the first filter in fileFilters that accepts the file, or null when none does, for
     * example for a plain file that the directory filter rejects.
     */
    public static FileFilter getFileFilter(File file) {
        FileFilter fileFilter = null;
        for (FileFilter candidate : fileFilters) {
            if (candidate.accept(file)) {
                fileFilter = candidate;
                break;
            }
        }
        return fileFilter;
    }

    public void actionPerformed(ActionEvent event) {
        openDirectory(null);
    }

    /**
     * The string arguments are not used. With no file, the working directory is listed through the
     * directory filter, and an entry is taken only if exactly one matches. With zero or several
     * matches, file stays null and openDirectory shows the dialog.
     */
    public void openFileAutomatic(File file, String s, String s1, String s2, String s3, String s4) {
        if (file == null) {
            File[] files = new File(System.getProperty("user.dir")).listFiles(fileFilter);
            if (files.length == 1)
                file = files[0];
        }
        openDirectory(file);
    }

    void openDirectory(File file) {

        FileFilter fileFilter = null;

        // A missing or nonexistent file sends the user to the directory dialog; cancelling it
        // leaves file null, and nothing is loaded.
        if ((file == null) || (!file.exists())) {
            String property = System.getProperty("user.dir");

            new FolderChooser(new File(property));
            file = FileDialogRequest.showSelectDirectoryDialog(application, new File(property));
        }

        // Picks the first filter that accepts the chosen file; since only the directory filter
        // exists, anything it rejects gets a null filter.
        if (file != null) {
            if (fileFilter == null) {
                for (FileFilter candidate : fileFilters) {
                    if (candidate.accept(file)) {
                        fileFilter = candidate;
                        break;
                    }
                }
            }
        }

        // Checked again because the dialog may return null or a path that does not exist.
        if ((file != null) && (file.exists()))
            loadDirectory(file, null, fileFilter);

    }

    /**
     * Loads the given file directly, with no existence check and no dialog.
     */
    public void openFile(File file, FileFilter fileFilter) {
        loadDirectory(file, null, fileFilter);
    }

    /**
     * The filter argument is not read; the file is always loaded as a directory. An element, when
     * given, is loaded into the new model after construction.
     */
    private void loadDirectory(final File file, final Element element, final FileFilter filter) {
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                if (container != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            container.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        }
                    });
                }

                DataSource dataSource = null;
                try {
                    dataSource = new DirectoryDataSource(file);
                    TableModel tableModel = dataSource.load(container);
                    final MTreeMapModel model = new DefaultCalculatedMTreeMapModel(dataSource, tableModel, null);
                    if (element != null) {
                        model.load(element);
                    }
                    final FileDataModel dataModel = new FileDataModel(
                            application.getFileFormat(),
                            new File(file.getName() + ".mtm")) {
                        public void openData() throws DataModelException {
                        }

                        public Object getData() {
                            return model;
                        }
                    };
                    try {
                        // newData runs on this worker thread rather than being queued to the event
                        // dispatch thread as the cursor changes are.
                        getApplication().newData(dataModel);
                    } catch (DataModelException e) {
                        Logging.getInstance().process(e);
                    }
                } catch (IOException e) {
                    // IO and SQL failures are logged and the thread still resets the cursor; other
                    // exceptions are not caught here.
                    Logging.getInstance().process(e);
                } catch (SQLException e) {
                    Logging.getInstance().process(e);
                }

                if (container != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            container.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * With no security manager the action is enabled; otherwise it is enabled only if reading "."
     * passes, and any exception from the check disables it.
     */
    private void checkReadAccess() {
        try {
            SecurityManager securitymanager = System.getSecurityManager();
            if(securitymanager != null)
                securitymanager.checkRead(".");
            setEnabled(true);
        } catch(Exception e) {
            setEnabled(false);
        }
    }
}
