package com.daltevex.colormap;

import com.daltevex.interval.MutableInterval;
import com.daltevex.palette.Palette;
import com.daltevex.palette.PaletteListener;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * The colour map behind the qualitative, continuous and segmented maps of {@link ColorMapFactory}.
 * <ul>
 * <li>A value with an assigned colour gets that colour. The default assignment gives the values of
 * a supplier (the categories of a qualitative map, none otherwise) the palette colours in turn.</li>
 * <li>Any other number, or date by its time, is placed in the interval: past its end it gets the
 * overflow colour, before its start the underflow colour. When that colour is null, or the value is
 * inside, the palette is sampled at the value's fraction of the interval, cut into
 * {@link #getColorCount()} steps (fewer than 2 meaning continuous) and reversed when inverted.
 * Brightness and saturation, in -100..100 with 0 leaving the colour as it is, then scale the
 * colour's HSB brightness and saturation by 1 + value / 100.</li>
 * <li>null, NaN and any other value get the null colour.</li>
 * </ul>
 * Changes of the palette and of the interval are passed on as {@link ColorMapEvent}s.
 */
final class DefaultColorMap implements MutableColorMap {

    private Palette palette;
    private final MutableInterval interval;
    /**
     * Read at construction and on reset only; the assignments are not kept in step with it
     * otherwise.
     */
    private final Supplier<? extends Collection<?>> defaultValues;
    private final Map<Object, Color> assignedColors = new LinkedHashMap<Object, Color>();
    /**
     * 0 by default, which means continuous.
     */
    private int colorCount;
    private boolean inverted;
    private int brightness;
    private int saturation;
    private Color overflowColor;
    private Color underflowColor;
    private Color nullColor = Color.LIGHT_GRAY;

    /**
     * Copy-on-write lets listeners add or remove listeners during notification, and lets cleared
     * weak references be pruned while the list is being iterated.
     */
    private final List<ColorMapListener> listeners = new CopyOnWriteArrayList<ColorMapListener>();
    private final List<WeakReference<ColorMapListener>> weakListeners = new CopyOnWriteArrayList<WeakReference<ColorMapListener>>();
    /**
     * Kept in a field so setPalette can remove the very same listener from the old palette.
     */
    private final PaletteListener paletteListener = event -> fireColorMapChanged();

    DefaultColorMap(Palette palette, MutableInterval interval, Supplier<? extends Collection<?>> defaultValues) {
        this.palette = palette;
        this.interval = interval;
        this.defaultValues = defaultValues;
        palette.addPaletteListener(paletteListener);
        // Never removed, since the interval is fixed for the map's lifetime.
        interval.addIntervalListener(event -> fireColorMapChanged());
        assignedColors.putAll(getDefaultColors());
    }

    public Color getColor(Object value) {
        // Checked first, so a number, or null, with an assigned colour gets that colour instead.
        final Color assigned = assignedColors.get(value);
        if (assigned != null) {
            return assigned;
        }
        // A Date counts by its millisecond time; every other type becomes NaN.
        final double number = value instanceof Number ? ((Number) value).doubleValue() : value instanceof Date ? ((Date) value).getTime() : Double.NaN;
        if (Double.isNaN(number)) {
            return nullColor;
        }
        // With extent 0, a value equal to the start gives 0/0 = NaN, and any other value gives an
        // infinity, which is treated as overflow or underflow.
        double fraction = (number - interval.getStart()) / interval.getExtent();
        if (Double.isNaN(fraction)) {
            // The value sits on an empty interval.
            fraction = 0;
        } else if (fraction > 1 && overflowColor != null) {
            return overflowColor;
        } else if (fraction < 0 && underflowColor != null) {
            return underflowColor;
        }
        fraction = Math.max(0, Math.min(1, fraction));
        if (colorCount > 1) {
            // Five steps: fraction 0.5 gives step 2, sampled at 2 / 4 = 0.5, and fraction 1 gives
            // step 4, sampled at 1. So the first and last steps hit the palette's ends.
            fraction = Math.min((int) (fraction * colorCount), colorCount - 1) / (double) (colorCount - 1);
        }
        final Color color = palette.getColor(inverted ? 1 - fraction : fraction);
        return color == null ? nullColor : adjust(color);
    }

    private Color adjust(Color color) {
        // Returns the colour untouched, alpha included, when there is nothing to adjust. The HSB
        // round trip always yields an opaque colour.
        if (brightness == 0 && saturation == 0) {
            return color;
        }
        final float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        return Color.getHSBColor(hsb[0], scale(hsb[1], saturation), scale(hsb[2], brightness));
    }

    private static float scale(float component, int percent) {
        // +100 doubles the component and -100 zeroes it. Saturation 50 on 0.8 gives 1.2, which is
        // cut to 1.
        return Math.max(0, Math.min(1, component * (1 + percent / 100f)));
    }

    public Palette getPalette() {
        return palette;
    }

    public void setPalette(Palette palette) {
        // Compared by identity, so setting the same palette again fires nothing.
        if (this.palette != palette) {
            // Moves the listener, so the old palette no longer triggers events here.
            this.palette.removePaletteListener(paletteListener);
            this.palette = palette;
            palette.addPaletteListener(paletteListener);
            fireColorMapChanged();
        }
    }

    public MutableInterval getInterval() {
        return interval;
    }

    public int getColorCount() {
        return colorCount;
    }

    public void setColorCount(int colorCount) {
        if (this.colorCount != colorCount) {
            this.colorCount = colorCount;
            fireColorMapChanged();
        }
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        if (this.inverted != inverted) {
            this.inverted = inverted;
            fireColorMapChanged();
        }
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        if (this.brightness != brightness) {
            this.brightness = brightness;
            fireColorMapChanged();
        }
    }

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        if (this.saturation != saturation) {
            this.saturation = saturation;
            fireColorMapChanged();
        }
    }

    /**
     * @return the colour of values past the end of the interval; null for the palette's end colour
     */
    public Color getOverflowColor() {
        return overflowColor;
    }

    /**
     * Pairs with getOverflowColor; an equal colour fires nothing.
     */
    public void setOverColor(Color color) {
        if (!Objects.equals(overflowColor, color)) {
            overflowColor = color;
            fireColorMapChanged();
        }
    }

    /**
     * @return the colour of values before the start of the interval; null for the palette's start colour
     */
    public Color getUnderflowColor() {
        return underflowColor;
    }

    public void setUnderColor(Color color) {
        if (!Objects.equals(underflowColor, color)) {
            underflowColor = color;
            fireColorMapChanged();
        }
    }

    public Color getNullColor() {
        return nullColor;
    }

    public void setNullColor(Color color) {
        if (!Objects.equals(nullColor, color)) {
            nullColor = color;
            fireColorMapChanged();
        }
    }

    /**
     * @return a live, unmodifiable view in assignment order
     */
    public Set<Object> getAssignedValues() {
        return Collections.unmodifiableSet(assignedColors.keySet());
    }

    /**
     * Assigns a colour; a value assigned before keeps its place in the order.
     */
    public void setColor(Object value, Color color) {
        // containsKey tells a value assigned null apart from an unassigned one. A stored null
        // colour makes getColor treat the value as unassigned.
        if (!assignedColors.containsKey(value) || !Objects.equals(assignedColors.get(value), color)) {
            assignedColors.put(value, color);
            fireColorMapChanged();
        }
    }

    public void clearAssignedColor() {
        // Also drops the default category colours; resetAssignedValues restores them.
        replaceAssignedColors(Collections.emptyMap());
    }

    public void resetAssignedValues() {
        replaceAssignedColors(getDefaultColors());
    }

    private Map<Object, Color> getDefaultColors() {
        final Map<Object, Color> colors = new LinkedHashMap<Object, Color>();
        for (Object value : defaultValues.get()) {
            colors.put(value, palette.getColor(colors.size() % palette.getColorCount()));
        }
        return colors;
    }

    private void replaceAssignedColors(Map<Object, Color> colors) {
        // Entries are compared in order, so the same assignments in another order still replace
        // the map and fire an event.
        if (!List.copyOf(assignedColors.entrySet()).equals(List.copyOf(colors.entrySet()))) {
            assignedColors.clear();
            assignedColors.putAll(colors);
            fireColorMapChanged();
        }
    }

    public void addColorMapListener(ColorMapListener listener) {
        listeners.add(listener);
    }

    public void addWeakColorMapListener(ColorMapListener listener) {
        weakListeners.add(new WeakReference<ColorMapListener>(listener));
    }

    public void removeColorMapListener(ColorMapListener listener) {
        listeners.remove(listener);
        // Matched by identity, like the strong list's removal by equality would match the same
        // instance.
        weakListeners.removeIf(reference -> reference.get() == listener);
    }

    /**
     * Strong listeners are notified first, then weak ones, all on the calling thread.
     */
    private void fireColorMapChanged() {
        final ColorMapEvent event = new ColorMapEvent(this);
        for (ColorMapListener listener : listeners) {
            listener.colorMapChanged(event);
        }
        for (WeakReference<ColorMapListener> reference : weakListeners) {
            final ColorMapListener listener = reference.get();
            if (listener == null) {
                // Listeners that were collected are pruned during notification.
                weakListeners.remove(reference);
            } else {
                listener.colorMapChanged(event);
            }
        }
    }
}
