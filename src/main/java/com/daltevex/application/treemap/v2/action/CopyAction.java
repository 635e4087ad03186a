/*
 * Copies a component's rendered image to the system clipboard. actionPerformed paints the
 * component into an ARGB BufferedImage of the component's size and hands it over wrapped in an
 * ImageSelection. For a tree map view whose settings fix the dimension, a temporary view of that
 * size is printed instead, sharing the model and rendering hints. Otherwise the live view is
 * printed with progressive rendering disabled, and its earlier mode is restored in finally. The
 * component comes from the two-argument constructor or from setComponent.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.treemap.TreeMapModel;
import com.daltevex.treemap.TreeMapSettings;
import com.daltevex.treemap.TreeMapView;
import com.daltevex.treemap.v2.view.DefaultMTreeMapView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class CopyAction extends AbstractAction {

    /**
     * Component to capture; while it is null, actionPerformed does nothing.
     */
    private Component component;

    /**
     * Uses a fixed label, with no accelerator and no properties listener.
     */
    public CopyAction(String aLabel, Component component) {
        super(aLabel);
        this.component = component;
    }

    /**
     * Leaves component null until setComponent is called, so copying does nothing before then.
     */
    public CopyAction(final PropertiesModel propertiesModel) {
        updateName(propertiesModel);
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                public void propertiesChanged(PropertiesEvent event) {
                    updateName(propertiesModel);
                }
            });
        }
        // Uses the platform menu shortcut with C, for example Ctrl+C on Windows or Command+C on
        // macOS.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask())); // keyboard accelerator for menu item
    }

    public void actionPerformed(ActionEvent evt) {
        if (component != null) {
            // The local copy shadows the field, so it can be swapped for the temporary view while
            // the field keeps the on-screen component.
            Component component = this.component;
            TreeMapView.Progressive progressive = null;
            if (component instanceof TreeMapView) {
                final TreeMapView treeMapView = (TreeMapView) component;
                TreeMapModel treeMapModel = treeMapView.getModel();
                TreeMapSettings settings = treeMapModel.getSettings();
                // With a fixed dimension, the image takes the settings' size, not the on-screen
                // size: a 1024x768 setting gives a 1024x768 image even in a smaller window.
                if (settings.isDimensionFixed()) {
                    DefaultMTreeMapView tempTreeMapView = new DefaultMTreeMapView();
                    tempTreeMapView.setRenderingHints(treeMapView.getRenderingHints());
                    tempTreeMapView.setSize(settings.getDimension());
                    tempTreeMapView.setModel(treeMapModel);

                    // The on-screen view's progressive mode is never touched on this path, so
                    // progressive stays null.
                    component = tempTreeMapView;
                } else {
                    // disable progressive rendering while printing, restored afterwards
                    progressive = treeMapView.getProgressive();
                    // The earlier mode is saved first so finally can put it back.
                    treeMapView.setProgressive(TreeMapView.Progressive.Disabled);
                }
            }

            try {
                // A zero width or height makes the BufferedImage constructor throw
                // IllegalArgumentException; finally still runs.
                Dimension d = component.getSize();

                Graphics g;
                BufferedImage image = new java.awt.image.BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
                g = image.createGraphics();

                component.print(g);
                // Disposes the Graphics once painting is done, before the image is handed over.
                g.dispose();

                ImageSelection imageSelection = new ImageSelection(image);
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                // A null owner means no notice is sent when other contents later replace this
                // image.
                toolkit.getSystemClipboard().setContents(imageSelection, null);
            } finally {
                if (component instanceof TreeMapView) {
                    final TreeMapView treeMapView = (TreeMapView) component;
                    // progressive is set only when the on-screen view itself was printed, so only
                    // that view gets its mode back, also when copying threw.
                    if (progressive != null) {
                        treeMapView.setProgressive(progressive);
                    }
                }
            }
        }
    }

    /**
     * Enabled exactly while there is a component to capture.
     */
    public void setComponent(Component component) {
        this.component = component;
        this.setEnabled(component != null);
    }

    /**
     * Falls back to "Copy" when there is no properties model or it lacks action.copy.label; it
     * runs at construction and on each properties change.
     */
    private void updateName(PropertiesModel propertiesModel) {
        String name = "Copy";
        if (propertiesModel != null && propertiesModel.isAvailable("action.copy.label")) {
            name = (String) propertiesModel.getValue("action.copy.label");
        }
        putValue(NAME, name);
    }
}
