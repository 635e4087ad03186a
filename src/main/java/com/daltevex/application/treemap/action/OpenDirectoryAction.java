/*
 * Lets the user pick a directory and opens a table describing it as a new data source. Activations
 * and automatic opens both go through chooseAndOpen, which keeps showing a directory-only chooser
 * until an existing path is picked or the dialog is cancelled. It then passes the choice to
 * openDataSourceAsync, which loads the directory source on a new thread. On the event thread it
 * then records the directory on the frame and hands source and table to the shared open-file
 * action. The chooser is built once and kept, and an optional timer is started by the first
 * automatic open.
 */
package com.daltevex.application.treemap.action;

import com.daltevex.application.treemap.v2.action.OpenFileAction;
import com.daltevex.application.treemap.v2.action.TreeMapActionsModel;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.DirectoryDataSource;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.file.filter.DirectoryFileFilter;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.MFileChooser;
import com.daltevex.util.swing.MFrame;
import com.daltevex.util.swing.action.AbstractMAction;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.security.AccessControlException;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import nu.xom.Element;

public class OpenDirectoryAction extends AbstractMAction {
    private final OpenFileAction openFileAction;
    private final MFrame frame;
    private final Container container;
    private final TreeMapActionsModel actionsModel;
    private final RenderingHintsModel renderingHints;
    private final ResourcesModel resources;

    /**
     * The only filter; fileFilter and the fileFilters array both refer to this same shared
     * instance.
     */
    private final static AbstractFileFilter directoryFilter = new DirectoryFileFilter(); 
    private final AbstractFileFilter fileFilter = directoryFilter;
    /**
     * Built lazily by getFileChooser and reused, so the chooser keeps the directory last browsed;
     * it stays null if building it raised an AccessControlException.
     */
    private JFileChooser chooser;
    private final static FileFilter[] fileFilters = new FileFilter[] {
        directoryFilter
    };

    /**
     * Set from outside through setTimer; openFileAutomatic starts it at most once and then drops
     * the reference.
     */
    private Timer timer;


    public OpenDirectoryAction(OpenFileAction openFileAction, MFrame frame, Container container, TreeMapActionsModel actionsModel, RenderingHintsModel renderingHints, ResourcesModel resources) {
        super("Open Directory", "action.opendirectory.label", true, resources);

        this.openFileAction = openFileAction;
        this.frame = frame;
        this.container = container;
        this.actionsModel = actionsModel;
        this.renderingHints = renderingHints;
        this.resources = resources;

        updateEnabled();
    }
    
    /**
     * Returns the first filter in fileFilters that accepts the file, or null if none does; with
     * one filter in the array, the result is either that filter or null.
     */
    public static FileFilter getFileFilter(File file) {
        FileFilter fileFilter = null;
        for (FileFilter f : fileFilters) {
            if (f.accept(file)) {
                fileFilter = f;
                break;
            }
        }
        return fileFilter;
    }

    private JFileChooser getFileChooser() {
        if (chooser == null) {
            try {
                // The chooser starts in the process's working directory, taken from the user.dir
                // system property.
                String s = System.getProperty("user.dir");
                chooser = new MFileChooser(new File(s));
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                // With the accept-all filter removed, the directory filter added below is the only
                // one the user can choose.
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.setControlButtonsAreShown(true);

                for (FileFilter filter : fileFilters) {
                    chooser.addChoosableFileFilter(filter);
                }

                chooser.setFileFilter(fileFilter);
            } catch (AccessControlException e) {
                chooser = null;
            }
        }
        return chooser;
    }

    public void actionPerformed(ActionEvent e) {
        chooseAndOpen(null, null);
    }

    /**
     * When file is null, this falls back to the working directory: if user.dir lists exactly one
     * entry the filter accepts, that entry is opened with no dialog, while zero or two or more
     * entries leave file null and the chooser is shown.
     */
    public void openFileAutomatic(File file, Element element) {
        if (file == null) {
            File dir = new File(System.getProperty("user.dir"));
            // If the working directory contains exactly one matching entry, then open it
            File[] files = dir.listFiles(fileFilter);
            if (files.length == 1) {
                file = files[0];
            }
        }
        // Starting the timer and then clearing the field means only the first automatic open
        // starts it; later calls find the field null.
        if (timer != null) {
            timer.start();
            timer = null;
        }
        chooseAndOpen(file, element);
    }

    void chooseAndOpen(File file, Element element) {

        // Show dialog box or find files
        FileFilter selectedFilter = null;
        // Loops until file names an existing path: a null or missing file shows the chooser, and a
        // cancel or close returns without opening anything.
        do {
            if (file == null || !file.exists()) {
                // Show dialog box
                JFileChooser chooser = getFileChooser();
                if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                file = chooser.getSelectedFile();
            }

            // The filter is looked up on each pass until one accepts the file; once found, later
            // passes keep it.
            if (file != null && selectedFilter == null) {
                for (FileFilter filter : fileFilters) {
                    if (filter.accept(file)) {
                        selectedFilter = filter;
                        break;
                    }
                }
            }
        } while (file == null || !file.exists());

        openDataSourceAsync(file, element, selectedFilter);
    }

    /**
     * Opens the given file at once, with no chooser and no element.
     */
    public void openFile(File file, FileFilter selectedFilter) {
        openDataSourceAsync(file, null, selectedFilter);
    }

    private void openDataSourceAsync(final File file, final Element element, FileFilter selectedFilter) {
        new Thread(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        container.setCursor(new Cursor(Cursor.WAIT_CURSOR));        
                    }
                });

                try {
                    final DataSource source = new DirectoryDataSource(file);
                    final TableModel table = source.load(container);

                    // The load runs on this thread; the frame and the open are handled on the
                    // event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Runs only when loading succeeded; the frame's file is set first, so
                            // it already names the directory when the new source is opened.
                            frame.setFile(file);

                            openFileAction.openDataSource(source, null, table, null);
                        }
                    });
                } catch (IOException e) {
                    Logging.getInstance().process(e);
                } catch (SQLException e) {
                    Logging.getInstance().process(e);
                }

                // The cursor is reset after success and after an IOException or SQLException.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        container.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));        
                    }
                });
            }
        }).start();
    }

    /**
     * Installs the timer that the next automatic open starts; passing null means no timer is
     * started.
     */
    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    /**
     * Enables the action unless an installed security manager denies reading the current
     * directory; with no security manager it is enabled.
     */
    private void updateEnabled() {
        try {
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
