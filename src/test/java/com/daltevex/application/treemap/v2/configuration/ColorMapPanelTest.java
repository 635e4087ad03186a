/*
 * Builds a tree-map model over a three-row table, attaches a ColorMapPanel to it and works the
 * panel's radio buttons and combo box as a user would. Each step reads back both the color map
 * stored in the field settings and the color the model gives a leaf. The second test paints the
 * categorical color table into an image and checks that each color appears in its row. Components
 * are found by walking the panel's component tree by type, by button text or by combo-box item,
 * and colorOf waits for the model before reading any color.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.DefaultMTreeMapModel;
import com.daltevex.util.swing.plaf.action.NamedLookAndFeelAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A ColorMapPanel on a model of three rows sized 1, 3 and 6, colored by size: 3 lies at 0.4 of
 * the data range.
 */
class ColorMapPanelTest {

    @Test
    void switchingTheTypeAndPaletteRecolorsTheModel() {
        // Column classes are overridden because DefaultTableModel otherwise reports Object for
        // every column; here Size reports Double, unlike the second test's plain table.
        final DefaultTableModel table = new DefaultTableModel(new Object[][]{{"a", 1.0}, {"b", 3.0}, {"c", 6.0}}, new Object[]{"Name", "Size"}) {
            @Override
            public Class<?> getColumnClass(int column) {
                return column == 0 ? String.class : Double.class;
            }
        };
        final DefaultMTreeMapModel model = new DefaultMTreeMapModel(null, table, null);
        // Index 1 is the Size column; it becomes the color field before the panel is attached, so
        // setModel sees a numeric color variable.
        model.getSettings().setColorTreeMapField(model.getTreeMapField(1));
        final ColorMapPanel panel = new ColorMapPanel(null, false);
        panel.setModel(model);

        // a numeric variable starts with the predefined (rainbow) map: between cyan and green
        assertSame(model.getPredefinedColorMap(1), model.getSettings().getFieldSettings(model.getTreeMapField(1)).getColorMap());
        assertEquals(new Color(0, 255, 102), colorOf(model, 3.0));

        // custom: blue, white, red stops
        ((AbstractButton) find(panel.getMainPanel(), "Custom")).setSelected(true);
        // setSelected changes the button without a click, so no action event is sent; the
        // assertion shows the panel still switches the field to the custom map.
        assertSame(model.getCustomColorMap(1), model.getSettings().getFieldSettings(model.getTreeMapField(1)).getColorMap());
        assertEquals(new Color(204, 204, 255), colorOf(model, 3.0));

        // back to predefined, choosing grayscale in its editor
        ((AbstractButton) find(panel.getMainPanel(), "Predefined")).setSelected(true);
        // Returning to the predefined map brings back the earlier color, so the predefined choice
        // survives a trip through the custom map.
        assertEquals(new Color(0, 255, 102), colorOf(model, 3.0));
        ((JComboBox<?>) find(panel.getMainPanel(), "grayscale")).setSelectedItem("grayscale");
        // At 0.4 of the range each gray channel is 0.4 × 255 = 102.
        assertEquals(new Color(102, 102, 102), colorOf(model, 3.0));
        // Size 6.0 is the top of the data range, so it takes the last gray, white.
        assertEquals(Color.WHITE, colorOf(model, 6.0));
    }

    @Test
    void theCategoricalColorTableShowsEachColorUnderTheDefaultLookAndFeel() throws Exception {
        // The global look and feel is saved before the try so the finally block puts it back even
        // when an assertion fails, keeping later tests in the same JVM on the original one.
        final LookAndFeel original = UIManager.getLookAndFeel();
        try {
            // the program's default look and feel (TreeMapResource "lookandfeel")
            new NamedLookAndFeelAction("synthetica-bluemoon");
            // The model and panel are built after the look and feel changes, so the panel's
            // components are created under it.
            final DefaultMTreeMapModel model = new DefaultMTreeMapModel(null, new DefaultTableModel(new Object[][]{{"East", 1.0}, {"West", 3.0}}, new Object[]{"Region", "Size"}), null);
            model.getSettings().setColorTreeMapField(model.getTreeMapField(0));
            final ColorMapPanel panel = new ColorMapPanel(null, false);
            panel.setModel(model);
            final JTable table = (JTable) find(panel.getMainPanel(), JTable.class);
            // The table is never placed in a window, so it is sized by hand; a 0 × 0 table would
            // make the BufferedImage constructor throw, and doLayout sizes the columns so
            // getCellRect matches what is painted.
            table.setSize(300, table.getPreferredSize().height);
            table.doLayout();
            final BufferedImage image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
            table.paint(image.createGraphics());
            for (int row = 0; row < table.getRowCount(); row++) {
                // Column 1 holds the category's Color; for an opaque color its getRGB, alpha byte
                // included, equals what a TYPE_INT_RGB image returns for that pixel.
                final int rgb = ((Color) table.getValueAt(row, 1)).getRGB();
                final Rectangle cell = table.getCellRect(row, 1, false);
                // Any pixel on the cell's middle line with exactly that RGB counts, so borders,
                // padding and text in the cell don't matter; the message names the failing row.
                assertTrue(IntStream.range(cell.x, cell.x + cell.width).anyMatch(x -> image.getRGB(x, (int) cell.getCenterY()) == rgb), "row " + row);
            }
        } finally {
            UIManager.setLookAndFeel(original);
        }
    }

    /**
     * Waits for the model first, so a change the panel just made has reached the leaf colors.
     * Without grouping every child of the root is a leaf, and Double.equals needs the exact value
     * stored in column 1, such as 3.0.
     */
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
     * Depth-first in component order: a matching child is returned without searching inside it,
     * and null comes back when nothing matches.
     */
    private static Component find(Container container, Class<?> type) {
        for (Component child : container.getComponents()) {
            final Component found = type.isInstance(child) ? child : child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Finds the button with that text, or the combo box offering that item.
     */
    private static Component find(Container container, String text) {
        // The child itself is tested before its contents, so the first match in component order
        // wins; the getModel check keeps indexOf from reading a combo box that has no model.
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

    /**
     * Only items equal to the String match, so an item of another type never matches even if its
     * toString is that text; -1 means absent.
     */
    private static int indexOf(JComboBox<?> comboBox, String item) {
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (item.equals(comboBox.getItemAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
