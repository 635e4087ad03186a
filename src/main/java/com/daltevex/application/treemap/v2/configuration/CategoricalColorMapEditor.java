package com.daltevex.application.treemap.v2.configuration;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.combobox.ColorExComboBox;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.ColorCellEditor;
import com.jidesoft.grid.ColorCellRenderer;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.SortableTable;
import com.daltevex.application.treemap.v2.action.CopyAction;
import com.daltevex.application.treemap.v2.action.ExportComponentAction;
import com.daltevex.application.treemap.v2.action.PrintComponentAction;
import com.daltevex.colormap.ColorMapEvent;
import com.daltevex.colormap.ColorMapListener;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.jide.MColorComboBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class CategoricalColorMapEditor {
    private static EditorContext editorContext = new EditorContext("CategoricalColorMapEditor");

    public CategoricalColorMapEditor(Action[] actions, boolean canExportPdf) {
        setupUI();
        nullColorComboBox.addItemListener(nullColorListener);
        JPopupMenu popup = new JPopupMenu();
        if (actions != null) {
            for (Action action : actions) {
                popup.add(action);
            }
            popup.add(new JSeparator());
        }
        popup.add(new CopyAction("Copy to Clipboard", colorsTable));
        try {
            popup.add(new ExportComponentAction("Export...", colorsTable, canExportPdf));
        } catch (NoClassDefFoundError e) {
            // do nothing
        }
        popup.add(new PrintComponentAction("Print...", colorsTable));
        colorsTable.setComponentPopupMenu(popup);
        resetButton.setAction(new AbstractAction("Reset") {
            public void actionPerformed(ActionEvent e) {
                colorMap.resetAssignedValues();
            }
        });
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public ResourceBundle bundle;

    private JPanel mainPanel;
    private JButton generateButton;
    private JTable colorsTable;
    private MColorComboBox nullColorComboBox;
    private JButton resetButton;

    private MutableColorMap colorMap;

    final ItemListener nullColorListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            colorMap.setNullColor(nullColorComboBox.getSelectedColor());
        }
    };

    public void setColorMap(MutableColorMap colorMap, Class valueClass) {
        this.colorMap = colorMap;
        if (colorMap != null) {
            nullColorComboBox.setSelectedColor(colorMap.getNullColor());
            colorsTable.setModel(new ColorsTableModel(colorMap, valueClass));
        }
    }


    private static class ColorsTableModel extends AbstractTableModel implements ContextSensitiveTableModel {

        private final Class valueClass;
        private MutableColorMap colorMap;

        final ColorMapListener colorMapListener = new ColorMapListener() {
            public void colorMapChanged(ColorMapEvent e) {
                fireTableStructureChanged();
            }
        };

        private ColorsTableModel(MutableColorMap colorMap, Class valueClass) {
            this.colorMap = colorMap;
            this.valueClass = valueClass;
            colorMap.addWeakColorMapListener(colorMapListener);
        }

        public int getRowCount() {
            return colorMap.getAssignedValues().size();
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return "Value";
                case 1:
                    return "Color";
                default:
                    return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return valueClass;
                case 1:
                    return Color.class;
                default:
                    return null;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == 1) {
                return true;
            }
            return false;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return colorMap.getAssignedValues().toArray()[rowIndex];
                case 1:
                    return colorMap.getColor(colorMap.getAssignedValues().toArray()[rowIndex]);
                default:
                    return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 1:
                    colorMap.setColor(colorMap.getAssignedValues().toArray()[rowIndex], (Color) aValue);
                    break;
            }
        }

        public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
            return null;
        }

        public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
            return editorContext;
        }

        public Class<?> getCellClassAt(int rowIndex, int columnIndex) {
            return getColumnClass(columnIndex);
        }

    }

    private void initTableAndRenderers() {
        colorsTable = new SortableTable();

        ColorCellRenderer renderer = new ColorCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object color, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                Component component = super.getTableCellRendererComponent(table, color, isSelected, hasFocus, row, column);
                if (component instanceof ColorExComboBox) {
                    ((ColorExComboBox) component).setEditable(false);
                    ((ColorExComboBox) component).setColorIconVisible(true);
                    ((ColorExComboBox) component).setColorValueVisible(false);
                }
                return component;
            }
        };
        renderer.setColorIconVisible(true);
        renderer.setColorValueVisible(false);
        CellRendererManager.registerRenderer(Color.class, renderer, editorContext);
        CellEditorManager.registerEditor(Color.class, new CellEditorFactory() {
            public CellEditor create() {
                return new ColorCellEditor() {
                    protected void customizeExComboBox() {
                        super.customizeExComboBox();
                        ((ColorExComboBox) getComboBox()).setEditable(false);
                        ((ColorExComboBox) getComboBox()).setColorIconVisible(true);
                        ((ColorExComboBox) getComboBox()).setColorValueVisible(false);
                    }
                };
            }
        }, editorContext);

    }


    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void setupUI() {
        initTableAndRenderers();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1));
        final Spacer spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        mainPanel.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(0, -1), null, null, 0, false));
        scrollPane1.setViewportView(colorsTable);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        generateButton = new JButton();
        generateButton.setEnabled(false);
        generateButton.setText("Generate Colors...");
        generateButton.setVisible(false);
        panel1.add(generateButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(panel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        final String labelText = ResourceBundle.getBundle("com/daltevex/application/treemap/v2/configuration/ColorMapEditor").getString("missing.values.color");
        setTextWithMnemonic(label1, labelText);
        panel2.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(0, -1), null, null, 0, false));
        final Spacer spacer3 = new Spacer();
        panel2.add(spacer3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        nullColorComboBox = new MColorComboBox();
        panel2.add(nullColorComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 1, false));
        resetButton = new JButton();
        resetButton.setText("Reset");
        panel2.add(resetButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    private void setTextWithMnemonic(JLabel label, String text) {
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(i));
        }
        label.setText(buffer.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
