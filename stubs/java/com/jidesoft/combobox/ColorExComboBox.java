// Stand-in for the commercial JIDE class com.jidesoft.combobox.ColorExComboBox: a combo box for picking a Color.
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Combo box for picking a {@link Color}: it lists a palette of standard colours (plus any other
 * colour that gets selected) and a last "More Colors..." entry that opens a colour chooser. Each
 * colour shows as a swatch icon and/or its value text ("r, g, b").
 */
public class ColorExComboBox extends JComboBox<Color> {

    private static final Color[] PALETTE = {Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE, Color.RED,
            Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.PINK};

    /**
     * The "More Colors..." entry, recognised by identity.
     */
    private static final Color MORE_COLORS = new Color(0, 0, 0, 0);

    private boolean colorIconVisible = true;
    private boolean colorValueVisible = true;

    public ColorExComboBox() {
        super(new DefaultComboBoxModel<>(PALETTE));
        addItem(MORE_COLORS);
        setSelectedIndex(-1);
        setRenderer(new ColorRenderer());
    }

    /**
     * Sets whether each colour shows a swatch icon.
     */
    public void setColorIconVisible(boolean visible) {
        this.colorIconVisible = visible;
        repaint();
    }

    /**
     * Sets whether each colour shows its value text.
     */
    public void setColorValueVisible(boolean visible) {
        this.colorValueVisible = visible;
        repaint();
    }

    /**
     * Selects a colour, adding it before "More Colors..." when it is not listed yet; selecting
     * "More Colors..." opens a colour chooser and selects the chosen colour.
     */
    @Override
    public void setSelectedItem(Object item) {
        if (item == MORE_COLORS) {
            final Color current = getSelectedItem() instanceof Color ? (Color) getSelectedItem() : null;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    final Color chosen = JColorChooser.showDialog(ColorExComboBox.this, "More Colors", current);
                    if (chosen != null) {
                        setSelectedItem(chosen);
                    }
                }
            });
            return;
        }
        if (item instanceof Color && indexOfColor((Color) item) < 0) {
            insertItemAt((Color) item, getItemCount() - 1);
        }
        super.setSelectedItem(item);
    }

    private int indexOfColor(Color color) {
        for (int i = 0; i < getItemCount(); i++) {
            final Color listed = getItemAt(i);
            if (listed != MORE_COLORS && color.equals(listed)) {
                return i;
            }
        }
        return -1;
    }

    private final class ColorRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
            if (value == MORE_COLORS) {
                setText("More Colors...");
            } else if (value instanceof Color) {
                final Color color = (Color) value;
                setIcon(colorIconVisible ? new Swatch(color, colorValueVisible ? 16 : 32) : null);
                setText(colorValueVisible ? color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() : "");
            }
            return this;
        }
    }

    /**
     * Rectangle filled with a colour and outlined in grey.
     */
    private static final class Swatch implements Icon {

        private final Color color;
        private final int width;

        Swatch(Color color, int width) {
            this.color = color;
            this.width = width;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, width, getIconHeight());
            g.setColor(Color.GRAY);
            g.drawRect(x, y, width - 1, getIconHeight() - 1);
        }

        public int getIconWidth() {
            return width;
        }

        public int getIconHeight() {
            return 12;
        }
    }
}
