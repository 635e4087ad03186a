/*
 * Tree map controller that adds popup menu entries for opening linked data in the application. For
 * each node and column it first takes whatever entry the inherited controller builds, and logs a
 * URISyntaxException from it. Only when that yields nothing does it build a menu item for columns
 * whose class is DataFile or DataURL, or a subclass of either. The item's action opens the cell's
 * file or URL through the application and logs any failure. A missing file is first looked for
 * beside the focused data set.
 */
package com.daltevex.treemap.v2.controller;

import com.jidesoft.app.framework.DataModel;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.data.type.DataFile;
import com.daltevex.data.type.DataURL;
import com.daltevex.treemap.DefaultTreeMapController;
import com.daltevex.treemap.TreeMapView;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Default tree map controller
 *
 * @param <N> node type
 */
public class DefaultMTreeMapController<N> extends DefaultTreeMapController<N> implements MTreeMapController<N> {

    private TreeMapGUIApplication application;

    public DefaultMTreeMapController(TreeMapGUIApplication application, TreeMapView<N> view) {
        super(view);
        this.application = application;

        setSelectOnPopupTrigger(true);

    }

    @Override
    protected Component createPopupMenuEntry(final N node, int column) {
        Component c = null;
        try {
            c = super.createPopupMenuEntry(node, column);
        } catch (URISyntaxException e) {
            Logging.getInstance().process(e);
        }
        if (c != null) {
            return c;
        }

        // For a DataFile column with an empty cell the method returns null at once and never
        // reaches the DataURL check.
        if (DataFile.class.isAssignableFrom(_view.getModel().getColumnClass(column))) {
            final Object cell = _view.getModel().getValueAt(node, column);
            if (cell != null) {
                Action action = new AbstractAction(_view.getModel().getColumnName(column)) {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            DataFile dataFile = (DataFile) cell;
                            File file = dataFile.getFile();

                            // When the stored path does not exist, a file with the same name is
                            // looked for in the folder of the path given by the focused model's
                            // criteria; e.g. criteria /data/set.csv and a missing /old/a.csv give
                            // /data/a.csv, which is used only if it exists.
                            if (!file.exists()) {
                                DataModel focusedModel = application.getFocusedModel();
                                if (focusedModel != null) {
                                    Object criteria = focusedModel.getCriteria();
                                    if (criteria != null) {
                                        File datasetFile = new File(criteria.toString());
                                        File maybeFile = new File(datasetFile.getParent() + File.separator + dataFile.getFile().getName());
                                        if (maybeFile.exists()) {
                                            file = maybeFile;
                                        }
                                    }
                                }
                            }

                            // If no fallback was found the original path is still passed on, and
                            // any exception from opening it is logged instead of leaving the menu
                            // action.
                            application.openData(file);
                        } catch (Exception e1) {
                            Logging.getInstance().process(e1);
                        }
                    }
                };
                return new JMenuItem(action);
            } else {
                return null;
            }
        }

        if (DataURL.class.isAssignableFrom(_view.getModel().getColumnClass(column))) {
            final Object cell = _view.getModel().getValueAt(node, column);
            if (cell != null) {
                Action action = new AbstractAction(_view.getModel().getColumnName(column)) {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            DataURL dataURL = (DataURL) cell;
                            application.openData(dataURL.getUrl());
                        } catch (Exception e1) {
                            Logging.getInstance().process(e1);
                        }
                    }
                };
                return new JMenuItem(action);
            } else {
                return null;
            }
        }

        return null;
    }
}
