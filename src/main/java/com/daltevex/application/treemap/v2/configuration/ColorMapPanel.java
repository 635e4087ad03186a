package com.daltevex.application.treemap.v2.configuration;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jidesoft.utils.TypeUtils;
import com.daltevex.application.treemap.v2.action.ExportColorMapAction;
import com.daltevex.application.treemap.v2.action.ImportColorMapAction;
import com.daltevex.colormap.ColorMap;
import com.daltevex.colormap.ColorMapEvent;
import com.daltevex.colormap.ColorMapListener;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.FileChooserFactory;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.Format;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.OverlayLayout;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;
import nu.xom.Serializer;

public class ColorMapPanel {
    private JPanel rootPanel;
    private JRadioButton categoricalRadio;
    private JRadioButton customRadio;
    private JRadioButton predefinedRadio;
    private JPanel colorMapContainer;
    private JPanel typePanel;

    private ColorMap colorMap;
    private final CategoricalColorMapEditor categoricalEditor;
    private final CustomColorMapEditor customEditor;
    private final PredefinedColorMapEditor predefinedEditor;

    private MTreeMapModel model;

    public ColorMapPanel(final FileChooserFactory fileChooserFactory, boolean active) {
        $$$setupUI$$$();

        Action importColorMapAction = new ImportColorMapAction(rootPanel, fileChooserFactory, this, null);
        Action exportColorMapAction = new ExportColorMapAction(rootPanel, fileChooserFactory, this, null);

        categoricalEditor = new CategoricalColorMapEditor(new Action[] {importColorMapAction, exportColorMapAction}, active);
        customEditor = new CustomColorMapEditor(active);
        predefinedEditor = new PredefinedColorMapEditor(active);
        colorMapContainer.setLayout(new OverlayLayout(colorMapContainer));

        categoricalRadio.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                colorMapContainer.removeAll();
                colorMapContainer.add(categoricalEditor.getMainPanel());
                colorMapContainer.validate();
                colorMapContainer.repaint();

                updateEditors();
            }
        });
        customRadio.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                colorMapContainer.removeAll();
                colorMapContainer.add(customEditor.getMainPanel());
                colorMapContainer.validate();
                colorMapContainer.repaint();

                updateEditors();
            }
        });
        predefinedRadio.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                colorMapContainer.removeAll();
                colorMapContainer.add(predefinedEditor.getMainPanel());
                colorMapContainer.validate();
                colorMapContainer.repaint();

                updateEditors();
            }
        });
        categoricalRadio.setSelected(true);

        rootPanel.setComponentPopupMenu(new JPopupMenu());
        rootPanel.getComponentPopupMenu().add(importColorMapAction);
        rootPanel.getComponentPopupMenu().add(exportColorMapAction);
    }

    public void setModel(MTreeMapModel model) {
        if (this.model != null) {
            this.model.getSettings().getColorVariableSelection().removeSelectionListener(selectionListener);
        }
        this.model = model;

        this.model.getSettings().getColorVariableSelection().addSelectionListener(selectionListener);

        updateControls();
        updateEditors();
    }

    final SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void selectionChanged(SelectionEvent event) {
            updateControls();
            updateEditors();
        }
    };

    private void updateControls() {
        final TreeMapField field = model.getSettings().getColorVariableSelection().getSelected();

        final boolean isNumeric = TypeUtils.isNumericType(field.getType()) || TypeUtils.isTemporalType(field.getType());

        if (model.getCategoricalColorMap(field.getIndex()) == model.getSettings().getFieldSettings(field).getColorMap()) {
            categoricalRadio.setSelected(true);
        } else if (model.getCustomColorMap(field.getIndex()) == model.getSettings().getFieldSettings(field).getColorMap()) {
            customRadio.setSelected(true);
        } else if (model.getPredefinedColorMap(field.getIndex()) == model.getSettings().getFieldSettings(field).getColorMap()) {
            predefinedRadio.setSelected(true);
        } else {
            if (isNumeric) {
                predefinedRadio.setSelected(true);
            } else {
                categoricalRadio.setSelected(true);
            }
        }
        categoricalRadio.setEnabled(true);
        predefinedRadio.setEnabled(isNumeric);
        customRadio.setEnabled(isNumeric);
        typePanel.setVisible(isNumeric);
        categoricalRadio.setVisible(field.getType() == Integer.class);
    }

    final ColorMapListener colorMapListener = new ColorMapListener() {
        @Override
        public void colorMapChanged(ColorMapEvent event) {
            updateControls();
        }
    };

    private void updateEditors() {
        if (model != null) {
            final TreeMapField field = model.getSettings().getColorTreeMapField();
            if (field != null) {
                // Categorical color map
                Class<?> type = field.getType();
                categoricalEditor.setColorMap(model.getCategoricalColorMap(field.getIndex()), type);

                // Custom color map
                // Update renderer
                Format format = model.getSettings().getFieldSettings(field).getFormat();
                if (format == null) {
                    if (TypeUtils.isNumericType(type)) {
                        format = null;
                    } else if (TypeUtils.isTemporalType(type)) {
                        format = DateFormat.getDateInstance();
                    }
                }
                customEditor.setColorMap(model.getCustomColorMap(field.getIndex()), type,
                        model.getNumericMin(field), model.getNumericMax(field), format);
                predefinedEditor.setColorMap(model.getPredefinedColorMap(field.getIndex()), model.getNumericMin(field),
                        model.getNumericMax(field), format);

                if (categoricalRadio.isSelected()) {
                    // Update model
                    MutableColorMap colorMap = model.getCategoricalColorMap(field.getIndex());
                    setActiveColorMap(colorMap);
                    model.getSettings().getFieldSettings(field).setColorMap(colorMap);
                } else if (customRadio.isSelected()) {
                    // Update model
                    MutableColorMap colorMap = model.getCustomColorMap(field.getIndex());
                    setActiveColorMap(colorMap);
                    model.getSettings().getFieldSettings(field).setColorMap(colorMap);
                } else {
                    // Update model
                    MutableColorMap colorMap = model.getPredefinedColorMap(field.getIndex());
                    setActiveColorMap(colorMap);
                    model.getSettings().getFieldSettings(field).setColorMap(colorMap);
                }
            } else {
                setActiveColorMap(null);
            }
        }
    }

    private void setActiveColorMap(MutableColorMap colorMap) {
        if (this.colorMap != null) {
            this.colorMap.removeColorMapListener(colorMapListener);
        }
        this.colorMap = colorMap;
        if (this.colorMap != null) {
            this.colorMap.addColorMapListener(colorMapListener);
        }
    }

    public void saveColorMap(OutputStream outputStream) throws IOException {
        Element element = null;
        if (categoricalRadio.isSelected()) {
            element = model.saveCategoricalColorMap(colorMap);
        } else if (customRadio.isSelected()) {
            final TreeMapField field = model.getSettings().getColorVariableSelection().getSelected();
            element = model.saveCustomColorMap(field.getIndex(), colorMap);
        } else {
            element = model.savePredefinedColorMap(colorMap);
        }

        Document document = new Document(element);
        BufferedOutputStream out; // Outputs the document
        Serializer serializer; // Formats and writes the document to the stream.
        try {
            out = new BufferedOutputStream(outputStream);
            serializer = new Serializer(out, "UTF-8");
            serializer.setIndent(4);

            serializer.write(document);
            out.close();
        } finally {
            // A failed write closes the stream too, and its IOException goes to the caller.
            outputStream.close();
        }
    }


    public void loadColorMap(InputStream inputStream) {
        try {
            Element element = new Builder(false).build(new BufferedInputStream(inputStream)).getRootElement();
            final TreeMapField field = model.getSettings().getColorVariableSelection().getSelected();
            final String colorMapType = model.loadColormap(field.getIndex(), element);

            if ("predefined".equals(colorMapType)) {
                predefinedRadio.setSelected(true);
            } else if ("custom".equals(colorMapType)) {
                customRadio.setSelected(true);
            } else if ("categorical".equals(colorMapType)) {
                categoricalRadio.setSelected(true);
            }
        } catch (ParsingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public JPanel getMainPanel() {
        return rootPanel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel1.setInheritsPopupMenu(true);
        rootPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        colorMapContainer = new JPanel();
        colorMapContainer.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        colorMapContainer.setInheritsPopupMenu(true);
        panel1.add(colorMapContainer, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        typePanel = new JPanel();
        typePanel.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1));
        typePanel.setInheritsPopupMenu(true);
        panel1.add(typePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(0, -1), null, null, 0, false));
        typePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), null));
        categoricalRadio = new JRadioButton();
        categoricalRadio.setInheritsPopupMenu(true);
        categoricalRadio.setText("Categorical");
        categoricalRadio.setVisible(true);
        typePanel.add(categoricalRadio, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        customRadio = new JRadioButton();
        customRadio.setInheritsPopupMenu(true);
        customRadio.setText("Custom");
        typePanel.add(customRadio, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        typePanel.add(spacer1, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null, 0, false));
        predefinedRadio = new JRadioButton();
        predefinedRadio.setInheritsPopupMenu(true);
        predefinedRadio.setText("Predefined");
        typePanel.add(predefinedRadio, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setInheritsPopupMenu(true);
        label1.setText("Type: ");
        typePanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final ButtonGroup buttonGroup1;
        buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(categoricalRadio);
        buttonGroup1.add(customRadio);
        buttonGroup1.add(predefinedRadio);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}
