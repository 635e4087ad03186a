package com.daltevex.palette;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Palette defined by colour stops, each a fraction in 0..1 with its colour. Between two stops the
 * colour is interpolated according to the {@link Mode}; before the first stop and after the last
 * one the colour of that stop is used. Changing the mode or the stops notifies the listeners.
 */
public class InterpolatedPalette implements Palette {

    /**
     * How colours are blended between two stops; stored by name.
     */
    public enum Mode {
        /** Straight line through red, green and blue. */
        RGB {
            Color interpolate(Color a, Color b, double t) {
                return new Color(mix(a.getRed(), b.getRed(), t), mix(a.getGreen(), b.getGreen(), t), mix(a.getBlue(), b.getBlue(), t));
            }
        },
        /** Hue (along the shorter way round the colour wheel), saturation and brightness. */
        HSB {
            Color interpolate(Color a, Color b, double t) {
                final float[] from = Color.RGBtoHSB(a.getRed(), a.getGreen(), a.getBlue(), null);
                final float[] to = Color.RGBtoHSB(b.getRed(), b.getGreen(), b.getBlue(), null);
                double hueStep = to[0] - from[0];
                // Brings the hue step into -0.5..0.5 so the blend takes the shorter way round;
                // from hue 0.9 to 0.1 the step -0.8 becomes +0.2. getHSBColor wraps hues past 1
                // back into range.
                hueStep -= Math.rint(hueStep);
                return Color.getHSBColor((float) (from[0] + hueStep * t), (float) (from[1] + (to[1] - from[1]) * t), (float) (from[2] + (to[2] - from[2]) * t));
            }
        };

        /**
         * @param t 0 for colour a, 1 for colour b
         */
        abstract Color interpolate(Color a, Color b, double t);

        private static int mix(int a, int b, double t) {
            // With t in 0..1 the rounded result stays between the two components, so always within
            // 0..255.
            return (int) Math.round(a + (b - a) * t);
        }
    }

    /**
     * One colour stop: a fraction in 0..1 and its colour.
     */
    public static class Entry {
        private final double fraction;
        private final Color color;

        public Entry(double fraction, Color color) {
            this.fraction = fraction;
            this.color = color;
        }

        public double getFraction() {
            return fraction;
        }

        public Color getColor() {
            return color;
        }

        @Override
        public boolean equals(Object o) {
            // Fractions are compared exactly, so equal stops let setEntries skip a needless event.
            return o instanceof Entry && ((Entry) o).fraction == fraction && Objects.equals(((Entry) o).color, color);
        }

        @Override
        public int hashCode() {
            return Objects.hash(fraction, color);
        }
    }

    private Mode mode;

    private List<Entry> entries;

    /**
     * Copy-on-write lets a listener add or remove listeners while an event is being sent.
     */
    private final List<PaletteListener> listeners = new CopyOnWriteArrayList<PaletteListener>();

    public InterpolatedPalette(Mode mode, List<Entry> entries) {
        this.mode = mode;
        this.entries = sorted(entries);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        // No event when the mode stays the same.
        if (this.mode != mode) {
            this.mode = mode;
            firePaletteChanged();
        }
    }

    /**
     * @return the stops in ascending order of fraction
     */
    public List<Entry> getEntries() {
        return entries;
    }

    /**
     * Replaces all stops; they are kept sorted by fraction.
     */
    public void setEntries(List<Entry> entries) {
        final List<Entry> newEntries = sorted(entries);
        // No event when the new stops equal the current ones.
        if (!this.entries.equals(newEntries)) {
            this.entries = newEntries;
            firePaletteChanged();
        }
    }

    /**
     * @return the interpolated colour, or null when the palette has no stop
     */
    public Color getColor(double fraction) {
        // Reads the stop list once so the loop sees one list even if setEntries swaps it
        // meanwhile.
        final List<Entry> stops = entries;
        if (stops.isEmpty()) {
            return null;
        }
        Entry previous = stops.get(0);
        for (Entry next : stops) {
            // Finds the first stop at or past the fraction. Stops 0.2 red and 0.6 blue with
            // fraction 0.5 give t = 0.75. Below the first stop previous is that stop, so the span
            // is 0 and its colour is used.
            if (fraction <= next.fraction) {
                final double span = next.fraction - previous.fraction;
                // A zero span also occurs for two stops with the same fraction, giving a hard step
                // to the later one instead of dividing by zero.
                return span > 0 ? mode.interpolate(previous.color, next.color, (fraction - previous.fraction) / span) : next.color;
            }
            previous = next;
        }
        // Past the last stop.
        return previous.color;
    }

    /**
     * @return the colour of the index-th stop
     */
    public Color getColor(int index) {
        return entries.get(index).color;
    }

    /**
     * @return the number of stops
     */
    public int getColorCount() {
        return entries.size();
    }

    public void addPaletteListener(PaletteListener listener) {
        listeners.add(listener);
    }

    public void removePaletteListener(PaletteListener listener) {
        listeners.remove(listener);
    }

    private void firePaletteChanged() {
        final PaletteEvent event = new PaletteEvent(this);
        for (PaletteListener listener : listeners) {
            listener.paletteChanged(event);
        }
    }

    private static List<Entry> sorted(List<Entry> entries) {
        final List<Entry> copy = new ArrayList<Entry>(entries);
        // The sort is stable, so stops sharing a fraction keep their given order; getColor relies
        // on this for a hard step between them.
        copy.sort(Comparator.comparingDouble(Entry::getFraction));
        // The stored list is unmodifiable, so the stops change only through setEntries, which
        // sends the event; List.copyOf also rejects null stops.
        return List.copyOf(copy);
    }
}
