/*
 * Checks that JComponentPrintable either scales a component into the imageable area on a single
 * page or, at full size, splits it across as many pages as its size needs, by painting into an
 * image and reading pixels back.
 */
package com.daltevex.util.swing.print;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class JComponentPrintableTest {

    @Test
    void fittedOnOnePageOrSplitOverPages() {
        final JPanel panel = new JPanel();
        panel.setBackground(Color.red);
        panel.setSize(200, 100);
        final Paper paper = new Paper();
        paper.setSize(200, 200);
        paper.setImageableArea(10, 20, 100, 100);
        final PageFormat page = new PageFormat();
        page.setPaper(paper);

        // Fitted: scaled by 0.5 to 100 x 50 at the imageable origin, one page only.
        final BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        final JComponentPrintable fitted = new JComponentPrintable(panel, true);
        assertEquals(Printable.PAGE_EXISTS, fitted.print(g, page, 0));
        // The scaled red area ends at 10 + 100 - 1 = 109 across and 20 + 50 - 1 = 69 down; the
        // image starts fully transparent, so the pixels one step past either edge read 0.
        assertEquals(Color.red.getRGB(), image.getRGB(109, 69));
        assertEquals(0, image.getRGB(109, 70));
        assertEquals(0, image.getRGB(110, 69));
        assertEquals(Printable.NO_SUCH_PAGE, fitted.print(g, page, 1));

        // At size: 200 wide needs two pages side by side.
        assertEquals(Printable.PAGE_EXISTS, new JComponentPrintable(panel, false).print(g, page, 1));
        // A width of 200 over an imageable width of 100 gives two columns, and a height of 100
        // gives one row, so only indexes 0 and 1 exist.
        assertEquals(Printable.NO_SUCH_PAGE, new JComponentPrintable(panel, false).print(g, page, 2));
        g.dispose();
    }
}
