/*
 * Builds a grid of controls and binds them both ways to a MutableColorMap. The controls are:
 * palette names from PaletteFactory, an inverted box, from and to fields, a data range box, a
 * steps spinner, a ColormapView preview and a missing-value color. setColorMap moves one listener
 * from the previous map to the new one, stores the data min and max, and fills the controls. Each
 * control listener writes to the map only when isEditable holds, that is, when a map is set and
 * the updating flag is down. Map events call updateControls, which raises that flag while it
 * copies the map's values into the controls, so those copies don't flow back into the map.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.daltevex.colormap.ColorMapEvent;
import com.daltevex.colormap.ColorMapListener;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.interval.Interval;
import com.daltevex.jide.MColorComboBox;
import com.daltevex.palette.PaletteFactory;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatter;

/**
 * Editor of a predefined color map: a named palette of {@link PaletteFactory}, inverted or not,
 * continuous or cut into steps, spread over the data range (min to max) or over a range typed in,
 * and the color of missing values. Every change goes straight to the color map, and changes made
 * to the map elsewhere show in the controls.
 */
public class PredefinedColorMapEditor {
    /**
     * Supplies the texts of the labels and boxes built in setupUI; each key must exist, or
     * construction throws MissingResourceException.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("com/daltevex/application/treemap/v2/configuration/ColorMapEditor");

    private JPanel mainPanel;
    private JComboBox<String> paletteComboBox;
    private JCheckBox invertedCheckBox;
    private JFormattedTextField fromField;
    private JFormattedTextField toField;
    private JCheckBox dataRangeCheckBox;
    private JSpinner stepsSpinner;
    private ColormapView colormapView;
    private MColorComboBox nullColorComboBox;

    /**
     * Null until setColorMap; isEditable checks it before any listener writes.
     */
    private MutableColorMap colorMap;
    /**
     * Data bounds of the range; when either is null, setColorMap disables and unticks the data
     * range box.
     */
    private Double min;
    private Double max;
    // Set while the controls are filled from the color map, so that their listeners stay quiet.
    private boolean updating;

    /**
     * One instance is both added to and removed from maps, so removeColorMapListener finds the
     * same object that was added.
     */
    final ColorMapListener colorMapListener = new ColorMapListener() {
        public void colorMapChanged(ColorMapEvent event) {
            updateControls();
        }
    };

