package com.daltevex.util.swing;

import com.daltevex.util.java2d.RenderingHintsEvent;
import com.daltevex.util.java2d.RenderingHintsListener;
import com.daltevex.util.java2d.RenderingHintsModel;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Lets a component paint with the hints of a RenderingHintsModel and repaints it when they change.
 * The component must keep this object, since the model holds its listeners only weakly.
 */
final class HintedPainting implements RenderingHintsListener {

    private final JComponent component;
    private final RenderingHintsModel renderingHintsModel;

    HintedPainting(JComponent component, RenderingHintsModel renderingHintsModel) {
        this.component = component;
        this.renderingHintsModel = renderingHintsModel;
        // Registered in the constructor and held only weakly, so the component must keep this
        // object in a field or repaints on change stop.
        renderingHintsModel.addWeakRenderingHintsListener(this);
    }

    public void renderingHintsChanged(RenderingHintsEvent event) {
        // Only schedules a repaint; the new hints are picked up by createGraphics when painting
        // runs.
        component.repaint();
    }

    /**
     * @return a copy of the graphics with the hints added, to be disposed by the caller
     */
    Graphics2D createGraphics(Graphics g) {
        // Works on a copy, so the added hints do not stay on the Graphics that Swing passes on to
        // other painting.
        final Graphics2D g2 = (Graphics2D) g.create();
        // The hints are merged, so keys the model has not set keep the values the graphics already
        // had.
        g2.addRenderingHints(renderingHintsModel.getRenderingHints());
        return g2;
    }
}
