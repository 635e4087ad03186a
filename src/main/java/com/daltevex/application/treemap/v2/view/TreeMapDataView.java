package com.daltevex.application.treemap.v2.view;

import com.daltevex.application.treemap.v2.TreeMap;
import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.application.treemap.v2.TreeMapMainPanel;
import com.daltevex.application.treemap.v2.TreeMapStatusBar;
import com.daltevex.application.treemap.v2.action.TreeMapActionsModel;
import com.daltevex.application.treemap.v2.model.CalculatedMTreeMapModel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.registration.RegisterAction;
import com.daltevex.util.swing.print.JComponentPrintable;
import com.jidesoft.app.framework.BasicDataModel;
import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.gui.DataViewPane;
import com.jidesoft.docking.DockableHolder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.print.Printable;

import javax.swing.ActionMap;
import javax.swing.SwingUtilities;

/**
 * Document view of one treemap data set in the desktop program. Placed in its window, it docks the
 * panels and views of a {@link TreeMapMainPanel} into the window's docking manager, shows the
 * status bar itself (in the workspace below the views), and holds in its action map the actions
 * the application's "export", "exportToClipboard", "importSettings", "exportSettings" and
 * "reload" forward to. The document's data is its CalculatedMTreeMapModel.
 */
public class TreeMapDataView extends DataViewPane {

    /**
     * Created in initializeComponents; updateView, getCurrentView and getPrintable all read it, so
     * none of them may run before components are initialised.
     */
    private TreeMapMainPanel mainPanel;

    @Override
    protected void initializeComponents(DataModel model) {
        final TreeMapGUIApplication application = (TreeMapGUIApplication) getApplication();
        final TreeMap treeMap = application.getApp();
        final ResourcesModel resourcesModel = treeMap.getResourcesModel();
        final RenderingHintsModel renderingHintsModel = treeMap.getRenderingHintsModel();

        // No MFrame and no exit action: the framework's window and actions open, save and exit.
        final TreeMapActionsModel actionsModel = new TreeMapActionsModel(application.getApplicationName(), this, null,
                getRootPane(), TreeMap.getApplicationModel(), null, (RegisterAction) application.getActionMap().get("register"),
                resourcesModel, renderingHintsModel, treeMap.isExpertMode());
        // Built before the main panel because the panel is given it. The panel also receives the
        // about action from the same actions model.
        final TreeMapStatusBar statusBar = new TreeMapStatusBar(actionsModel.getAboutAction(), resourcesModel, renderingHintsModel);
        add(statusBar, BorderLayout.SOUTH);
        // The view must already sit in its window when this runs, and that window must be a
        // DockableHolder. Otherwise the cast fails, or the panel gets null to dock into.
        mainPanel = new TreeMapMainPanel(application, (DockableHolder) SwingUtilities.getWindowAncestor(this), actionsModel,
                null, statusBar, resourcesModel, renderingHintsModel);

        // These keys are the names the application's actions look up, so renaming one silently
        // disconnects that action.
        final ActionMap actionMap = getActionMap();
        actionMap.put("export", actionsModel.getExportAction());
        actionMap.put("exportToClipboard", actionsModel.getCopyAction());
        actionMap.put("importSettings", actionsModel.getImportSettingsAction());
        actionMap.put("exportSettings", actionsModel.getExportSettingsAction());
        actionMap.put("reload", actionsModel.getReloadAction());
    }

    @Override
    protected void updateView(DataModel model) {
        // The document's data model must be a BasicDataModel holding a CalculatedMTreeMapModel;
        // anything else throws a ClassCastException.
        mainPanel.setModel((CalculatedMTreeMapModel) ((BasicDataModel) model).getData());
    }

    /**
     * The view to export or copy: the treemap, else the tree table or the tree plot when that one
     * is the view shown.
     */
    public Component getCurrentView() {
        // The treemap is the fallback, also when no view is showing at all.
        if (!mainPanel.getTreeMapPanel().isShowing()) {
            if (mainPanel.getTreeTablePanel().isShowing()) {
                return mainPanel.getTreeTablePanel().getTreeTable();
            } else if (mainPanel.getTreePlotPanel() != null && mainPanel.getTreePlotPanel().isShowing()) {
                return mainPanel.getTreePlotPanel();
            }
        }
        return mainPanel.getTreeMapPanel().getTreeMapView();
    }

    /**
     * What the application's "print" prints: the current view, fitted to one page.
     */
    @Override
    public Printable getPrintable() {
        // Built on each call, so it prints whichever view is shown at print time.
        return new JComponentPrintable(getCurrentView(), true);
    }
}
