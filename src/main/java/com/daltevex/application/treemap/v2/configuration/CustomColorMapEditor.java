/*
 * Edits a color map whose palette is an InterpolatedPalette, in place. setColorMap attaches a
 * listener to the map, and updateControls copies its mode, missing-value color and stops into the
 * controls. The updating flag keeps the controls' own listeners from writing those values straight
 * back. User edits from the mode box, the missing-color box, the table cells and the add and
 * remove buttons each build a new value or entry list and hand it to the palette or map. Any color
 * map event refreshes the controls through the listener. The add and remove buttons read the
 * palette directly, so a color map must be set before they are used.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.ColorCellEditor;
import com.jidesoft.grid.ColorCellRenderer;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.JideTable;
import com.jidesoft.utils.TypeUtils;
import com.daltevex.colormap.ColorMapEvent;
import com.daltevex.colormap.ColorMapListener;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.interval.Interval;
import com.daltevex.jide.MColorComboBox;
import com.daltevex.palette.InterpolatedPalette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Editor of a custom (segmented) color map: the stops of its {@link InterpolatedPalette}, each a
 * value of the map's interval with its color, how colors blend between stops, and the color of
 * missing values. Stops are shown and typed as values of the variable; they are stored as
 * fractions of the interval. Every change goes straight to the color map, and changes made to the
 * map elsewhere show in the controls.
 */
public class CustomColorMapEditor {
    /**
     * One context shared by all editors; the static block binds the color renderer and editor to
     * it, and the table hands it out only for the color column, so only that column uses them.
     */
    private static final EditorContext editorContext = new EditorContext("CustomColorMapEditor");

    static {
        CellRendererManager.registerRenderer(Color.class, new ColorCellRenderer(), editorContext);
        CellEditorManager.registerEditor(Color.class, ColorCellEditor::new, editorContext);
    }

    private final ResourceBundle bundle = ResourceBundle.getBundle("com/daltevex/application/treemap/v2/configuration/ColorMapEditor");

    private JPanel mainPanel;
    private JideTable stopsTable;
    private JComboBox<InterpolatedPalette.Mode> modeComboBox;
    private ColormapView colormapView;
    private MColorComboBox nullColorComboBox;

    /**
     * Created before setupUI runs, since setupUI installs it in the table.
     */
    private final StopsTableModel stopsTableModel = new StopsTableModel();
    private MutableColorMap colorMap;
    private Class<?> valueClass;
    private Format format;
    // Set while the controls are filled from the color map, so that their listeners stay quiet.
    private boolean updating;

    /**
     * Kept in a field so that the same instance can be removed from a map when another map is set.
     */
    final ColorMapListener colorMapListener = new ColorMapListener() {
        public void colorMapChanged(ColorMapEvent event) {
            updateControls();
        }
    };