    /**
     * active only reaches the ColormapView preview.
     */
    public PredefinedColorMapEditor(boolean active) {
        setupUI(active);
        paletteComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED && isEditable()) {
                // Only SELECTED events are handled, so the palette is set once per choice. The
                // name is looked up again in the factory.
                colorMap.setPalette(PaletteFactory.getInstance().get((String) e.getItem()).getPalette());
            }
        });
        invertedCheckBox.addItemListener(e -> {
            if (isEditable()) {
                colorMap.setInverted(invertedCheckBox.isSelected());
            }
        });
        // The spinner model holds Integers, so the cast holds.
        stepsSpinner.addChangeListener(e -> {
            if (isEditable()) {
                colorMap.setColorCount((Integer) stepsSpinner.getValue());
            }
        });
        // The from and to fields are enabled or disabled even while updating, so they follow the
        // box when setColorMap ticks or unticks it. The map itself changes only on a user edit.
        dataRangeCheckBox.addItemListener(e -> {
            fromField.setEnabled(!dataRangeCheckBox.isSelected());
            toField.setEnabled(!dataRangeCheckBox.isSelected());
            if (isEditable()) {
                applyRange();
            }
        });
        // value changes on a commit (Enter or focus loss) and on setValue; updateControls'
        // setValue calls are skipped through the updating flag.
        fromField.addPropertyChangeListener("value", e -> {
            if (isEditable()) {
                applyRange();
            }
        });
        toField.addPropertyChangeListener("value", e -> {
            if (isEditable()) {
                applyRange();
            }
        });
        nullColorComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED && isEditable()) {
                colorMap.setNullColor(nullColorComboBox.getSelectedColor());
            }
        });
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Shows a color map. The data range box is ticked when the map's interval is exactly min to max;
     * values of the range are shown with the format (numbers with the default number format when
     * null).
     */
    public void setColorMap(MutableColorMap colorMap, Double min, Double max, Format format) {
        // Detached first, so changes to the old map no longer refresh these controls.
        if (this.colorMap != null) {
            this.colorMap.removeColorMapListener(colorMapListener);
        }
        this.colorMap = colorMap;
        this.min = min;
        this.max = max;
        // The new map must be non-null; a null map throws a NullPointerException here.
        colorMap.addColorMapListener(colorMapListener);

        // Raised before the data range box is set, so its listener skips applyRange;
        // updateControls lowers the flag at its end.
        updating = true;
        final Interval interval = colorMap.getInterval();
        dataRangeCheckBox.setEnabled(min != null && max != null);
        // Ticked only when the start matches min and the extent equals max - min, with no
        // tolerance. Example: with min 0 and max 10, start 0 and extent 10 tick the box, but
        // extent 9.5 does not.
        dataRangeCheckBox.setSelected(min != null && max != null && interval.getStart() == min && interval.getExtent() == max - min);
        // Each request gets a new RangeFormatter over the same format; a null format falls back to
        // the default number format.
        fromField.setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {
            public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField field) {
                return new RangeFormatter(format != null ? format : NumberFormat.getInstance());
            }
        });
        // Both fields share the factory, so from and to parse and show values the same way.
        toField.setFormatterFactory(fromField.getFormatterFactory());
        colormapView.setColorMap(colorMap, min, max, format);
        updateControls();
    }

    private boolean isEditable() {
        return !updating && colorMap != null;
    }

    /**
     * Copies every map value into the controls in one pass; the map listener calls this after each
     * map change.
     */
    private void updateControls() {
        updating = true;
        // find gives null for a palette not listed in the factory; selecting null then clears the
        // palette box.
        final PaletteFactory.Entry entry = PaletteFactory.getInstance().find(colorMap.getPalette());
        paletteComboBox.setSelectedItem(entry != null ? entry.getName() : null);
        invertedCheckBox.setSelected(colorMap.isInverted());
        stepsSpinner.setValue(colorMap.getColorCount());
        // The fields show the interval as its start and its end, while the map stores a start and
        // an extent.
        fromField.setValue(colorMap.getInterval().getStart());
        toField.setValue(colorMap.getInterval().getEnd());
        nullColorComboBox.setSelectedColor(colorMap.getNullColor());
        updating = false;
    }

    /**
     * Spreads the palette over the data range when that box is ticked, else over the range typed in.
     */
    private void applyRange() {
        // The box can only be ticked with both min and max non-null, since setColorMap unticks and
        // disables it otherwise.
        if (dataRangeCheckBox.isSelected()) {
            // Example: min 2 and max 8 give start 2 and extent 6.
            colorMap.getInterval().setValue(min, max - min);
        } else {
            // The fields hold Numbers, from RangeFormatter or from updateControls. Example: from 5
            // and to 12 give start 5 and extent 7.
            final double from = ((Number) fromField.getValue()).doubleValue();
            colorMap.getInterval().setValue(from, ((Number) toField.getValue()).doubleValue() - from);
        }
    }

    /**
     * Edits a value of the range as a Double; a variable shown as dates holds milliseconds.
     */
    private static final class RangeFormatter extends DefaultFormatter {
        private final Format format;

        RangeFormatter(Format format) {
            this.format = format;
            // Edits commit on Enter or focus loss, not on every keystroke, so the map doesn't
            // change halfway through typing.
            setCommitsOnValidEdit(false);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            // Text that doesn't parse throws ParseException, and the field keeps its last valid
            // value.
            final Object value = format.parseObject(text);
            // A date becomes its milliseconds as a double; any other result must be a Number. For
            // example, "12" parsed by a NumberFormat becomes 12.0.
            return value instanceof Date ? (double) ((Date) value).getTime() : ((Number) value).doubleValue();
        }

        @Override
        public String valueToString(Object value) {
            if (value == null) {
                return "";
            }
            // For a DateFormat, the double is cut to whole milliseconds and formatted as a Date;
            // any other format takes the value as it is.
            return format instanceof DateFormat ? format.format(new Date(((Number) value).longValue())) : format.format(value);
        }
    }

    private void setupUI(boolean active) {
        mainPanel = new JPanel();
        // Six rows: five rows of controls and a spacer that keeps them at the top. Four columns:
        // label, from, to, and the check boxes.
        mainPanel.setLayout(new GridLayoutManager(6, 4, new Insets(0, 0, 0, 0), -1, -1));
        paletteComboBox = new JComboBox<String>();
        for (PaletteFactory.Entry entry : PaletteFactory.getInstance().getEntries()) {
            paletteComboBox.addItem(entry.getName());
        }
        invertedCheckBox = new JCheckBox(bundle.getString("inverted"));
        fromField = new JFormattedTextField();
        toField = new JFormattedTextField();
        dataRangeCheckBox = new JCheckBox(bundle.getString("data.range"));
        // Starts at 0 and goes up in steps of 1, from 0 to Integer.MAX_VALUE.
        stepsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        colormapView = new ColormapView(active);
        nullColorComboBox = new MColorComboBox();

        mainPanel.add(new JLabel(bundle.getString("palette")), cell(0, 0, 1, false));
        mainPanel.add(paletteComboBox, cell(0, 1, 2, true));
        mainPanel.add(invertedCheckBox, cell(0, 3, 1, false));
        mainPanel.add(new JLabel(bundle.getString("range")), cell(1, 0, 1, false));
        mainPanel.add(fromField, cell(1, 1, 1, true));
        mainPanel.add(toField, cell(1, 2, 1, true));
        mainPanel.add(dataRangeCheckBox, cell(1, 3, 1, false));
        mainPanel.add(new JLabel(bundle.getString("steps")), cell(2, 0, 1, false));
        mainPanel.add(stepsSpinner, cell(2, 1, 1, true));
        // The preview spans all four columns.
        mainPanel.add(colormapView, cell(3, 0, 4, true));
        mainPanel.add(new JLabel(bundle.getString("missing.values.color")), cell(4, 0, 1, false));
        mainPanel.add(nullColorComboBox, cell(4, 1, 1, false));
        mainPanel.add(new Spacer(), new GridConstraints(5, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }

    /**
     * Constraints of a component in one row: growing horizontally, or at its preferred size.
     */
    static GridConstraints cell(int row, int column, int columnSpan, boolean grow) {
        // grow lets the component shrink or widen across its cells; otherwise it keeps its
        // preferred size. The height is always fixed.
        return new GridConstraints(row, column, 1, columnSpan, GridConstraints.ANCHOR_WEST, grow ? GridConstraints.FILL_HORIZONTAL : GridConstraints.FILL_NONE,
                grow ? GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW : GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false);
    }
}
