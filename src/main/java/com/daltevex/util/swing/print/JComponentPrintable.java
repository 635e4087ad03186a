package com.daltevex.util.swing.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints a component in the imageable area of the pages, in the orientation the page format
 * gives. Fitted to the page, the component is scaled, keeping its proportions, to fill one page;
 * otherwise it is printed at its size, split over as many pages as it needs, row by row.
 */
public class JComponentPrintable implements Printable {

    private final Component component;
    private final boolean fitToPage;

    public JComponentPrintable(Component component, boolean fitToPage) {
        this.component = component;
        this.fitToPage = fitToPage;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        final double pageWidth = pageFormat.getImageableWidth();
        final double pageHeight = pageFormat.getImageableHeight();
        final int width = component.getWidth();
        final int height = component.getHeight();
        // For example, a component 1000 wide on pages 450 wide needs ceil(2.22) = 3 columns.
        final int columns = fitToPage ? 1 : (int) Math.ceil(width / pageWidth);
        final int rows = fitToPage ? 1 : (int) Math.ceil(height / pageHeight);
        // A component without area has nothing to print.
        if (width <= 0 || height <= 0 || pageIndex >= columns * rows) {
            // The printing system keeps asking for pages until this is returned. Pages are
            // numbered row by row, columns * rows in all.
            return NO_SUCH_PAGE;
        }
        // A copy keeps the translation, clip and scale away from the caller's graphics. It is
        // disposed in finally.
        final Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            // The clip keeps the neighbouring parts of the component out of the page margins.
            g.clipRect(0, 0, (int) Math.ceil(pageWidth), (int) Math.ceil(pageHeight));
            if (fitToPage) {
                // The smaller ratio keeps the proportions. It can also exceed 1 and enlarge a
                // small component.
                final double scale = Math.min(pageWidth / width, pageHeight / height);
                g.scale(scale, scale);
            } else {
                // With 3 columns, page 4 is column 1, row 1: the component is shifted one page
                // width left and one page height up.
                g.translate(-(pageIndex % columns) * pageWidth, -(pageIndex / columns) * pageHeight);
            }
            component.print(g);
        } finally {
            g.dispose();
        }
        return PAGE_EXISTS;
    }
}
