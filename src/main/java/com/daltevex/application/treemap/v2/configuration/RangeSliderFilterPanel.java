/*
 * Builds the filter control for one numeric field: a bounded range model over the field's minimum
 * and maximum backs a range slider that shows a histogram of the field's values, plus two spinners
 * for the lower and upper ends. All three are built on the same rangeModel, and every slider
 * change asks the owning InnerFiltersPanel to reapply its filters. applyFilters answers true for a
 * value that lies outside the current selection, and false for every value while the full range is
 * selected.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.jidesoft.swing.JideBoxLayout;
import com.daltevex.application.treemap.v2.presentation.implementation.HistogramView;
import com.daltevex.layoutmanager.HorizontalProportionalLayoutManager;
import com.daltevex.slider.HistogramRangeSliderRenderer;
import com.daltevex.slider.adapter.MBoundedRangeRangeSliderAdapter;
import com.daltevex.slider.adapter.MBoundedRangeSpinnerAdapter;
import com.daltevex.slider.range.JRangeSlider;
import com.daltevex.slider.range.RangeSliderEvent;
import com.daltevex.slider.range.RangeSliderListener;
import com.daltevex.slider.range.SimpleRangeSliderController;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.math.histogram.GenedataHistogram;
import com.daltevex.util.math.histogram.Histogram;
import com.daltevex.util.range.SimpleBoundedRangeModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

class RangeSliderFilterPanel extends FilterPanel {

    private final MBoundedRangeRangeSliderAdapter rangeAdapter;

    public RangeSliderFilterPanel(final InnerFiltersPanel panel, MTreeMapModel model, TreeMapField field, int valueColumn) {
        // Both bounds are unboxed in the subtraction below, so the model must return non-null
        // minimum and maximum values for this field.
        Double max = model.getNumericMax(field);
        Double min = model.getNumericMin(field);
        // Width of the field's range; a field from 2 to 10 gives 8.
        double extent = max - min;
        final double step;
        if (Math.max(Math.abs(min), Math.abs(max)) == 0)
            step = 1;
        else
            step = 1;
        final SimpleBoundedRangeModel rangeModel = new SimpleBoundedRangeModel(min, extent, min, max);

        rangeAdapter = new MBoundedRangeRangeSliderAdapter(rangeModel);
        double[] numericalValues = model.getNumericalValues(field);
        // The histogram is built from every value of the field and is what the slider's histogram
        // renderer later draws.
        rangeAdapter.setHistogram(new GenedataHistogram(numericalValues));

        MBoundedRangeSpinnerAdapter lowerSpinnerModel = new MBoundedRangeSpinnerAdapter(rangeModel, step, MBoundedRangeSpinnerAdapter.Type.StartValue);
        // A zero minimum size lets the box layout shrink the spinner below its natural width when
        // the panel is narrow.
        final JSpinner lowerSpinner = new JSpinner(lowerSpinnerModel) {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, 0);
            }
        };
        JSpinner.NumberEditor lowerEditor = new JSpinner.NumberEditor(lowerSpinner);
        // On focus loss a valid edit is committed and an invalid one reverted.
        lowerEditor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        // The display format comes from the settings of the field at valueColumn.
        Format format = model.getSettings().getFieldSettings(model.getTreeMapField(valueColumn)).getFormat();
        // Only a NumberFormat is installed, as default, display and edit formatter alike;
        // otherwise the editor keeps its own number format.
        if (format != null && format instanceof NumberFormat) {
            NumberFormatter formatter = new NumberFormatter((NumberFormat) format);
            DefaultFormatterFactory lowerFactory = new DefaultFormatterFactory(formatter, formatter, formatter);
            lowerEditor.getTextField().setFormatterFactory(lowerFactory);
        }
        lowerEditor.getTextField().setFont(lowerEditor.getTextField().getFont().deriveFont(Font.PLAIN, 10f));
        // Must run after the formatter and font are set, because it measures the text those
        // produce.
        configureEditor(lowerSpinnerModel, lowerEditor);
        lowerSpinner.setEditor(lowerEditor);

        MBoundedRangeSpinnerAdapter higherSpinnerModel = new MBoundedRangeSpinnerAdapter(rangeModel, step, MBoundedRangeSpinnerAdapter.Type.EndValue);
        final JSpinner higherSpinner = new JSpinner(higherSpinnerModel) {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, 0);
            }
        };
        JSpinner.NumberEditor higherEditor = new JSpinner.NumberEditor(higherSpinner);
        if (format != null && format instanceof NumberFormat) {
            NumberFormatter formatter = new NumberFormatter((NumberFormat) format);
            DefaultFormatterFactory higherFactory = new DefaultFormatterFactory(formatter, formatter, formatter);
            higherEditor.getTextField().setFormatterFactory(higherFactory);
        }
        higherEditor.getTextField().setFont(higherEditor.getTextField().getFont().deriveFont(Font.PLAIN, 10f));
        configureEditor(higherSpinnerModel, higherEditor);
        higherEditor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        higherSpinner.setEditor(higherEditor);

        String name = field.getName();
        JLabel title = new JLabel(name) {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, 0);
            }
        };
        title.setToolTipText(name);
        title.setHorizontalAlignment(SwingConstants.CENTER);
        JPanel titlePanel = new JPanel(new HorizontalProportionalLayoutManager());
        titlePanel.setLayout(new JideBoxLayout(titlePanel, JideBoxLayout.X_AXIS, 2));
        // The spinners keep their preferred widths while the title takes whatever width remains.
        titlePanel.add(lowerSpinner, JideBoxLayout.FLEXIBLE);
        titlePanel.add(title, JideBoxLayout.VARY);
        titlePanel.add(higherSpinner, JideBoxLayout.FLEXIBLE);

        JRangeSlider slider = new JRangeSlider(rangeAdapter, SwingConstants.HORIZONTAL);
        slider.setOpaque(true);
        // A new HistogramView is made on each call and bound to rangeModel so the drawn histogram
        // can follow the selection; without a histogram nothing is drawn.
        slider.setHistogramRenderer(new HistogramRangeSliderRenderer() {
            public Component getRangeSliderHistogramRendererComponent(JRangeSlider slider, Histogram histogram) {
                if (histogram != null) {
                    HistogramView histogramView = new HistogramView(HistogramView.Orientation.HORIZONTAL);
                    histogramView.setDoubleBuffered(false);
                    histogramView.setHistogram(histogram);
                    histogramView.setRangeModel(rangeModel);
                    return histogramView;
                }
                return null;
            }
        });

        // Created only for its effect on the slider; no reference is kept.
        new SimpleRangeSliderController(slider);
        rangeAdapter.addSliderListener(new RangeSliderListener() {
            public void sliderChanged(RangeSliderEvent event) {
                // Any move of the selection reapplies all filters of the owning panel.
                panel.applyFilters();
            }

            public void sliderScaleChanged(RangeSliderEvent event) {
            }
        });

        // The spinner row keeps a fixed height and the slider takes the rest of the vertical
        // space.
        setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS));
        add(titlePanel, JideBoxLayout.FIX);
        add(slider, JideBoxLayout.FLEXIBLE);
    }

    public void setValueRange(double min, double max) {
        // Passes this panel as the source of the change.
        rangeAdapter.setValues(this, min, max);
    }

    @Override
    public Boolean applyFilters(Object value) {
        if (value != null && value instanceof Number) {
            double v = ((Number) value).doubleValue();
            // A small tolerance above the maximum keeps values equal to it from being filtered by
            // rounding; with an extent of 10 the tolerance is 0.00001, so 10.000005 passes and
            // 10.00002 is filtered. NaN values are never filtered.
            return !rangeAdapter.isFullRange() &&
                    ((!Double.isNaN(v) && v < rangeAdapter.getCurrentMinimum()) ||
                    (!Double.isNaN(v) && v > rangeAdapter.getCurrentMaximum() + rangeAdapter.getExtent() * 1e-6));
        } else {
            // Null and non-numeric values are filtered whenever the selection is narrower than the
            // full range.
            return !rangeAdapter.isFullRange();
        }
    }

    // Sizes the spinner's text field so that its longest value fits
    private static void configureEditor(SpinnerNumberModel model, JSpinner.NumberEditor editor) {
        // Formats the minimum, maximum and current value, sizes a throwaway text field to the
        // longest of them and copies its preferred size onto the editor's field.
        try {
            // get a string representation of the current min value
            String minString = editor.getTextField().getFormatter().valueToString(model.getMinimum());
            // get a string representation of the current max value
            String maxString = editor.getTextField().getFormatter().valueToString(model.getMaximum());
            // get a string representation of the current value
            String valString = editor.getTextField().getFormatter().valueToString(model.getValue());
            // create a new formatted text field
            JFormattedTextField tf = new JFormattedTextField() {
                // Zero means not yet measured for the current font.
                private int cachedColumnWidth;
                @Override
                protected int getColumnWidth() {
                    // Cache the column width
                    if (cachedColumnWidth == 0) {
                        FontMetrics metrics = getFontMetrics(getFont());
                        // Columns are measured by the width of the digit '1', so "-1,234.5" counts
                        // as 8 digit widths plus insets.
                        cachedColumnWidth = metrics.charWidth('1');
                    }
                    return cachedColumnWidth;
                }
                @Override
                public void setFont(Font f) {
                    super.setFont(f);
                    // Clearing the cache makes the next measurement use the new font.
                    cachedColumnWidth = 0;
                }
            };
            // Same component name that Swing's own spinner editors give their text field.
            tf.setName("Spinner.formattedTextField");
            // Use same Font object
            tf.setFont(editor.getTextField().getFont());
            // Specify a width so that getPreferredSize() works later
            tf.setColumns(Math.max(minString.length(), Math.max(maxString.length(), valString.length())));
            // determine the new preferred editor size
            Dimension prefSize = tf.getPreferredSize();
            // remember the current preferred size
            Dimension minSize = editor.getTextField().getPreferredSize();
            editor.getTextField().setPreferredSize(prefSize);
            // If the editor was already wider, say 80 pixels against a new 50, the preferred width
            // becomes 50 and the old 80 becomes the maximum.
            if (minSize.width > prefSize.width)
                editor.getTextField().setMaximumSize(minSize);
        } catch (ParseException e) {
            // When a value cannot be formatted the editor keeps its existing sizes.
            e.printStackTrace();
        }
    }
}
