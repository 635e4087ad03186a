/*
 * Extends the default treemap settings with selection objects for each field role (group-by, size,
 * color, height, label, background) and for progressive mode, depth, rendering and the hide-search
 * and hide-filter flags, and ties each selection to its matching settings property. The
 * constructor resets to defaults first, then wires each selection to its property and seeds it
 * from the current value, and last builds combo box models over the depth and rendering
 * selections. save writes the state as XOM elements: a Configuration element for field roles and a
 * separate Layout element holding default field settings, depth, rendering and lighting values.
 * setProperty routes a property name and an untyped value to the typed setter, and findFont turns
 * a comma-separated font list into a Font.
 */
package com.daltevex.treemap.v2.settings;

import com.daltevex.colormap.MutableColorMap;
import com.daltevex.helper.ColorHelper;
import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.palette.PaletteFactory;
import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.selection.implementation.SimpleSelection;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.daltevex.selection.swing.SingleSelectionComboBoxModel;
import com.daltevex.treemap.DefaultTreeMapSettings;
import com.daltevex.treemap.Depth;
import com.daltevex.treemap.DepthFactory;
import com.daltevex.treemap.NoTreeMapField;
import com.daltevex.treemap.Rendering;
import com.daltevex.treemap.RenderingFactory;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapFieldSettings;
import com.daltevex.treemap.TreeMapModel;
import com.daltevex.treemap.TreeMapSettings;
import com.daltevex.treemap.TreeMapView;
import com.daltevex.treemap.v2.model.AbstractMTreeMapModel;
import com.daltevex.treemap.v2.model.SingleSelectionSettingsCoordinator;
import com.daltevex.util.font.FontHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.ComboBoxModel;

import nu.xom.Attribute;
import nu.xom.Comment;
import nu.xom.Element;

import org.apache.commons.lang.text.StrTokenizer;

/**
 * A treemap settings model.
 *
 */
public class MTreeMapSettings extends DefaultTreeMapSettings implements TreeMapSettings {

    /**
     * Used only by save, which asks it for the predefined color map at the selected color field's
     * index.
     */
    private final AbstractMTreeMapModel model;

    /**
     * Multi-selection of group-by fields, mirrored to and from the groupByField property by the
     * listener pair set up in the constructor.
     */
    protected final MutableSelection<TreeMapField> groupByVariables = new SimpleSelection<TreeMapField>();
    /**
     * Single selections start at a NoTreeMapField placeholder rather than null; save still checks
     * for null and for isValid before writing a field.
     */
    protected final MutableSingleSelection<TreeMapField> sizeVariable = new SimpleSingleSelection<TreeMapField>(new NoTreeMapField());
    protected final MutableSingleSelection<TreeMapField> colorVariable = new SimpleSingleSelection<TreeMapField>(new NoTreeMapField());
    /**
     * Multi-selection of label fields, mirrored to and from the labelsField property in the same
     * way as groupByVariables.
     */
    protected final MutableSelection<TreeMapField> labelVariable = new SimpleSelection<TreeMapField>();
    protected final MutableSingleSelection<TreeMapField> backgroundVariable = new SimpleSingleSelection<TreeMapField>(new NoTreeMapField());
    private final MutableSingleSelection<TreeMapField> heightVariable = new SimpleSingleSelection<TreeMapField>(new NoTreeMapField());
    /**
     * Progressive, depth and rendering start at their factory or enum defaults, and the two hide
     * flags start false, the same values resetToDefaults sets.
     */
    protected final MutableSingleSelection<TreeMapView.Progressive> progressive = new SimpleSingleSelection<TreeMapView.Progressive>(TreeMapView.Progressive.Disabled);
    protected final MutableSingleSelection<Depth> depth = new SimpleSingleSelection<Depth>(DepthFactory.getInstance().getDefault());
    protected final MutableSingleSelection<Rendering> rendering = new SimpleSingleSelection<Rendering>(RenderingFactory.getInstance().getDefault());
    private final MutableSingleSelection<Boolean> hideSearchResults = new SimpleSingleSelection<Boolean>(false);
    private final MutableSingleSelection<Boolean> hideFilterResults = new SimpleSingleSelection<Boolean>(false);

    /**
     * Built at the end of the constructor over the depth and rendering selections, with the
     * factories' depth and rendering lists as the choices.
     */
    private final ComboBoxModel depthModel;
    private final ComboBoxModel renderingModel;


