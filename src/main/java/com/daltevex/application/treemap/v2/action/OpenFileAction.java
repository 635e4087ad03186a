/*
 * Opens a data file as a tree map in the main frame. The file comes from the caller, from a
 * one-time scan of the working directory, or from a chooser listing every filter from
 * DataSourceFactory. A worker thread picks a directory or factory data source by filter and loads
 * its table model. openDataSource then builds a DefaultCalculatedMTreeMapModel with optional
 * default and per-file settings, and a TreeMapMainPanel on the event dispatch thread.
 * autoOpenPending and the timer let openFileAutomatic act only until the first open.
 */
package com.daltevex.application.treemap.v2.action;

import com.jidesoft.docking.DockableHolder;
import com.daltevex.application.treemap.v2.TreeMapMainPanel;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.data.source.DirectoryDataSource;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.file.filter.DirectoryFileFilter;
import com.daltevex.util.file.filter.FilesOnlyFileFilter;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.MFileChooser;
import com.daltevex.util.swing.MFrame;
import com.daltevex.util.swing.action.AbstractMAction;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.AccessControlException;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import nu.xom.Element;

public class OpenFileAction extends AbstractMAction {

    private final MFrame frame;
    private final Container container;
    private final TreeMapActionsModel actionsModel;
    private final RenderingHintsModel renderingHints;
    private final ResourcesModel resources;
    /**
     * Settings passed to every model this action builds; null until setDefaultSettings is called,
     * which must happen before a load to affect it.
     */
    private Element defaultSettings = null;

    /**
     * Initial chooser filter, looked up by name from the constructor's filter argument.
     */
    private AbstractFileFilter fileFilter;
    private JFileChooser fileChooser;
    /**
     * Started by the first openFileAutomatic call that finds it set, then dropped.
     */
    private Timer timer;
    /**
     * True until the first openFile call; while true, openFileAutomatic may scan the working
     * directory and open even with no file.
     */
    private boolean autoOpenPending = true;

    public OpenFileAction(String filter, MFrame frame, Container container, TreeMapActionsModel actionsModel, RenderingHintsModel renderingHints, ResourcesModel resources) {
        super("Open", "action.open.label", true, resources);

        this.frame = frame;
        this.container = container;
        this.actionsModel = actionsModel;
        this.renderingHints = renderingHints;
        this.resources = resources;
        // The platform's menu shortcut key together with O.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

        URL icon = resources.getUrl("Open16.gif");
        if (icon != null)
            putValue(SMALL_ICON, new ImageIcon(icon));

        checkReadAccess();

        // The chooser is built lazily, so this filter takes effect when the chooser is first
        // created.
        fileFilter = DataSourceFactory.getFileFilter(filter);
    }

    /**
     * Returns the first factory filter that accepts the file, or null if none does.
     */
    public static FileFilter getFileFilter(File f) {
        FileFilter fileFilter = null;
        for (FileFilter candidate : DataSourceFactory.getFileFilters()) {
            if (candidate.accept(f)) {
                fileFilter = candidate;
                break;
            }
        }
        return fileFilter;
    }

    public static AbstractFileFilter getFileFilter(String filter) {
        return DataSourceFactory.getFileFilter(filter);
    }

