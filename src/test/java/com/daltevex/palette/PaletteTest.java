/*
 * Checks the palette classes and the text helpers they rely on. InterpolatedPalette must sort its
 * stops, hold the end colours outside them, blend in RGB or HSB mode and notify listeners only on
 * a real change. PaletteFactory must find a palette by name and map a palette back to its entry,
 * and PaletteView must paint a named palette from its negative end to its positive end.
 * ColorHelper and FontHelper must turn colours and fonts into text and back.
 */
package com.daltevex.palette;

import com.daltevex.application.treemap.v2.configuration.PaletteView;
import com.daltevex.helper.ColorHelper;
import com.daltevex.util.font.FontHelper;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class PaletteTest {

    @Test
    void interpolatesStopsByModeAndNotifiesOnRealChange() {
        // The stops are passed out of order, blue at 1 before red at 0.5, so the first assertion
        // can check that they are sorted.
        final InterpolatedPalette palette = new InterpolatedPalette(InterpolatedPalette.Mode.RGB,
                List.of(new InterpolatedPalette.Entry(1, Color.BLUE), new InterpolatedPalette.Entry(0.5, Color.RED)));
        assertEquals(0.5, palette.getEntries().get(0).getFraction(), "stops sorted by fraction");
        assertEquals(Color.RED, palette.getColor(0.2), "before the first stop");
        assertEquals(Color.BLUE, palette.getColor(1.5), "after the last stop");
        // At 0.75, halfway between the stops at 0.5 and 1, RGB mode blends red 255 and blue 255 to
        // 127.5 each, which is rounded to 128.
        assertEquals(new Color(128, 0, 128), palette.getColor(0.75));

        final AtomicInteger events = new AtomicInteger();
        palette.addPaletteListener(event -> events.incrementAndGet());
        // The first real change, so the count rises to one.
        palette.setMode(InterpolatedPalette.Mode.HSB);
        // Red (hue 0) to blue (hue 2/3) the short way round passes magenta.
        assertEquals(new Color(255, 0, 255), palette.getColor(0.75));
        // Setting the same mode again, and then the same stops already sorted, counts as no
        // change.
        palette.setMode(InterpolatedPalette.Mode.HSB);
        palette.setEntries(List.of(new InterpolatedPalette.Entry(0.5, Color.RED), new InterpolatedPalette.Entry(1, Color.BLUE)));
        assertEquals(1, events.get(), "same mode and same stops change nothing");
        // Clearing the stops is a change and fires; with no stops, getColor has nothing to return
        // and gives null.
        palette.setEntries(List.of());
        assertEquals(2, events.get());
        assertNull(palette.getColor(0.5));
    }

    @Test
    void factoryFindsNamedPalettesBothWays() {
        final PaletteFactory factory = PaletteFactory.getInstance();
        final PaletteFactory.Entry negpos = factory.get("negpos");
        // find returns the same entry instance that get returned, and returns null for a palette
        // the factory did not make, such as a new FixedPalette.
        assertSame(negpos, factory.find(negpos.getPalette()));
        assertNull(factory.get("no such palette"));
        assertNull(factory.find(new FixedPalette(Color.RED)));

        // Negative end red, middle pale, positive end green, as PaletteView paints it.
        final PaletteView view = new PaletteView(negpos.getPalette());
        // The image is as wide as the view, so the samples at x 0, 128 and 255 on the middle row
        // 12 read the negative end, the middle and the positive end.
        view.setSize(256, 24);
        final BufferedImage image = new BufferedImage(256, 24, BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = image.createGraphics();
        view.paint(graphics);
        graphics.dispose();
        final Color left = new Color(image.getRGB(0, 12)), middle = new Color(image.getRGB(128, 12)), right = new Color(image.getRGB(255, 12));
        assertTrue(left.getRed() > 200 && left.getGreen() < 100, left.toString());
        assertTrue(middle.getRed() > 200 && middle.getGreen() > 200 && middle.getBlue() > 200, middle.toString());
        assertTrue(right.getGreen() > right.getRed() + 100, right.toString());
        // The leftmost pixel is exactly the palette's colour at fraction 0, so the view maps its
        // left edge to 0.
        assertEquals(negpos.getPalette().getColor(0), left);
    }

    @Test
    void colorsAndFontsRoundTripThroughText() {
        // Colours are written as lowercase #rrggbb hex, and parsing also accepts uppercase digits.
        assertEquals("#0102ff", ColorHelper.getHTMLColor(new Color(1, 2, 255)));
        assertEquals(new Color(1, 2, 255), ColorHelper.parseHTMLColor("#0102FF"));
        // A null colour is written as some non-null text that parses back to null, so a missing
        // colour survives a round trip.
        final String none = ColorHelper.getHTMLColor(null);
        assertNotNull(none);
        assertNull(ColorHelper.parseHTMLColor(none));

        // darker scales each channel by the factor: 255 × 0.5 = 127.5, cut down to 127.
        assertEquals(new Color(127, 127, 127), ColorHelper.darker(Color.WHITE, 0.5));
        // brighter divides each channel by the factor: 100 / 0.8 = 125 and 200 / 0.8 = 250, while
        // a zero channel in a coloured input stays zero.
        assertEquals(new Color(125, 0, 250), ColorHelper.brighter(new Color(100, 0, 200), 0.8));
        assertEquals(new Color(5, 5, 5), ColorHelper.brighter(Color.BLACK, 0.8), "black gets lighter too");
        assertTrue(ColorHelper.lum(Color.YELLOW) > ColorHelper.lum(Color.GRAY) && ColorHelper.lum(Color.GRAY) > ColorHelper.lum(Color.BLUE));

        final Font font = new Font(Font.DIALOG, Font.BOLD | Font.ITALIC, 13);
        // Fonts are written as family-STYLE-size, the form java.awt.Font.decode reads; decode with
        // null text returns the given default font itself.
        assertEquals("Dialog-BOLDITALIC-13", FontHelper.encode(font));
        assertEquals(font, FontHelper.decode(FontHelper.encode(font), null));
        assertSame(font, FontHelper.decode(null, font));
    }
}
