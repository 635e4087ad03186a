/*
 * Shows the tree map settings in two JIDE property tables on tabs. The "General" tab edits the
 * model's MTreeMapSettings bean. The "Specific" tab edits the per-field settings of whichever
 * field is picked in the combo box in its toolbar. The constructor registers renderers, editors
 * and converters with JIDE's global managers, and setModel then binds both tables to a model.
 * Property change listeners refresh a table whenever its bean changes, and changing the combo
 * selection rebuilds the specific table through updateFieldSettings.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.jidesoft.combobox.ColorExComboBox;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.EnumConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.ColorCellEditor;
import com.jidesoft.grid.ColorCellRenderer;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.EnumCellEditor;
import com.jidesoft.grid.EnumCellRenderer;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.introspector.BeanIntrospector;
import com.jidesoft.introspector.BeanProperty;
import com.jidesoft.plaf.basic.ExComboBoxRenderer;
import com.jidesoft.validation.ValidationObject;
import com.jidesoft.validation.ValidationResult;
import com.jidesoft.validation.Validator;
import com.daltevex.application.treemap.v2.action.TreeMapActionsModel;
import com.daltevex.application.treemap.v2.presentation.implementation.AttributeCellRenderer;
import com.daltevex.hierarchy.Condition;
import com.daltevex.jide.MListComboBox;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Aggregation;
import com.daltevex.treemap.Algorithm;
import com.daltevex.treemap.Depth;
import com.daltevex.treemap.DepthFactory;
import com.daltevex.treemap.EnhancedJLabel;
import com.daltevex.treemap.Labeling;
import com.daltevex.treemap.LabelingFactory;
import com.daltevex.treemap.Nesting;
import com.daltevex.treemap.NestingFactory;
import com.daltevex.treemap.NoTreeMapField;
import com.daltevex.treemap.Ordering;
import com.daltevex.treemap.OrderingFactory;
import com.daltevex.treemap.Rendering;
import com.daltevex.treemap.RenderingFactory;
import com.daltevex.treemap.Scale;
import com.daltevex.treemap.ScaleFactory;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapFieldSettings;
import com.daltevex.treemap.TreeMapView;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.treemap.v2.settings.MTreeMapFieldSettings;
import com.daltevex.treemap.v2.settings.MTreeMapSettings;
import com.daltevex.treemap.v2.settings.aggregation.MAggregationFactory;
import com.daltevex.treemap.v2.settings.algorithm.CartogramAlgorithm;
import com.daltevex.treemap.v2.settings.algorithm.MAlgorithmFactory;
import com.daltevex.treemap.v2.swing.VariablesComboBoxModel;
import com.daltevex.treemap.v2.view.MTreeMapView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.CellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.OverlayLayout;

public class SettingsPanel extends JPanel {

    /**
     * Color cells are rendered and edited with the color components registered under this context,
     * and localizeModel assigns this context to every property whose resource bundle has no
     * editorContext key, so those properties pick up the color editor.
     */
    private EditorContext generalEditorContext = new EditorContext("Settings");

    private EditorContext algorithmEditorContext = new EditorContext("Settings.Algorithm");

    /**
     * Supplies the expert-mode flag, which decides which algorithms the Algorithm editor offers
     * and whether expert properties are shown.
     */
    private TreeMapActionsModel actionsModel;

    private JTabbedPane tabbedPane = new JTabbedPane();

    private PropertyTable generalTable = new PropertyTable();

    /**
     * Rebuilt on every setModel call and stays null until the first one.
     */
    private PropertyTableModel<Property> generalTableModel;

    private PropertyTable specificTable = new PropertyTable();

    /**
     * Rebuilt each time updateFieldSettings runs, that is, on every change of the selected field.
     */
    private PropertyTableModel<Property> specificTableModel;

    /**
     * The per-field settings bean shown in the specific table, kept so its listener can be
     * detached before another field's bean replaces it.
     */
    private MTreeMapFieldSettings fieldSettings;

    /**
     * Lists the model's fields plus a NoTreeMapField entry; its selection decides which field
     * settings the specific table shows.
     */
    final MListComboBox variableComboBox = new MListComboBox();

    /**
     * Null until setModel runs; the Algorithm editor and its validator read it to tell whether the
     * data has geometry.
     */
    private MTreeMapModel model;

    /**
     * Attached only to the current model's settings bean; setModel detaches it from the previous
     * model before attaching it to the new one.
     */
    final PropertyChangeListener settingsListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            generalTableModel.refresh();
        }
    };

    /**
     * Moved from bean to bean by updateFieldSettings, so only the currently shown field settings
     * trigger refreshes.
     */
    final PropertyChangeListener fieldSettingsListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            specificTableModel.refresh();
        }
    };

    /**
     * registerEditors runs first so the editors and converters are registered before setModel
     * gives either table any properties.
     */
    public SettingsPanel(TreeMapActionsModel actionsModel) {
        this.actionsModel = actionsModel;

        registerEditors();

        PropertyPane panel0 = new PropertyPane(generalTable);
        panel0.setShowDescription(false);
        tabbedPane.add("General", panel0);

        PropertyPane panel1 = new PropertyPane(specificTable);
        // The NoTreeMapField entry, which setModel selects at the start, is shown as "Default"
        // with no icon; every other entry keeps the AttributeCellRenderer look.
        variableComboBox.setRenderer(new AttributeCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                final Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof NoTreeMapField) {
                    setText("Default");
                    setIcon(null);
                }
                return comp;
            }
        });
        variableComboBox.setStretchToFit(true);
        variableComboBox.setEditable(false);
        panel1.getToolBar().add(variableComboBox);

        panel1.setShowDescription(false);
        tabbedPane.add("Specific", panel1);

        setLayout(new OverlayLayout(this));
        add(tabbedPane);
    }

    /**
     * Registers with JIDE's static managers, so the registrations hold for every property table in
     * the application, and each new panel registers them again. Each factory's create runs when an
     * editor is needed, so the Algorithm choices reflect expert mode and the current model at that
     * moment.
     */
    private void registerEditors() {
        // Hides the color value text twice: on the renderer itself and on any ColorExComboBox the
        // parent returns, so only the swatch is shown.
        final ColorCellRenderer colorCellRenderer = new ColorCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (component instanceof ColorExComboBox) {
                    ((ColorExComboBox) component).setColorValueVisible(false);
                }
                return component;
            }
        };
        colorCellRenderer.setColorValueVisible(false);
        CellRendererManager.registerRenderer(Color.class, colorCellRenderer, generalEditorContext);
        // Registered under generalEditorContext only, so Color properties with another editor
        // context keep JIDE's default editor.
        CellEditorManager.registerEditor(Color.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new ColorCellEditor() {
                    @Override
                    protected void customizeExComboBox() {
                        // The combo is made read-only and shows the icon without the value text,
                        // matching the renderer above.
                        super.customizeExComboBox();
                        ((ColorExComboBox) getComboBox()).setEditable(false);
                        ((ColorExComboBox) getComboBox()).setColorIconVisible(true);
                        ((ColorExComboBox) getComboBox()).setColorValueVisible(false);
                    }
                };
            }
        }, generalEditorContext);
        CellEditorManager.registerEditor(Algorithm.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                // Computed once per editor, and the renderer below captures it; a model swapped in
                // later only takes effect when the next editor is created.
                final boolean hasGeometry = model != null && model.getGeometry() != null;
                // The algorithm list depends on expert mode and geometry, so the same property may
                // offer different choices between edits.
                final ListComboBoxCellEditor cellEditor = new ListComboBoxCellEditor(MAlgorithmFactory.getInstance(actionsModel.isExpertMode(), hasGeometry).getAlgorithms().toArray()) {
                    @Override
                    protected void customizeExComboBox() {
                        getComboBox().setRenderer(new ExComboBoxRenderer(new DefaultListCellRenderer() {
                            @Override
                            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                                final Component listCellRendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                                // Cartogram entries stay in the list but are drawn disabled when
                                // there is no geometry; the validator below is what actually
                                // blocks choosing one.
                                if (value instanceof CartogramAlgorithm) {
                                    listCellRendererComponent.setEnabled(hasGeometry);
                                } else {
                                    listCellRendererComponent.setEnabled(true);
                                }
                                return listCellRendererComponent;
                            }
                        }, getComboBox()));
                    }
                };
                // Reads the model again at validation time instead of using the hasGeometry flag.
                // Any non-cartogram value passes. A cartogram passes only if the current model has
                // geometry; otherwise the edit fails with a message.
                cellEditor.addValidationListener(new Validator() {
                    @Override
                    public ValidationResult validating(ValidationObject object) {
                        final Object newValue = object.getNewValue();
                        if (!(newValue instanceof CartogramAlgorithm)) {
                            return ValidationResult.OK;
                        }
                        
                        if (model != null && model.getGeometry() != null) {
                            return ValidationResult.OK;
                        } else {
                            return new ValidationResult(1, false, "No geographical information found in data");
                        }
                        
                    }
                });
                return cellEditor;
            }
        });
        // This and the following editors are registered without a context, so they become the
        // default editors for their classes. Each offers the full list from its factory or enum.
        CellEditorManager.registerEditor(Ordering.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new ListComboBoxCellEditor(OrderingFactory.getInstance().getOrderings().toArray());
            }
        });
        CellEditorManager.registerEditor(Aggregation.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new ListComboBoxCellEditor(MAggregationFactory.getInstance().getAggregations().toArray());
            }
        });
        CellEditorManager.registerEditor(Scale.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new ListComboBoxCellEditor(ScaleFactory.getInstance().getScales().toArray());
            }
        });
        CellEditorManager.registerEditor(Nesting.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new ListComboBoxCellEditor(NestingFactory.getInstance().getNestings().toArray());
            }
        });
        CellEditorManager.registerEditor(Labeling.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new ListComboBoxCellEditor(LabelingFactory.getInstance().getLabelings().toArray());
            }
        });
        CellEditorManager.registerEditor(Depth.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new ListComboBoxCellEditor(DepthFactory.getInstance().getDepths().toArray());
            }
        });
        CellEditorManager.registerEditor(Rendering.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new ListComboBoxCellEditor(RenderingFactory.getInstance().getRenderings().toArray());
            }
        });
        CellEditorManager.registerEditor(EnhancedJLabel.Rendering.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new ListComboBoxCellEditor(EnhancedJLabel.Rendering.values());
            }
        });
        CellEditorManager.registerEditor(TreeMapView.Progressive.class, new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new ListComboBoxCellEditor(TreeMapView.Progressive.values());
            }
        });
        // Maps SwingConstants LEFT, CENTER and RIGHT to readable names. The converter, renderer
        // and editor are registered for Integer under contexts named after the converter. Only
        // properties whose resource keys name that context use them, and other Integer properties
        // keep default handling.
        final EnumConverter horizontal = new EnumConverter("Horizontal", Integer.class, new Object[]{javax.swing.SwingConstants.LEFT, javax.swing.SwingConstants.CENTER, javax.swing.SwingConstants.RIGHT}, new String[]{"Left", "Center", "Right"}, 1);
        ObjectConverterManager.registerConverter(horizontal.getType(), horizontal, horizontal.getContext());
        final EnumCellRenderer horizontalCellRenderer = new EnumCellRenderer(horizontal);
        CellRendererManager.registerRenderer(horizontal.getType(), horizontalCellRenderer, horizontalCellRenderer.getContext());
        CellEditorManager.registerEditor(horizontal.getType(), new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new EnumCellEditor(horizontal);
            }
        }, new EditorContext(horizontal.getName()));

        // The same setup for vertical alignment, using TOP, CENTER and BOTTOM under the
        // converter's own name.
        final EnumConverter vertical = new EnumConverter("Vertical", Integer.class, new Object[]{javax.swing.SwingConstants.TOP, javax.swing.SwingConstants.CENTER, javax.swing.SwingConstants.BOTTOM}, new String[]{"Top", "Center", "Bottom"}, 1);
        ObjectConverterManager.registerConverter(vertical.getType(), vertical, vertical.getContext());
        final EnumCellRenderer verticalCellRenderer = new EnumCellRenderer(vertical);
        CellRendererManager.registerRenderer(vertical.getType(), verticalCellRenderer, verticalCellRenderer.getContext());
        CellEditorManager.registerEditor(vertical.getType(), new CellEditorFactory() {
            @Override
            public CellEditor create() {
                return new EnumCellEditor(vertical);
            }
        }, new EditorContext(vertical.getName()));


        // Registered without a context, so it is the converter for every Dimension property.
        ObjectConverterManager.registerConverter(Dimension.class, new ImprovedDimensionConverter());
    }

    /**
     * Detaching first keeps the old settings bean from refreshing a table that no longer shows it.
     * The model field is set before introspection so that editors created from now on see the new
     * model's geometry.
     */
    public void setModel(final MTreeMapModel treeMapModel, final MTreeMapView view) {
        if (model != null) {
            model.getSettings().removePropertyChangeListener(settingsListener);
        }

        model = treeMapModel;

        try {
            // Properties are introspected from the MTreeMapSettings class and bound to this
            // model's settings instance, then localized before the table sees them.
            BeanIntrospector introspector = new BeanIntrospector(MTreeMapSettings.class);
            generalTableModel = introspector.createPropertyTableModel(treeMapModel.getSettings());
            localizeGeneralModel(generalTableModel);

            treeMapModel.getSettings().addPropertyChangeListener(settingsListener);

            generalTable.setModel(generalTableModel);
            generalTable.expandFirstLevel();

            // Each call builds a fresh selection that starts at NoTreeMapField. The combo model's
            // condition accepts every field, so all fields are listed.
            final MutableSingleSelection variableSelection = new SimpleSingleSelection(new NoTreeMapField());
            final VariablesComboBoxModel variablesModel = new VariablesComboBoxModel(treeMapModel, variableSelection, true, new Condition<TreeMapField>() {
                @Override
                public boolean accept(TreeMapField field) {
                    return true;
                }
            });
            variableComboBox.setModel(variablesModel);

            // Later selections rebuild the specific table through updateFieldSettings.
            variableSelection.addSingleSelectionListener(new SingleSelectionListener<TreeMapField>() {
                @Override
                public void selectionChanged(SingleSelectionEvent<TreeMapField> event) {
                    updateFieldSettings(event.getCurrentSelection());
                }
            });
            // The listener fires only on changes, so the initial NoTreeMapField selection has to
            // be applied by hand here.
            updateFieldSettings((TreeMapField) variableSelection.getSelected());
        } catch (IntrospectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires setModel to have run, because model is dereferenced here. Fetches the settings for
     * the given field from the model's settings, wraps them in a new table model and moves
     * fieldSettingsListener onto them.
     */
    private void updateFieldSettings(TreeMapField field) {
        if (fieldSettings != null) {
            fieldSettings.removePropertyChangeListener(fieldSettingsListener);
        }

        try {
            BeanIntrospector introspector = new BeanIntrospector(TreeMapFieldSettings.class);
            fieldSettings = model.getSettings().getFieldSettings(field);

            specificTableModel = introspector.createPropertyTableModel(fieldSettings);
            localizeFieldModel(specificTableModel);

            fieldSettings.addPropertyChangeListener(fieldSettingsListener);

            final Map expansionState;
            // Expansion state is copied from the table's current model only when that model has
            // rows. For example, if the user opened a category and then picked another field, that
            // category stays open. When there are no rows, as on the first call, the new model
            // expands its first level instead.
            if (specificTable.getModel().getRowCount() > 0) {
                expansionState = ((PropertyTableModel) specificTable.getModel()).getExpansionState();
            } else {
                expansionState = null;
            }

            if (expansionState != null) {
                specificTableModel.setExpansionState(expansionState);
            } else {
                specificTableModel.expandFirstLevel();
            }

            // The new model is installed last, after localization and expansion are set, so the
            // table never shows a half-prepared model.
            specificTable.setModel(specificTableModel);
        } catch (IntrospectionException e) {
            e.printStackTrace();
        }
    }

    private void localizeGeneralModel(PropertyTableModel<Property> model) {
        // Loads the same bundle as localizeFieldModel; ResourceBundle.getBundle throws
        // MissingResourceException if the bundle cannot be found.
        final ResourceBundle resourceBundle = ResourceBundle.getBundle("com/daltevex/application/treemap/v2/configuration/resources");
        localizeModel(model, resourceBundle);
    }

    private void localizeFieldModel(PropertyTableModel<Property> model) {
        final ResourceBundle resourceBundle = ResourceBundle.getBundle("com/daltevex/application/treemap/v2/configuration/resources");
        localizeModel(model, resourceBundle);
    }

    /**
     * Applies the resource bundle entries to every property, hides properties that cannot be read,
     * and links dimension to dimensionFixed. Ends by applying expert mode and refreshing the
     * model.
     */
    private void localizeModel(PropertyTableModel<Property> model, ResourceBundle resourceBundle) {
        // When dimensionFixed exists, dimension is editable only while dimensionFixed is true. The
        // listener keeps this in step with later edits, and the lines after it apply the starting
        // state. The code expects a dimension property whenever dimensionFixed exists.
        final BeanProperty preferredProperty = (BeanProperty) model.getProperty("dimensionFixed");
        if (preferredProperty != null) {
            preferredProperty.addPropertyChangeListener("value", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    final boolean selected = Boolean.TRUE.equals(preferredProperty.getValue());
                    final BeanProperty property = (BeanProperty) model.getProperty("dimension");
                    property.setEditable(selected);
                }
            });

            final boolean selected = Boolean.TRUE.equals(preferredProperty.getValue());
            final BeanProperty property = (BeanProperty) model.getProperty("dimension");
            property.setEditable(selected);
        }

        final List<Property> properties = model.getProperties(true);
        for (Property property : properties) {
            if (property instanceof BeanProperty) {
                final BeanProperty beanProperty = (BeanProperty) property;
                final Method readMethod = beanProperty.getReadMethod();
                // Properties with no getter are hidden, as are properties whose getter carries
                // @Deprecated.
                if (readMethod == null) {
                    beanProperty.setHidden(true);
                } else if (readMethod.getAnnotation(Deprecated.class) != null) {
                    // don't show deprecated methods
                    beanProperty.setHidden(true);
                }

                // Keys take the form name plus suffix. For a property named dimension, the lookups
                // are dimension.autoIntrospect, dimension.displayName, dimension.category,
                // dimension.converterContext and dimension.editorContext.
                if (hasResourceKey(resourceBundle, property.getName() + ".autoIntrospect")) {
                    beanProperty.setAutoIntrospect(Boolean.parseBoolean(resourceBundle.getString(property.getName() + ".autoIntrospect")));
                }
            }

            if (hasResourceKey(resourceBundle, property.getName() + ".displayName")) {
                property.setDisplayName(resourceBundle.getString(property.getName() + ".displayName"));
            } else {
                // Properties without a display name are marked expert, so setShowExpert below
                // hides them unless expert mode is on.
                property.setExpert(true);
            }

            if (hasResourceKey(resourceBundle, property.getName() + ".category")) {
                property.setCategory(resourceBundle.getString(property.getName() + ".category"));
            }

            if (hasResourceKey(resourceBundle, property.getName() + ".converterContext")) {
                property.setConverterContext(new ConverterContext(resourceBundle.getString(property.getName() + ".converterContext")));
            }

            if (hasResourceKey(resourceBundle, property.getName() + ".editorContext")) {
                property.setEditorContext(new EditorContext(resourceBundle.getString(property.getName() + ".editorContext")));
            } else {
                // Properties without their own editorContext key get generalEditorContext, which
                // gives Color properties the color editor registered for it.
                property.setEditorContext(generalEditorContext);
            }
        }

        // Expert mode is read once per table model build.
        model.setShowExpert(actionsModel.isExpertMode());
        model.refresh();
    }

    /**
     * Returns true only when getString returns a non-null value without throwing. A missing key or
     * a null key gives false, and an empty string counts as present.
     */
    private boolean hasResourceKey(ResourceBundle bundle, String resourceKey) {
        try {
            final String string = bundle.getString(resourceKey);
            if (string == null) {
                return false;
            }
        } catch (NullPointerException e) {
            return false;
        } catch (MissingResourceException e) {
            return false;
        }
        return true;
    }
}