    /**
     * Built once and cached. Accept-all is turned off, so only factory filters are offered, with
     * the constructor's filter preselected. An AccessControlException leaves the field null, so a
     * later call tries again.
     */
    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            try {
                String property = System.getProperty("user.dir");

                fileChooser = new MFileChooser(new File(property));
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setControlButtonsAreShown(true);

                for (FileFilter fileFilter : DataSourceFactory.getFileFilters()) {
                    fileChooser.addChoosableFileFilter(fileFilter);
                }
                fileChooser.setFileFilter(fileFilter);
            } catch (AccessControlException e) {
                fileChooser = null;
            }
        }
        return fileChooser;
    }

    public void actionPerformed(ActionEvent event) {
        openFile((File)null, (Element)null);
    }

    /**
     * On the first call with no file, the working directory is listed through the filter; with
     * exactly one match that file is opened, otherwise openFile shows the chooser. After any
     * openFile call autoOpenPending is false, so a later call with a null file opens nothing.
     */
    public void openFileAutomatic(File file, Element settings) {

        if (autoOpenPending && (file == null)) {
            File[] files = new File(System.getProperty("user.dir")).listFiles(new FilesOnlyFileFilter(fileFilter));
            if (files.length == 1)
                file = files[0];
        }

        // The timer is started at most once; setting the field to null keeps later calls from
        // restarting it.
        if (timer != null) {
            timer.start();
            timer = null;
        }

        if (autoOpenPending || (file != null))
            openFile(file, settings);

    }

    public void openFile(File file, Element settings) {

        autoOpenPending = false;

        FileFilter fileFilter = null;

        // The chooser repeats until an existing file is selected; cancel returns without loading
        // anything.
        while ((file == null) || (!file.exists())) {
            JFileChooser fileChooser = getFileChooser();

            if (fileChooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                file = fileChooser.getSelectedFile();
                // The filter the user picked decides how the file is read, even if another filter
                // would also accept it.
                fileFilter = fileChooser.getFileFilter();
            } else {
                return;
            }
        }

        if (file != null) {
            // Only when the file came from the caller is the first accepting factory filter used;
            // it stays null if none accepts.
            if (fileFilter == null) {
                for (FileFilter candidate : DataSourceFactory.getFileFilters()) {
                    if (candidate.accept(file)) {
                        fileFilter = candidate;
                        break;
                    }
                }
            }
        }

        if ((file != null) && (file.exists()))
            loadFile(file, settings, fileFilter);

    }

    /**
     * Loads directly, with no chooser, no existence check and no settings element.
     */
    public void openFile(File file, FileFilter fileFilter) {
        loadFile(file, null, fileFilter);
    }

    private void loadFile(final File file, final Element element, final FileFilter filter) {
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        container.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    }
                });

                DataSource dataSource = null;
                try {
                    // A directory filter needs a DirectoryDataSource; every other filter goes
                    // through the factory, which receives the filter too.
                    if (filter instanceof DirectoryFileFilter)
                        dataSource = new DirectoryDataSource(file);
                    else
                        dataSource = DataSourceFactory.getDataSource(file, filter);

                    TableModel tableModel = dataSource.load(container);
                    // A null table model leaves the frame's file unchanged and opens nothing.
                    if (tableModel != null) {
                        frame.setFile(file);
                        openDataSource(dataSource, element, tableModel, null);
                    }
                } catch (IOException e) {
                    Logging.getInstance().process(e);
                } catch (SQLException e) {
                    Logging.getInstance().process(e);
                }

                // Queued after the panel task that openDataSource posts, so the normal cursor
                // returns once the panel is built.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        container.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Callable from any thread: the model is built on the caller's thread and the panel on the
     * event dispatch thread, directly if already there. The element, when given, is loaded after
     * the default settings were passed to the constructor.
     */
    public void openDataSource(DataSource dataSource, Element element, TableModel tableModel, final String filename) {
        if (actionsModel.isExpertMode())
            System.out.println("Loaded " + tableModel.getRowCount() + " rows X " + tableModel.getColumnCount() + " columns");

        final CalculatedMTreeMapModel model = new DefaultCalculatedMTreeMapModel(dataSource, tableModel, defaultSettings);
        if (element != null) {
            model.load(element);
        }

        Runnable runnable = new Runnable() {
            public void run() {
                // The filename is applied only when both it and the frame are present; loadFile
                // always passes null.
                if (filename != null && frame != null) {
                    frame.setFilename(filename);
                }

                // The container is a content pane: its window or applet is the DockableHolder. The
                // panel is built for its effect, and no reference to it is kept.
                new TreeMapMainPanel(null, (DockableHolder) SwingUtilities.getAncestorOfClass(DockableHolder.class, container), actionsModel, null, null, model, resources, renderingHints);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public void setDefaultSettings(Element defaultSettings) {
        this.defaultSettings = defaultSettings;
    }

    /**
     * Enabled when there is no security manager or reading "." is allowed; any exception from the
     * check disables the action.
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
