// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.status;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

/**
 * Window resize grip at the right end of a status bar: a triangle of dots that resizes the
 * enclosing window when dragged.
 */
public class ResizeStatusBarItem extends JPanel {

    private static final int SIZE = 12;

    private static final int STEP = 4;

    private Point dragStart;

    private Dimension sizeAtStart;

    public ResizeStatusBarItem() {
        setOpaque(false);
        setPreferredSize(new Dimension(SIZE, SIZE));
        setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        MouseInputAdapter dragger = new MouseInputAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Window window = SwingUtilities.getWindowAncestor(ResizeStatusBarItem.this);
                if (window != null) {
                    dragStart = e.getLocationOnScreen();
                    sizeAtStart = window.getSize();
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Window window = SwingUtilities.getWindowAncestor(ResizeStatusBarItem.this);
                if (window != null && dragStart != null) {
                    Point now = e.getLocationOnScreen();
                    Dimension minimum = window.getMinimumSize();
                    int width = Math.max(minimum.width, sizeAtStart.width + now.x - dragStart.x);
                    int height = Math.max(minimum.height, sizeAtStart.height + now.y - dragStart.y);
                    window.setSize(width, height);
                    window.validate();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dragStart = null;
            }
        };
        addMouseListener(dragger);
        addMouseMotionListener(dragger);
    }

    /**
     * Paints dots in the lower right triangle, one more per row towards the bottom.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Color dark = UIManager.getColor("controlShadow");
        Color light = UIManager.getColor("controlLtHighlight");
        int right = getWidth() - STEP;
        int bottom = getHeight() - STEP;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column <= row; column++) {
                int x = right - column * STEP;
                int y = bottom - (2 - row) * STEP;
                g.setColor(light != null ? light : Color.WHITE);
                g.fillRect(x + 1, y + 1, 2, 2);
                g.setColor(dark != null ? dark : Color.GRAY);
                g.fillRect(x, y, 2, 2);
            }
        }
    }
}
