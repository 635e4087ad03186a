/*
 * Tests the three kinds of colour map that ColorMapFactory builds from column 0 of a one-column
 * table. For the continuous map it checks how values map to palette positions, along with
 * overflow, underflow, null and text colours, colour steps, inversion and brightness. For the
 * categorical map it checks the assignment order, recolouring, clearing and resetting. For the
 * segmented map it checks interpolation between stops. Each test also counts listener events to
 * see when a change is reported.
 */
package com.daltevex.colormap;

import com.daltevex.palette.InterpolatedPalette;
import com.daltevex.palette.Palette;
import com.daltevex.palette.PaletteFactory;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.table.DefaultTableModel;

import static org.junit.jupiter.api.Assertions.*;

class ColorMapTest {

    /**
     * Builds a table with a single column and one row per value, so nulls and mixed types can sit
     * in the same column.
     */
    private static DefaultTableModel column(Object... values) {
        final DefaultTableModel table = new DefaultTableModel(0, 1);
        for (Object value : values) {
            table.addRow(new Object[]{value});
        }
        return table;
    }

    @Test
    void continuousMapSpansDataRangeWithOverflowUnderflowAndNull() {
        // The column mixes Integer, Double and Long values with null, text and NaN; the interval
        // comes out as 10 to 30, so only the three numbers set the range.
        final MutableColorMap map = ColorMapFactory.getInstance().createContinuousColorMap(column(30, null, "x", 10.0, Double.NaN, 20L), 0);
        final Palette palette = map.getPalette();
        assertNotNull(PaletteFactory.getInstance().find(palette), "save looks the palette up by name");
        assertEquals(10, map.getInterval().getStart());
        assertEquals(30, map.getInterval().getEnd());
        assertEquals(palette.getColor(0.0), map.getColor(10));
        // 15 lies (15 - 10) / (30 - 10) = 0.25 of the way through the interval.
        assertEquals(palette.getColor(0.25), map.getColor(15.0));
        assertEquals(palette.getColor(1.0), map.getColor(99), "without an overflow colour the end colour is kept");
        assertEquals(map.getNullColor(), map.getColor(null));
        assertEquals(map.getNullColor(), map.getColor("text"));

        final AtomicInteger events = new AtomicInteger();
        map.addColorMapListener(event -> events.incrementAndGet());
        map.setOverColor(Color.BLACK);
        // Setting the same colour again is no change, so these three calls give two events.
        map.setOverColor(Color.BLACK);
        map.setUnderColor(Color.WHITE);
        assertEquals(2, events.get(), "events only on real change");
        assertEquals(Color.BLACK, map.getColor(31));
        assertEquals(Color.WHITE, map.getColor(9));

        map.getInterval().setValue(0, 100);
        assertEquals(3, events.get(), "interval changes are passed on");
        // With the interval now 0 to 100, the value 30 maps to palette position 0.3.
        assertEquals(palette.getColor(0.3), map.getColor(30));
        map.setColorCount(3);
        assertEquals(palette.getColor(0.5), map.getColor(40), "steps: 0.4 falls in the middle band");
        map.setInverted(true);
        // With three steps, 20 (position 0.2) falls in the lowest band, which normally gives 0.0;
        // inverted, it gives 1.0.
        assertEquals(palette.getColor(1.0), map.getColor(20));
        map.setBrightness(-100);
        assertEquals(Color.BLACK, map.getColor(20));
    }

    @Test
    void categoricalMapAssignsInOrderAndResets() {
        // Values are assigned in order of first appearance: the null is skipped and the second b
        // adds nothing.
        final MutableColorMap map = ColorMapFactory.getInstance().createQualitativeColorMap(column("b", "a", null, "b", "c"), 0);
        assertEquals(List.of("b", "a", "c"), List.copyOf(map.getAssignedValues()));
        final Color a = map.getColor("a");
        assertEquals(3, List.of(map.getColor("b"), a, map.getColor("c")).stream().distinct().count());
        assertEquals(map.getNullColor(), map.getColor(null));

        final AtomicInteger events = new AtomicInteger();
        // The listener is kept in a local variable so it stays reachable while it is only weakly
        // registered.
        ColorMapListener listener = event -> events.incrementAndGet();
        map.addWeakColorMapListener(listener);
        map.setColor("a", Color.RED);
        map.setColor("a", Color.RED);
        assertEquals(List.of("b", "a", "c"), List.copyOf(map.getAssignedValues()), "recolouring keeps the order");
        assertEquals(Color.RED, map.getColor("a"));
        map.clearAssignedColor();
        assertTrue(map.getAssignedValues().isEmpty());
        assertEquals(map.getNullColor(), map.getColor("a"));
        map.setColor("c", Color.BLUE);
        map.resetAssignedValues();
        assertEquals(List.of("b", "a", "c"), List.copyOf(map.getAssignedValues()));
        // Resetting gives a the same colour it had before it was recoloured red.
        assertEquals(a, map.getColor("a"));
        map.resetAssignedValues();
        // Six calls since the listener was added give four events, so two of them reported
        // nothing.
        assertEquals(4, events.get());
        map.removeColorMapListener(listener);
        // After the listener is removed, clearing changes the map but the count stays at four.
        map.clearAssignedColor();
        assertEquals(4, events.get());
    }

    @Test
    void segmentedMapFollowsItsStops() {
        // The data spans 0 to 200, so 50 sits at position 0.25 and 150 at 0.75.
        final MutableColorMap map = ColorMapFactory.getInstance().createSegmentedColorMap(column(0, 200), 0);
        final InterpolatedPalette palette = (InterpolatedPalette) map.getPalette();
        final AtomicInteger events = new AtomicInteger();
        map.addColorMapListener(event -> events.incrementAndGet());
        palette.setEntries(List.of(new InterpolatedPalette.Entry(0, Color.BLACK), new InterpolatedPalette.Entry(0.5, Color.WHITE)));
        assertEquals(1, events.get());
        // 0.25 lies halfway between the black stop at 0 and the white stop at 0.5, which gives mid
        // grey; 0.75 is past the last stop and stays white.
        assertEquals(new Color(128, 128, 128), map.getColor(50));
        assertEquals(Color.WHITE, map.getColor(150));
    }
}
