package com.daltevex.treemap.v2;

import com.daltevex.application.treemap.v2.TreeMapGUIApplication;
import com.daltevex.license.LicenseModel;
import com.daltevex.treemap.v2.action.DrillDownAction;
import com.daltevex.treemap.v2.action.DrillUpAction;
import com.daltevex.treemap.v2.controller.DefaultMTreeMapController;
import com.daltevex.treemap.v2.controller.MTreeMapController;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.treemap.v2.view.DefaultMTreeMapView;
import com.daltevex.treemap.v2.view.MTreeMapView;
import com.daltevex.util.java2d.RenderingHintsModel;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The application's treemap component: a {@link DefaultMTreeMapView} filling it, driven by a
 * {@link DefaultMTreeMapController} whose popup menu opens DataFile and DataURL cells through the
 * application (null in export mode and in the applet, where such cells open nothing). Every
 * treemap's view is given the component license set with {@link #setLicenseKey}. Drill down and up
 * are in the popup menu and on their keys (Down and Up) while the view has the focus (a click gives
 * it), named in the view's action map by their names.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MTreeMap extends JComponent {

    /** The license of the treemap component, shared by all treemaps. */
    private static final LicenseModel LICENSE_MODEL = new LicenseModel("TreeMap Component 2");

    private final DefaultMTreeMapView view = new DefaultMTreeMapView();
    private final DefaultMTreeMapController controller;

    // application may be null (export mode, applet); the treemap starts with no model.
    public MTreeMap(TreeMapGUIApplication application) {
        this(application, null);
    }

    // model may be null.
    public MTreeMap(TreeMapGUIApplication application, MTreeMapModel model) {
        setLayout(new BorderLayout());
        add(view, BorderLayout.CENTER);
        view.setLicenseModel(LICENSE_MODEL);
        controller = new DefaultMTreeMapController(application, view);
        // Each action gets its accelerator in the view's focused input map, its name in the action
        // map and an item in the popup menu. The input map maps the key to the name and the action
        // map maps the name to the action, so both entries must use the same name.
        for (Action action : new Action[]{new DrillDownAction(view), new DrillUpAction(view)}) {
            view.getInputMap(WHEN_FOCUSED).put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action.getValue(Action.NAME));
            view.getActionMap().put(action.getValue(Action.NAME), action);
            controller.getPopupMenu().add(action);
        }
        setModel(model);
    }

    /**
     * Sets the licensee and key of the treemap component, checked by the views; set once at
     * start-up, before treemaps are created.
     */
    public static void setLicenseKey(String licensee, String licenseKey) {
        // Writes the one license model that every treemap's view is given.
        LICENSE_MODEL.setLicenseData(licensee, licenseKey);
    }

    public MTreeMapModel getModel() {
        return view.getModel();
    }

    /**
     * Shows the model; null shows nothing.
     */
    public void setModel(MTreeMapModel model) {
        view.setModel(model);
    }

    public MTreeMapView getView() {
        return view;
    }

    public MTreeMapController getController() {
        return controller;
    }

    public void setRenderingHintsModel(RenderingHintsModel renderingHintsModel) {
        view.setRenderingHintsModel(renderingHintsModel);
    }
}
