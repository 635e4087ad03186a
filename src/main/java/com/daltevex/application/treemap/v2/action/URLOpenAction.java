package com.daltevex.application.treemap.v2.action;

import com.jidesoft.app.framework.DataModelException;
import com.jidesoft.app.framework.file.FileDataModel;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.GUIApplicationAction;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.DataSourceFactory;
import com.daltevex.util.file.filter.DaltevexTreeMapFileFilter;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Open a file from an URL.
 */
public class URLOpenAction extends GUIApplicationAction {

    private final TreeMapGUIApplication application;
    private final String name;
    private final URL url;
    private final Component component;

    /**
     * Registers itself with the application on construction, so creating an instance is enough to
     * make it available.
     */
    public URLOpenAction(TreeMapGUIApplication application, String name, URL url, Component component) {
        super(name);

        this.application = application;
        this.name = name;
        this.url = url;
        this.component = component;

        install(application);
    }

    public GUIApplication getApplication() {
        return application;
    }

    public void actionPerformedDetached(ActionEvent actionevent) {
        // The worker thread loads the data and queues three tasks on the event thread. They run in
        // order, so the wait cursor is set before the open and reset only after it.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (component != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        }
                    });
                }
                // Loading and model creation run on this thread, so the UI stays responsive while
                // the data loads; only the open is handed to the event thread.
                try {
                    // The data source is picked from the URL, using the tree map file filter to
                    // recognize the format.
                    final DataSource dataSource = DataSourceFactory.getDataSource(url, new DaltevexTreeMapFileFilter());
                    final TableModel tableModel = dataSource.load(component);
                    final DefaultCalculatedMTreeMapModel treeMapModel = new DefaultCalculatedMTreeMapModel(dataSource, tableModel, null);
                    // The model is tied to a file named after the action plus ".mtm", so a later
                    // save has a default target even though the data came from a URL.
                    final FileDataModel newFileDataModel = new FileDataModel(application.getFileFormat(), new File(name + ".mtm")) {

                        @Override
                        public void openData() throws DataModelException {
                            // do nothing here because the contents is already loaded.
                        }

                        @Override
                        public Object getData() {
                            return treeMapModel;
                        }
                    };
                    // Errors go to Logging in every branch, so a failed load leaves the current
                    // document untouched and is reported through the logging output.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getApplication().newData(newFileDataModel);
                            } catch (DataModelException e) {
                                Logging.getInstance().process(e);
                            }
                        }
                    });
                } catch (IOException e) {
                    Logging.getInstance().process(e);
                } catch (SQLException e) {
                    Logging.getInstance().process(e);
                }
                // The cursor is reset even when loading failed, because the reset task is queued
                // unconditionally.
                if (component != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    });
                }
            }
        });
        thread.start();
    }

}
