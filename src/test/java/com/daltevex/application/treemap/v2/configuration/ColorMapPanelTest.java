package com.daltevex.application.treemap.v2.configuration;

import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.DefaultMTreeMapModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * A ColorMapPanel on a model of three rows sized 1, 3 and 6, colored by size: 3 lies at 0.4 of
 * the data range.
 */
class ColorMapPanelTest {

    @Test
    void switchingTheTypeAndPaletteRecolorsTheModel() {
        final DefaultTableModel table = new DefaultTableModel(new Object[][]{{"a", 1.0}, {"b", 3.0}, {"c", 6.0}}, new Object[]{"Name", "Size"}) {
            @Override
            public Class<?> getColumnClass(int column) {
                return column == 0 ? String.class : Double.class;
            }
        };
        final DefaultMTreeMapModel model = new DefaultMTreeMapModel(null, table, null);
        model.getSettings().setColorTreeMapField(model.getTreeMapField(1));
        final ColorMapPanel panel = new ColorMapPanel(null, false);
        panel.setModel(model);

        // a numeric variable starts with the predefined (rainbow) map: between cyan and green
        assertSame(model.getPredefinedColorMap(1), model.getSettings().getFieldSettings(model.getTreeMapField(1)).getColorMap());
        assertEquals(new Color(0, 255, 102), colorOf(model, 3.0));

        // custom: blue, white, red stops
        ((AbstractButton) find(panel.getMainPanel(), "Custom")).setSelected(true);
        assertSame(model.getCustomColorMap(1), model.getSettings().getFieldSettings(model.getTreeMapField(1)).getColorMap());
        assertEquals(new Color(204, 204, 255), colorOf(model, 3.0));

        // back to predefined, choosing grayscale in its editor
        ((AbstractButton) find(panel.getMainPanel(), "Predefined")).setSelected(true);
        assertEquals(new Color(0, 255, 102), colorOf(model, 3.0));
        ((JComboBox<?>) find(panel.getMainPanel(), "grayscale")).setSelectedItem("grayscale");
        assertEquals(new Color(102, 102, 102), colorOf(model, 3.0));
        assertEquals(Color.WHITE, colorOf(model, 6.0));
    }

    private static Color colorOf(DefaultMTreeMapModel model, double size) {
        model.waitForTreeMapReady();
        for (AbstractMTreeMapNode leaf : model.getChildren(model.getRoot())) {
            if (model.getValueAt(leaf, 1).equals(size)) {
                return model.getColor(leaf);
            }
        }
        throw new AssertionError("no leaf of size " + size);
    }

    /**
     * Finds the button with that text, or the combo box offering that item.
     */
    private static Component find(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
                    || child instanceof JComboBox && ((JComboBox<?>) child).getModel() != null && indexOf((JComboBox<?>) child, text) >= 0) {
                return child;
            }
            final Component found = child instanceof Container ? find((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int indexOf(JComboBox<?> comboBox, String item) {
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (item.equals(comboBox.getItemAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
