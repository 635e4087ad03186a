package com.daltevex.helper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * Swing utilities.
 */
public class SwingHelper {

    /**
     * Gives the component its preferred size and places it in the middle of the reference component.
     * The location is expressed in the coordinates of the component's parent, which may differ from
     * the reference (for example a layered pane inside the reference).
     */
    public static void center(Component reference, Component component) {
        final Dimension size = component.getPreferredSize();
        // Integer halves in the reference's coordinates: a 100-wide component in a 300-wide
        // reference gets x 100, and a wider one goes negative.
        Point location = new Point((reference.getWidth() - size.width) / 2, (reference.getHeight() - size.height) / 2);
        if (component.getParent() != null) {
            // Without a parent, the point stays relative to the reference.
            location = SwingUtilities.convertPoint(reference, location, component.getParent());
        }
        component.setBounds(location.x, location.y, size.width, size.height);
    }
}
