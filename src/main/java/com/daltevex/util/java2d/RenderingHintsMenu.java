package com.daltevex.util.java2d;

import java.awt.RenderingHints;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * Menu of check items, one per rendering hint of a RenderingHintsModel, each switching its hint
 * between the quality and the plain value and showing the hint's current state.
 */
public class RenderingHintsMenu extends JMenu {

    public RenderingHintsMenu(RenderingHintsModel renderingHintsModel) {
        // Every item has its own toggle, so the items stay in step with other controls only
        // through the model's events.
        super("Rendering Hints");
        // Each call pairs a hint key with the value shown checked and the value shown unchecked.
        add(renderingHintsModel, "Antialiasing", RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON, RenderingHints.VALUE_ANTIALIAS_OFF);
        add(renderingHintsModel, "Text Antialiasing", RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        add(renderingHintsModel, "Fractional Metrics", RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        add(renderingHintsModel, "Quality Rendering", RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY, RenderingHints.VALUE_RENDER_SPEED);
        add(renderingHintsModel, "Quality Color Rendering", RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY, RenderingHints.VALUE_COLOR_RENDER_SPEED);
        add(renderingHintsModel, "Quality Alpha Interpolation", RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        // Here "on" is PURE, so checking the item turns stroke normalization off.
        add(renderingHintsModel, "Pure Strokes", RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE, RenderingHints.VALUE_STROKE_NORMALIZE);
    }

    private void add(RenderingHintsModel renderingHintsModel, String name, RenderingHints.Key key, Object onValue, Object offValue) {
        // The menu item keeps the action, and with it the action's model listener, alive.
        add(new JCheckBoxMenuItem(new RenderingHintToggleAction(name, renderingHintsModel, key, onValue, offValue)));
    }
}