    /**
     * Order matters: defaults are set first, so each selection is seeded from default values when
     * its wiring is finished.
     */
    public MTreeMapSettings(AbstractMTreeMapModel model) {
        super(model);

        this.model = model;

        // Every field of this class is assigned by now, so none of the null guards in
        // resetToDefaults skips a step on this call.
        resetToDefaults();

        // Settings-to-selection direction: when groupByField changes, the selection is replaced
        // with the current field array.
        addPropertyChangeListener("groupByField", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                getGroupByVariablesSelection().setSelectedElements(getGroupByTreeMapFields());
            }
        });
        // Selection-to-settings direction: any selection change writes the selected set back as an
        // array, in the set's iteration order.
        getGroupByVariablesSelection().addSelectionListener(new SelectionListener<TreeMapField>() {
            public void selectionChanged(SelectionEvent<TreeMapField> e) {
                Set<TreeMapField> selectedSet = getGroupByVariablesSelection().getSelectedSet();
                setGroupByTreeMapFields(selectedSet.toArray(new TreeMapField[selectedSet.size()]));
            }
        });
        // Seeds the selection from the settings now that both listeners exist.
        getGroupByVariablesSelection().setSelectedElements(getGroupByTreeMapFields());


        // Each coordinator gets these settings, the property name it watches and the selection,
        // with set and get routed to this class's typed setter and getter, so single-value
        // properties need no hand-written listener pair.
        new SingleSelectionSettingsCoordinator<TreeMapField>(this, "sizeField", getSizeVariableSelection()) {
            public void set(TreeMapField selected) {
                setSizeTreeMapField(selected);
            }

            public TreeMapField get() {
                return getSizeTreeMapField();
            }
        };

        new SingleSelectionSettingsCoordinator<TreeMapView.Progressive>(this, "progressive", getProgressiveSelection()) {
            public void set(TreeMapView.Progressive selected) {
                setProgressive(selected);
            }

            public TreeMapView.Progressive get() {
                return getProgressive();
            }
        };

        new SingleSelectionSettingsCoordinator<TreeMapField>(this, "colorField", getColorVariableSelection()) {
            public void set(TreeMapField selected) {
                setColorTreeMapField(selected);
            }

            public TreeMapField get() {
                return getColorTreeMapField();
            }
        };

        new SingleSelectionSettingsCoordinator<TreeMapField>(this, "heightField", getHeightVariableSelection()) {
            public void set(TreeMapField selected) {
                setHeightTreeMapField(selected);
            }

            public TreeMapField get() {
                return getHeightTreeMapField();
            }
        };

        // Labels are a multi-selection, so they use the same listener pair as group-by instead of
        // a coordinator.
        addPropertyChangeListener("labelsField", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                getLabelVariablesSelection().setSelectedElements(getLabelTreeMapFields());
            }
        });
        getLabelVariablesSelection().addSelectionListener(new SelectionListener<TreeMapField>() {
            public void selectionChanged(SelectionEvent<TreeMapField> e) {
                Set<TreeMapField> selectedSet = getLabelVariablesSelection().getSelectedSet();
                setLabelsTreeMapFields(selectedSet.toArray(new TreeMapField[selectedSet.size()]));
            }
        });
        // Seeds the label selection from the settings, as at the group-by step.
        getLabelVariablesSelection().setSelectedElements(getLabelTreeMapFields());


        new SingleSelectionSettingsCoordinator<TreeMapField>(this, "backgroundField", getBackgroundVariableSelection()) {
            public void set(TreeMapField selected) {
                setBackgroundTreeMapField(selected);
            }

            public TreeMapField get() {
                return getBackgroundTreeMapField();
            }
        };

        new SingleSelectionSettingsCoordinator<Depth>(this, "depth", getDepthSelection()) {
            public void set(Depth selected) {
                setDepth(selected);
            }

            public Depth get() {
                return getDepth();
            }
        };

        new SingleSelectionSettingsCoordinator<Rendering>(this, "rendering", getRenderingSelection()) {
            public void set(Rendering rendering) {
                setRendering(rendering);
            }

            public Rendering get() {
                return getRendering();
            }
        };

        new SingleSelectionSettingsCoordinator<Boolean>(this, "hideFilterResults", getHideFilterResultsSelection()) {
            public void set(Boolean hide) {
                setHideFilterResults(hide);
            }

            public Boolean get() {
                return isHideFilterResults();
            }
        };

        new SingleSelectionSettingsCoordinator<Boolean>(this, "hideSearchResults", getHideSearchResultsSelection()) {
            public void set(Boolean hide) {
                setHideSearchResults(hide);
            }

            public Boolean get() {
                return isHideSearchResults();
            }
        };

        // Both combo box models wrap the same selection objects the depth and rendering
        // coordinators watch.
        depthModel = new SingleSelectionComboBoxModel<Depth>(getDepthSelection(), DepthFactory.getInstance().getDepths());
        renderingModel = new SingleSelectionComboBoxModel<Rendering>(getRenderingSelection(), RenderingFactory.getInstance().getRenderings());
    }

    /**
     * Narrows the return type; the cast holds as long as field settings come from
     * createDefaultTreeMapFieldSettings or createOverridingTreeMapFieldSettings, both of which
     * build MTreeMapFieldSettings instances.
     */
    @Override
    public MTreeMapFieldSettings getFieldSettings(TreeMapField treeMapField) {
        return (MTreeMapFieldSettings)super.getFieldSettings(treeMapField);
    }

    /**
     * The cast relies on createDefaultTreeMapFieldSettings returning a
     * DefaultMTreeMapFieldSettings.
     */
    @Override
    public DefaultMTreeMapFieldSettings getDefaultFieldSettings() {
        return (DefaultMTreeMapFieldSettings)super.getDefaultFieldSettings();
    }

    @Override
    protected MTreeMapFieldSettings createDefaultTreeMapFieldSettings() {
        return new DefaultMTreeMapFieldSettings();
    }

    /**
     * Wraps the given settings in an overriding layer whose default color map is made by the
     * treemap model for this particular field.
     */
    protected TreeMapFieldSettings createOverridingTreeMapFieldSettings(final TreeMapFieldSettings fieldSettings, final TreeMapModel treeMapModel, final TreeMapField field) {
        return new OverridingMTreeMapFieldSettings(fieldSettings) {
            protected MutableColorMap createDefaultColorMap() {
                return treeMapModel.createDefaultColorMap(field);
            }
        };
    }

    public MutableSelection<TreeMapField> getGroupByVariablesSelection() {
        return groupByVariables;
    }

    public MutableSingleSelection<TreeMapField> getSizeVariableSelection() {
        return sizeVariable;
    }

    public MutableSingleSelection<TreeMapField> getColorVariableSelection() {
        return colorVariable;
    }

    public MutableSelection<TreeMapField> getLabelVariablesSelection() {
        return labelVariable;
    }

    public MutableSingleSelection<TreeMapField> getBackgroundVariableSelection() {
        return backgroundVariable;
    }

    public MutableSingleSelection<TreeMapField> getHeightVariableSelection() {
        return heightVariable;
    }

    public MutableSingleSelection<Depth> getDepthSelection() {
        return depth;
    }

    public MutableSingleSelection<Rendering> getRenderingSelection() {
        return rendering;
    }

    public MutableSingleSelection<TreeMapView.Progressive> getProgressiveSelection() {
        return progressive;
    }

    public MutableSingleSelection<Boolean> getHideFilterResultsSelection() {
        return hideFilterResults;
    }

    public MutableSingleSelection<Boolean> getHideSearchResultsSelection() {
        return hideSearchResults;
    }

    public ComboBoxModel getDepthModel() {
        return depthModel;
    }

    public ComboBoxModel getRenderingModel() {
        return renderingModel;
    }

    /**
     * These intervals are inherited; resetToDefaults sets their starts, and save writes those
     * starts as Rendering attributes.
     */
    public MutableBoundedInterval getMaximumHeightInterval() {
        return maximumHeight;
    }

    public MutableBoundedInterval getLightSourceHeightInterval() {
        return lightSourceHeight;
    }

    public MutableBoundedInterval getLightSourceAmbientInterval() {
        return lightSourceAmbient;
    }

    public MutableBoundedInterval getLightSourceXInterval() {
        return lightSourceX;
    }

    public MutableBoundedInterval getLightSourceYInterval() {
        return lightSourceY;
    }

    public MutableBoundedInterval getLightSourceZInterval() {
        return lightSourceZ;
    }

    /**
     * Appends two siblings to parent: a Configuration element and, after an XML comment, a Layout
     * element. Fields are stored by name and index, and invalid fields are left out, yet each
     * role's element is still written, so an invalid size field yields an empty Size element.
     */
    @SuppressWarnings({"unchecked"})
    public void save(Element parent) {
        Element config = new Element("Configuration");
        {
            Element groupByField = new Element("GroupBy");
            // Iterates the selection itself, so the Variable children follow its iteration order.
            for (TreeMapField var : groupByVariables) {
                if (var.isValid()) {
                    Element variable = new Element("Variable");
                    variable.addAttribute(new Attribute("name", var.getName()));
                    variable.addAttribute(new Attribute("index", Integer.toString(var.getIndex())));
                    groupByField.appendChild(variable);
                }
            }
            config.appendChild(groupByField);
        }
        {
            Element sizeField = new Element("Size");
            // Null and invalid selections both leave Size without attributes; the element is
            // appended either way, so Configuration always contains it.
            if (sizeVariable.getSelected() != null && sizeVariable.getSelected().isValid()) {
                sizeField.addAttribute(new Attribute("variableName", sizeVariable.getSelected().getName()));
                sizeField.addAttribute(new Attribute("variableIndex", Integer.toString(sizeVariable.getSelected().getIndex())));
            }
            config.appendChild(sizeField);
        }
        {
            Element colorField = new Element("Color");
            if (colorVariable.getSelected() != null && colorVariable.getSelected().isValid()) {
                colorField.addAttribute(new Attribute("variableName", colorVariable.getSelected().getName()));
                colorField.addAttribute(new Attribute("variableIndex", Integer.toString(colorVariable.getSelected().getIndex())));
            }
            config.appendChild(colorField);
        }
        {
            Element heightField = new Element("Height");
            if (heightVariable.getSelected() != null && heightVariable.getSelected().isValid()) {
                heightField.addAttribute(new Attribute("variableName", heightVariable.getSelected().getName()));
                heightField.addAttribute(new Attribute("variableIndex", Integer.toString(heightVariable.getSelected().getIndex())));
            }
            config.appendChild(heightField);
        }
        {
            // Labels are saved like group-by fields, one Variable child per valid field.
            Element labelField = new Element("Label");
            for (TreeMapField var : labelVariable) {
                if (var.isValid()) {
                    Element variable = new Element("Variable");
                    variable.addAttribute(new Attribute("name", var.getName()));
                    variable.addAttribute(new Attribute("index", Integer.toString(var.getIndex())));
                    labelField.appendChild(variable);
                }
            }
            config.appendChild(labelField);
        }
        {
            Element backgroundField = new Element("Background");
            if (backgroundVariable.getSelected() != null && backgroundVariable.getSelected().isValid()) {
                backgroundField.addAttribute(new Attribute("variableName", backgroundVariable.getSelected().getName()));
                backgroundField.addAttribute(new Attribute("variableIndex", Integer.toString(backgroundVariable.getSelected().getIndex())));
            }
            config.appendChild(backgroundField);
        }

        // For backward compatibility with TreeMap v. 1.x
        if (getColorTreeMapField().isValid()) {
            MutableColorMap colormap = model.getPredefinedColorMap(getColorTreeMapField().getIndex());
            if (colormap != null) {
                Element colorMapField = new Element("Colormap");
                colorMapField.addAttribute(new Attribute("name", PaletteFactory.getInstance().find(colormap.getPalette()).getName()));
                config.appendChild(new Comment("For backward compatibility with TreeMap v. 1.x"));
                config.appendChild(colorMapField);
            }
        }
        // Configuration is attached only after all its children, including the optional Colormap,
        // are built.
        parent.appendChild(config);

        // For backward compatibility with TreeMap v. 1.x
        parent.appendChild(new Comment("For backward compatibility with TreeMap v. 1.x"));
        // Holds the default field settings plus depth and rendering; each child is written only
        // when its value is non-null, with toString as the stored name.
        Element layout = new Element("Layout");
        {
            if (getDefaultFieldSettings().getAlgorithm() != null) {
                Element algorithm = new Element("Algorithm");
                algorithm.addAttribute(new Attribute("name", getDefaultFieldSettings().getAlgorithm().toString()));
                layout.appendChild(algorithm);
            }
        }
        {
            if (getDefaultFieldSettings().getAggregation() != null) {
                Element aggregation = new Element("Aggregation");
                aggregation.addAttribute(new Attribute("name", getDefaultFieldSettings().getAggregation().toString()));
                layout.appendChild(aggregation);
            }
        }
        {
            if (getDefaultFieldSettings().getScale() != null) {
                Element scale = new Element("Scale");
                scale.addAttribute(new Attribute("name", getDefaultFieldSettings().getScale().toString()));
                layout.appendChild(scale);
            }
        }
        {
            if (getDefaultFieldSettings().getNesting() != null) {
                Element nesting = new Element("Nesting");
                nesting.addAttribute(new Attribute("name", getDefaultFieldSettings().getNesting().toString()));
                layout.appendChild(nesting);
            }
        }
        {
            if (getDefaultFieldSettings().getOrdering() != null) {
                Element ordering = new Element("Ordering");
                ordering.addAttribute(new Attribute("name", getDefaultFieldSettings().getOrdering().toString()));
                layout.appendChild(ordering);
            }
        }
        {
            if (depth.getSelected() != null) {
                // This local element shadows the depth field, hence this.depth on the next line.
                Element depth = new Element("Depth");
                depth.addAttribute(new Attribute("name", this.depth.getSelected().toString()));
                layout.appendChild(depth);
            }
        }
        {
            if (getDefaultFieldSettings().getLabeling() != null) {
                Element labeling = new Element("Labeling");
                labeling.addAttribute(new Attribute("name", getDefaultFieldSettings().getLabeling().toString()));
                layout.appendChild(labeling);
                // Attributes added after appendChild still reach the output, since a XOM element
                // stays mutable once attached.
                labeling.addAttribute(new Attribute("labelingFont", FontHelper.encode(getDefaultFieldSettings().getLabelingFont())));
                // Colors pass through ColorHelper.getHTMLColor and fonts through
                // FontHelper.encode, so each is stored as one string attribute.
                labeling.addAttribute(new Attribute("labelingForegroundColor", ColorHelper.getHTMLColor(getDefaultFieldSettings().getLabelingForeground())));
                labeling.addAttribute(new Attribute("labelingBackgroundColor", ColorHelper.getHTMLColor(getDefaultFieldSettings().getLabelingEffectColor())));
                labeling.addAttribute(new Attribute("headerFont", FontHelper.encode(getDefaultFieldSettings().getHeaderFont())));
                labeling.addAttribute(new Attribute("headerForegroundColor", ColorHelper.getHTMLColor(getDefaultFieldSettings().getHeaderForeground())));
                labeling.addAttribute(new Attribute("headerBackgroundColor", ColorHelper.getHTMLColor(getDefaultFieldSettings().getHeaderBackground())));
            }
        }
        {
            if (rendering.getSelected() != null) {
                // This local element shadows the rendering field, hence this.rendering on the next
                // line.
                Element rendering = new Element("Rendering");
                rendering.addAttribute(new Attribute("name", this.rendering.getSelected().toString()));
                layout.appendChild(rendering);

                // Only the start of each interval is stored, through Double.toString; the defaults
                // give, for example, 0.03 for maximumHeight and -1.0 for lightSourceX.
                rendering.addAttribute(new Attribute("maximumHeight", Double.toString(maximumHeight.getStart())));
                rendering.addAttribute(new Attribute("lightSourceHeight", Double.toString(lightSourceHeight.getStart())));
                rendering.addAttribute(new Attribute("lightSourceAmbient", Double.toString(lightSourceAmbient.getStart())));
                rendering.addAttribute(new Attribute("lightSourceX", Double.toString(lightSourceX.getStart())));
                rendering.addAttribute(new Attribute("lightSourceY", Double.toString(lightSourceY.getStart())));
                rendering.addAttribute(new Attribute("lightSourceZ", Double.toString(lightSourceZ.getStart())));

                // Border color and thickness come from the default field settings, yet they are
                // written on the Rendering element and only when a rendering is selected.
                rendering.addAttribute(new Attribute("borderColor", ColorHelper.getHTMLColor(getDefaultFieldSettings().getBorderColor())));
                rendering.addAttribute(new Attribute("borderThickness", Double.toString(getDefaultFieldSettings().getBorderThickness())));
            }
        }
        parent.appendChild(layout);
    }

    /**
     * fontName may hold a CSV list such as "Arial, Helvetica". The first token that names an
     * installed or logical font is used, and the chosen style and size always override whatever
     * the decoded font had.
     */
    public static Font findFont(String fontName, int fontStyle, float fontSize, Font defaultFont) {
        // The CSV tokenizer trims whitespace around each name, so "Arial, Helvetica" yields the
        // tokens "Arial" and "Helvetica".
        final StrTokenizer fontNameTokenizer = StrTokenizer.getCSVInstance(fontName);
        while (fontNameTokenizer.hasNext()) {
            final String tokenFontName = fontNameTokenizer.nextToken();
            final Font font = Font.decode(tokenFontName);
            // Font.decode never returns null: a name that is not installed decodes to Dialog.
            if (!Font.DIALOG.equals(font.getFamily()) || Font.DIALOG.equalsIgnoreCase(font.getName())) {
                return font.deriveFont(fontStyle, fontSize);
            }
        }
        // Used when the list is empty or no token names such a font. defaultFont must not be null.
        return defaultFont.deriveFont(fontStyle, fontSize);
    }

    /**
     * Resets the superclass state, then this class's selections and the inherited intervals to
     * fixed values. The null checks let a call made before those fields are assigned skip them
     * safely; the constructor calls it again once they exist.
     */
    public void resetToDefaults() {
        super.resetToDefaults();

        // Reset through its setter rather than the progressive selection, so no null guard is
        // needed here.
        setProgressive(TreeMapView.Progressive.Disabled);
        if (depth != null) {
            depth.setSelected(DepthFactory.getInstance().getDefault());
        }
        if (rendering != null) {
            rendering.setSelected(RenderingFactory.getInstance().getDefault());
        }
        if (maximumHeight != null) {
            maximumHeight.setStart(.03);
        }
        // The one check on lightSourceHeight covers all five lighting intervals.
        if (lightSourceHeight != null) {
            lightSourceHeight.setStart(.25);
            lightSourceAmbient.setStart(.5);
            lightSourceX.setStart(-1);
            lightSourceY.setStart(-1);
            lightSourceZ.setStart(10);
        }
        if (hideSearchResults != null) {
            hideSearchResults.setSelected(false);
            hideFilterResults.setSelected(false);
        }

        // Skipped while no default field settings exist yet.
        if (getDefaultFieldSettings() != null) {
            getDefaultFieldSettings().reset();
        }
    }

    /**
     * Dispatches on the exact property name to the typed setter, casting value to that setter's
     * type. A value of the wrong type throws ClassCastException, and a null propertyName throws
     * NullPointerException. An unknown name is only reported on standard error and throws nothing.
     */
    public void setProperty(String propertyName, Object value) {
        if (propertyName.equals("sizeField")) {
            setSizeTreeMapField((TreeMapField) value);
        } else if (propertyName.equals("colorField")) {
            setColorTreeMapField((TreeMapField) value);
        } else if (propertyName.equals("labelsField")) {
            setLabelsTreeMapFields((TreeMapField[]) value);
        } else if (propertyName.equals("backgroundField")) {
            setBackgroundTreeMapField((TreeMapField) value);
        } else if (propertyName.equals("heightField")) {
            setHeightTreeMapField((TreeMapField) value);
        } else if (propertyName.equals("groupByField")) {
            setGroupByTreeMapFields((TreeMapField[]) value);
        } else if (propertyName.equals("depth")) {
            setDepth((Depth) value);
        } else if (propertyName.equals("rendering")) {
            setRendering((Rendering) value);
        } else if (propertyName.equals("tooltipBackground")) {
            setTooltipBackground((Color) value);
        } else if (propertyName.equals("probingColor")) {
            setProbingColor((Color) value);
        } else if (propertyName.equals("selectionColor")) {
            setSelectionColor((Color) value);
        } else if (propertyName.equals("hideSearchResults")) {
            setHideSearchResults((Boolean) value);
        } else if (propertyName.equals("hideFilterResults")) {
            setHideFilterResults((Boolean) value);
        } else if (propertyName.equals("dimension")) {
            setDimension((Dimension) value);
        } else if (propertyName.equals("dimensionFixed")) {
            setDimensionFixed((Boolean) value);
        } else {
            System.err.println("Unknonw property " + propertyName);
        }
    }
}