    public CustomColorMapEditor(boolean active) {
        // The controls must exist before the listeners below are attached to them.
        setupUI(active);
        modeComboBox.addItemListener(e -> {
            // Only SELECTED events count, so the DESELECTED event of the previous item writes
            // nothing; with no map, or during a refresh, nothing is written either.
            if (e.getStateChange() == ItemEvent.SELECTED && !updating && colorMap != null) {
                getPalette().setMode((InterpolatedPalette.Mode) e.getItem());
            }
        });
        nullColorComboBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED && !updating && colorMap != null) {
                colorMap.setNullColor(nullColorComboBox.getSelectedColor());
            }
        });
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Shows a color map whose palette is an InterpolatedPalette; values of a temporal class are
     * shown as dates, all values with the format when there is one.
     */
    public void setColorMap(MutableColorMap colorMap, Class<?> valueClass, Double min, Double max, Format format) {
        // Detaches from the previous map so that its later changes no longer refresh this editor.
        if (this.colorMap != null) {
            this.colorMap.removeColorMapListener(colorMapListener);
        }
        this.colorMap = colorMap;
        this.valueClass = valueClass;
        this.format = format;
        colorMap.addColorMapListener(colorMapListener);
        colormapView.setColorMap(colorMap, min, max, format);
        updateControls();
    }

    private InterpolatedPalette getPalette() {
        return (InterpolatedPalette) colorMap.getPalette();
    }

    private void updateControls() {
        // While the flag is set, the combo boxes' item listeners ignore the selections made below,
        // which only mirror the map.
        updating = true;
        modeComboBox.setSelectedItem(getPalette().getMode());
        nullColorComboBox.setSelectedColor(colorMap.getNullColor());
        // Makes the table re-read the row count and every cell from the current palette.
        stopsTableModel.fireTableDataChanged();
        updating = false;
    }

    /**
     * Adds a stop halfway between the selected stop and the next one (the last two stops when none
     * is selected), in the color the map already has there.
     */
    private void addStop() {
        final List<InterpolatedPalette.Entry> entries = new ArrayList<InterpolatedPalette.Entry>(getPalette().getEntries());
        // With no selection, row is the second-to-last stop. Stops at 0, 0.5 and 1 with nothing
        // selected give row 1, lower 0.5, upper 1 and a new stop at 0.75. Selecting the last stop
        // gives lower 1 and, with no next stop, upper 1, so the new stop sits at 1. With no stops
        // at all, row is -2, both bounds take their defaults and the stop lands at 0.5.
        final int row = stopsTable.getSelectedRow() >= 0 ? stopsTable.getSelectedRow() : entries.size() - 2;
        final double lower = row >= 0 && row < entries.size() ? entries.get(row).getFraction() : 0;
        final double upper = row + 1 >= 0 && row + 1 < entries.size() ? entries.get(row + 1).getFraction() : 1;
        final double fraction = (lower + upper) / 2;
        final Color color = getPalette().getColor(fraction);
        // The new entry is appended to the end of the copied list; its color falls back to white
        // when the palette gives none at that fraction.
        entries.add(new InterpolatedPalette.Entry(fraction, color != null ? color : Color.WHITE));
        getPalette().setEntries(entries);
    }

    private void removeStops() {
        final List<InterpolatedPalette.Entry> entries = new ArrayList<InterpolatedPalette.Entry>(getPalette().getEntries());
        final int[] rows = stopsTable.getSelectedRows();
        // Removes from the highest selected index down, so each removal leaves the lower indices
        // still to be removed in place; selected rows {1, 3} drop 3, then 1.
        for (int i = rows.length - 1; i >= 0; i--) {
            entries.remove(rows[i]);
        }
        getPalette().setEntries(entries);
    }

    /**
     * One row per stop: its value (start + fraction * extent of the interval) and its color.
     */
    private class StopsTableModel extends AbstractTableModel implements ContextSensitiveTableModel {

        public int getRowCount() {
            // No rows until a color map is set, so the table can be built before one exists.
            return colorMap != null ? getPalette().getEntries().size() : 0;
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return bundle.getString(columnIndex == 0 ? "value" : "color");
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 1) {
                return Color.class;
            }
            // Temporal variables use the Date class in the value column, and setValueAt accepts
            // either a Date or a Number.
            return TypeUtils.isTemporalType(valueClass) ? Date.class : Double.class;
        }

        /**
         * The value column is locked when the extent is zero, because setValueAt divides by the
         * extent.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // An empty interval gives every value the same fraction.
            return columnIndex == 1 || colorMap.getInterval().getExtent() != 0;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            final InterpolatedPalette.Entry entry = getPalette().getEntries().get(rowIndex);
            if (columnIndex == 1) {
                return entry.getColor();
            }
            final Interval interval = colorMap.getInterval();
            // Example: an interval starting at 10 with extent 40 shows a stop at fraction 0.25 as
            // 10 + 0.25 * 40 = 20.
            final double value = interval.getStart() + entry.getFraction() * interval.getExtent();
            // For temporal variables the value is taken as epoch milliseconds and truncated to a
            // long.
            return TypeUtils.isTemporalType(valueClass) ? (Object) new Date((long) value) : (Object) value;
        }

        /**
         * A value outside the interval is placed at its nearest end.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            final List<InterpolatedPalette.Entry> entries = new ArrayList<InterpolatedPalette.Entry>(getPalette().getEntries());
            final InterpolatedPalette.Entry entry = entries.get(rowIndex);
            if (columnIndex == 1) {
                entries.set(rowIndex, new InterpolatedPalette.Entry(entry.getFraction(), (Color) aValue));
            } else {
                // Dates are read as epoch milliseconds and other values as numbers, the inverse of
                // getValueAt.
                final double value = aValue instanceof Date ? ((Date) aValue).getTime() : ((Number) aValue).doubleValue();
                final Interval interval = colorMap.getInterval();
                // Clamped to [0, 1]: with start 10 and extent 40, a typed 60 gives (60 - 10) / 40
                // = 1.25 and is stored as 1, while 30 gives 0.5.
                final double fraction = Math.max(0, Math.min(1, (value - interval.getStart()) / interval.getExtent()));
                entries.set(rowIndex, new InterpolatedPalette.Entry(fraction, entry.getColor()));
            }
            // Every edit replaces the whole entry list on the palette, with the other stops copied
            // over unchanged.
            getPalette().setEntries(entries);
        }

        public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
            return null;
        }

        public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
            return columnIndex == 1 ? editorContext : null;
        }

        public Class<?> getCellClassAt(int rowIndex, int columnIndex) {
            return getColumnClass(columnIndex);
        }
    }

    private void setupUI(boolean active) {
        mainPanel = new JPanel();
        // Five rows and four columns hold, from top to bottom, the table, the buttons, the
        // interpolation mode, the color map preview and the missing-value color.
        mainPanel.setLayout(new GridLayoutManager(5, 4, new Insets(0, 0, 0, 0), -1, -1));
        stopsTable = new JideTable();
        stopsTable.setModel(stopsTableModel);
        final DefaultTableCellRenderer valueRenderer = new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // The format applies to dates and numbers alike; without one the value's toString
                // is shown, and null shows as empty.
                setText(value == null ? "" : format != null ? format.format(value) : value.toString());
            }
        };
        valueRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        stopsTable.getColumnModel().getColumn(0).setCellRenderer(valueRenderer);
        final JButton addButton = new JButton(bundle.getString("add.stop"));
        addButton.addActionListener(e -> addStop());
        final JButton removeButton = new JButton(bundle.getString("remove.stop"));
        removeButton.addActionListener(e -> removeStops());
        modeComboBox = new JComboBox<InterpolatedPalette.Mode>(InterpolatedPalette.Mode.values());
        colormapView = new ColormapView(active);
        nullColorComboBox = new MColorComboBox();

        final JScrollPane scrollPane = new JScrollPane(stopsTable);
        // The table spans all four columns of the first row and may grow and shrink in both
        // directions.
        mainPanel.add(scrollPane, new GridConstraints(0, 0, 1, 4, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(0, -1), null, null, 0, false));
        mainPanel.add(addButton, PredefinedColorMapEditor.cell(1, 0, 1, false));
        mainPanel.add(removeButton, PredefinedColorMapEditor.cell(1, 1, 1, false));
        mainPanel.add(new JLabel(bundle.getString("interpolation")), PredefinedColorMapEditor.cell(2, 0, 1, false));
        mainPanel.add(modeComboBox, PredefinedColorMapEditor.cell(2, 1, 1, false));
        mainPanel.add(colormapView, PredefinedColorMapEditor.cell(3, 0, 4, true));
        mainPanel.add(new JLabel(bundle.getString("missing.values.color")), PredefinedColorMapEditor.cell(4, 0, 1, false));
        mainPanel.add(nullColorComboBox, PredefinedColorMapEditor.cell(4, 1, 1, false));
    }
}
