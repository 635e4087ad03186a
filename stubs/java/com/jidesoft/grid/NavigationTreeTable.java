// Stand-in for the commercial JIDE class com.jidesoft.grid.NavigationTreeTable: a TreeTable highlighting a navigation rollover row.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * {@link TreeTable} that highlights a "navigation rollover" row: the row under the mouse, or the row
 * set with {@link #setNavigationRolloverRow(int)} (-1 for none). The highlight is a blend of the
 * selection and table backgrounds on unselected cells.
 */
public class NavigationTreeTable extends TreeTable {

    private int navigationRolloverRow = -1;

    public NavigationTreeTable() {
        super();
        final MouseAdapter rolloverTracker = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                setNavigationRolloverRow(rowAtPoint(e.getPoint()));
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                setNavigationRolloverRow(rowAtPoint(e.getPoint()));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setNavigationRolloverRow(-1);
            }
        };
        addMouseListener(rolloverTracker);
        addMouseMotionListener(rolloverTracker);
    }

    /**
     * Sets the highlighted view row (-1 for none) and repaints the rows that changed.
     */
    public void setNavigationRolloverRow(int row) {
        if (row != navigationRolloverRow) {
            final int old = navigationRolloverRow;
            navigationRolloverRow = row;
            repaintRow(old);
            repaintRow(row);
        }
    }

    public int getNavigationRolloverRow() {
        return navigationRolloverRow;
    }

    @Override
    protected Color getRowBackground(int row) {
        if (row == navigationRolloverRow) {
            final Color selection = getSelectionBackground();
            final Color background = getBackground();
            return new Color((selection.getRed() + background.getRed()) / 2, (selection.getGreen() + background.getGreen()) / 2,
                    (selection.getBlue() + background.getBlue()) / 2);
        }
        return super.getRowBackground(row);
    }

    private void repaintRow(int row) {
        if (row >= 0 && row < getRowCount()) {
            final Rectangle cell = getCellRect(row, 0, true);
            repaint(0, cell.y, getWidth(), cell.height);
        }
    }
}
