package com.daltevex.colormap;

import com.daltevex.helper.TableHelper;
import com.daltevex.interval.MutableInterval;
import com.daltevex.interval.SimpleBoundedInterval;
import com.daltevex.palette.FixedPalette;
import com.daltevex.palette.InterpolatedPalette;
import com.daltevex.palette.PaletteFactory;

import java.awt.Color;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * Builds the three colour maps of a table column. Each map's interval starts as the column's data
 * range (0 to 0 when the column holds no number or date).
 */
public class ColorMapFactory {

    /**
     * Name of the predefined palette a continuous map starts with.
     */
    private static final String DEFAULT_PALETTE = "rainbow";

    /**
     * The single instance also holds the qualitative palette that all qualitative maps share.
     */
    private static final ColorMapFactory INSTANCE = new ColorMapFactory();

    /**
     * Light, distinct colours that the categories of a qualitative map take in turn.
     */
    private final FixedPalette qualitativePalette = new FixedPalette(new Color(0x8dd3c7), new Color(0xffffb3), new Color(0xbebada),
            new Color(0xfb8072), new Color(0x80b1d3), new Color(0xfdb462), new Color(0xb3de69), new Color(0xfccde5),
            new Color(0xbc80bd), new Color(0xccebc5), new Color(0xffed6f));

    public static ColorMapFactory getInstance() {
        return INSTANCE;
    }

    /**
     * @return a categorical map giving each distinct non-null value of the column, in order of first
     * appearance, the next colour of a qualitative palette; reset reads the column again
     */
    public MutableColorMap createQualitativeColorMap(TableModel tableModel, int columnIndex) {
        // The supplier reads the column again on each reset, so a reset picks up changed table
        // data.
        return new DefaultColorMap(qualitativePalette, createDataRange(tableModel, columnIndex), () -> getDistinctValues(tableModel, columnIndex));
    }

    /**
     * @return a map sampling a predefined palette of {@link PaletteFactory} over the data range
     */
    public MutableColorMap createContinuousColorMap(TableModel tableModel, int columnIndex) {
        // Continuous and segmented maps start with no assigned values.
        return new DefaultColorMap(PaletteFactory.getInstance().get(DEFAULT_PALETTE).getPalette(), createDataRange(tableModel, columnIndex), List::of);
    }

    /**
     * @return a map over the data range with its own {@link InterpolatedPalette}, starting as blue,
     * white and red stops
     */
    public MutableColorMap createSegmentedColorMap(TableModel tableModel, int columnIndex) {
        // Each segmented map gets a palette of its own, so editing its stops affects no other map.
        final InterpolatedPalette palette = new InterpolatedPalette(InterpolatedPalette.Mode.RGB, List.of(new InterpolatedPalette.Entry(0, Color.BLUE),
                new InterpolatedPalette.Entry(0.5, Color.WHITE), new InterpolatedPalette.Entry(1, Color.RED)));
        return new DefaultColorMap(palette, createDataRange(tableModel, columnIndex), List::of);
    }

    private static MutableInterval createDataRange(TableModel tableModel, int columnIndex) {
        final TableHelper.ColumnStatistics statistics = TableHelper.getColumnStatistics(tableModel, columnIndex);
        final double min = statistics.getMin() != null ? statistics.getMin().doubleValue() : 0;
        final double max = statistics.getMax() != null ? statistics.getMax().doubleValue() : 0;
        // A column with one distinct number, or with none, gives an interval of extent 0.
        return new SimpleBoundedInterval(min, max - min, min, max);
    }

    private static Set<Object> getDistinctValues(TableModel tableModel, int columnIndex) {
        final Set<Object> values = new LinkedHashSet<Object>();
        // A negative column index yields no categories.
        for (int row = 0; columnIndex >= 0 && row < tableModel.getRowCount(); row++) {
            final Object value = tableModel.getValueAt(row, columnIndex);
            // Nulls get no category; they take the null colour.
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }
}
