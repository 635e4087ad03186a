package com.daltevex.util.java2d;

import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.swing.action.ActionLabel;

import java.awt.RenderingHints;

/**
 * Toggle switching antialiasing on and off in a RenderingHintsModel, labelled from the properties
 * ("action.antialiasing.label"). It switches text antialiasing unless
 * {@link #setForGraphics(boolean)} makes it switch the antialiasing of shapes.
 */
public class AntialiasingToggleAction extends RenderingHintToggleAction {

    public AntialiasingToggleAction(RenderingHintsModel renderingHintsModel, PropertiesModel propertiesModel) {
        // Starts on text antialiasing; setForGraphics(true) switches it to antialiasing of shapes.
        super("Antialiasing", renderingHintsModel, RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        ActionLabel.bind(this, "action.antialiasing.label", "Antialiasing", "", propertiesModel);
    }

    public void setForGraphics(boolean forGraphics) {
        if (forGraphics) {
            // setHint reads the model again, so the selection shows the new hint's state at once.
            setHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON, RenderingHints.VALUE_ANTIALIAS_OFF);
        } else {
            setHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
    }
}
