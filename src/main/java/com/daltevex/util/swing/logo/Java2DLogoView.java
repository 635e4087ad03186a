package com.daltevex.util.swing.logo;

import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.java2d.RenderingHintsEvent;
import com.daltevex.util.java2d.RenderingHintsListener;
import com.daltevex.util.java2d.RenderingHintsModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * The logo drawn with Java2D: a small tree map of tiles in the "logo.macroColor" property, one of
 * them, the focus, in "logo.focusColor" outlined in the macro colour. It is square, as large as
 * the area inside the border allows, centred, and painted with the shared rendering hints. A click
 * runs the action (e.g. About), whose name is the tool tip.
 */
public class Java2DLogoView extends JComponent {

    /** The tiles, as x, y, width and height in a unit square; the first one is the focus. */
    private static final double[][] TILES = {
            { 0.6, 0.0, 0.4, 0.35 },
            { 0.0, 0.0, 0.6, 0.6 },
            { 0.0, 0.6, 0.6, 0.4 },
            { 0.6, 0.35, 0.4, 0.3 },
            { 0.6, 0.65, 0.2, 0.35 },
            { 0.8, 0.65, 0.2, 0.35 }
    };

    /** The gap between tiles, as a part of the logo's side. */
    private static final double GAP = 0.06;

    /**
     * The six tiles cover the unit square without overlap, so the gaps alone separate them.
     */
    private final RenderingHintsModel renderingHintsModel;
    private final PropertiesModel propertiesModel;

    /** Kept here because the rendering hints model holds its listeners only weakly. */
    private final RenderingHintsListener hintsListener = new RenderingHintsListener() {
        // Colours and hints are read on every paint, so a repaint is all a change needs.
        public void renderingHintsChanged(RenderingHintsEvent event) {
            repaint();
        }
    };

    public Java2DLogoView(final Action action, RenderingHintsModel renderingHintsModel, PropertiesModel propertiesModel) {
        this.renderingHintsModel = renderingHintsModel;
        this.propertiesModel = propertiesModel;
        // Weak registration: the field keeps the listener alive exactly as long as this view.
        renderingHintsModel.addWeakRenderingHintsListener(hintsListener);
        // Held strongly by the properties model, which therefore keeps this view reachable.
        propertiesModel.addPropertiesListener(new PropertiesListener() {
            public void propertiesChanged(PropertiesEvent event) {
                repaint();
            }
        });
        // The tool tip follows the action's name, including its localized relabelling.
        setToolTipText((String) action.getValue(Action.NAME));
        action.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (Action.NAME.equals(event.getPropertyName())) {
                    setToolTipText((String) event.getNewValue());
                }
            }
        });
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Clicks on a disabled action are ignored, as a disabled button would ignore them.
                if (action.isEnabled()) {
                    // The view is the event source. The command may be null when the action sets
                    // none.
                    action.actionPerformed(new ActionEvent(Java2DLogoView.this, ActionEvent.ACTION_PERFORMED,
                            (String) action.getValue(Action.ACTION_COMMAND_KEY), event.getWhen(), event.getModifiersEx()));
                }
            }
        });
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        final Insets insets = getInsets();
        // Only the area inside the border is drawn on.
        final double width = getWidth() - insets.left - insets.right;
        final double height = getHeight() - insets.top - insets.bottom;
        final double side = Math.min(width, height);
        // Returns when the border leaves no room; side is negative when the insets exceed the
        // size.
        if (side <= 0) {
            return;
        }
        // Centres the square, e.g. an inner area of 200 by 100 gives side 100 and x0 = left + 50.
        final double x0 = insets.left + (width - side) / 2;
        final double y0 = insets.top + (height - side) / 2;
        // At least one pixel. Side 100 gives 6, side 10 gives 0.6, raised to 1.
        final double gap = Math.max(1.0, side * GAP);
        final Color macroColor = getColor("logo.macroColor", Color.darkGray);
        final Color focusColor = getColor("logo.focusColor", Color.white);

        // A copy, so the hints and colours do not carry over to the border and the children.
        final Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.addRenderingHints(renderingHintsModel.getRenderingHints());
            for (int i = 0; i < TILES.length; i++) {
                final double[] tile = TILES[i];
                // Each tile is inset by half a gap on every side, so neighbours sit a whole gap
                // apart. With side 100 and gap 6 the focus is at (x0+63, y0+3), 34 by 29. Below
                // side 5 the narrow tiles get no width and draw nothing.
                final Rectangle2D.Double rectangle = new Rectangle2D.Double(
                        x0 + tile[0] * side + gap / 2, y0 + tile[1] * side + gap / 2,
                        tile[2] * side - gap, tile[3] * side - gap);
                g.setColor(i == 0 ? focusColor : macroColor);
                g.fill(rectangle);
                // The focus gets its outline right after its fill.
                if (i == 0) {
                    g.setColor(macroColor);
                    g.draw(rectangle);
                }
            }
        } finally {
            g.dispose();
        }
    }

    private Color getColor(String key, Color defaultColor) {
        final Object value = propertiesModel.getValue(key);
        // A missing or non-Color value gives the default.
        return value instanceof Color ? (Color) value : defaultColor;
    }
}
