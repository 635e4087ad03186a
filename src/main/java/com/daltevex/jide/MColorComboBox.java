package com.daltevex.jide;

import com.jidesoft.combobox.ColorExComboBox;

import java.awt.Color;

/**
 * Colour picker combo box (a palette plus "More Colors...") exposing its choice as a Color; null
 * when none is chosen.
 */
public class MColorComboBox extends ColorExComboBox {

    public Color getSelectedColor() {
        // A null item comes back as null, meaning no colour is chosen.
        return (Color) getSelectedItem();
    }

    public void setSelectedColor(Color color) {
        setSelectedItem(color);
    }
}
