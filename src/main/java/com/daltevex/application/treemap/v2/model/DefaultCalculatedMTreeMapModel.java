/*
 * Wraps a tabular data source in a calculated table model that can gain expression columns, and
 * restores or writes the treemap's configuration as an XML element tree using XOM. load walks the
 * root's child sections in document order and pushes parsed values into the shared settings
 * object, per-column field settings, per-column color maps and the tree plot model. save writes
 * Options, Settings, Variables and TreePlot in the same attribute forms load reads, and lets the
 * settings object write the rest. Column references in a document are resolved against the current
 * calculated table model, so that model must be in place before load runs; this is why reload
 * rebuilds it first. One private routine handles per-field attributes for both the Default entry
 * (index -1) and each column.
 */
package com.daltevex.application.treemap.v2.model;

import com.jidesoft.grid.CalculatedColumn;
import com.jidesoft.grid.ExpressionCalculatedColumn;
import com.jidesoft.utils.TypeUtils;
import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.application.SimpleVersionModel;
import com.daltevex.colormap.ColorMap;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.table.TableHelper;
import com.daltevex.data.table.TableStatistics;
import com.daltevex.interval.MutableInterval;
import com.daltevex.palette.FixedPalette;
import com.daltevex.palette.PaletteFactory;
import com.daltevex.treemap.Aggregation;
import com.daltevex.treemap.ColorHelper;
import com.daltevex.treemap.DefaultTreeMapFieldSettings;
import com.daltevex.treemap.DepthFactory;
import com.daltevex.treemap.EnhancedJLabel;
import com.daltevex.treemap.LabelingFactory;
import com.daltevex.treemap.NestingFactory;
import com.daltevex.treemap.OrderingFactory;
import com.daltevex.treemap.RenderingFactory;
import com.daltevex.treemap.ScaleFactory;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapFieldSettings;
import com.daltevex.treemap.TreeMapSettings;
import com.daltevex.treemap.TreeMapView;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.DefaultMTreeMapModel;
import com.daltevex.treemap.v2.settings.aggregation.MAggregationFactory;
import com.daltevex.treemap.v2.settings.algorithm.MAlgorithmFactory;
import com.daltevex.util.font.FontHelper;
import com.daltevex.util.logging.Logging;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;

/**
 * Keeps two views of the data: the raw table and, in the superclass, a DefaultCalculatedTableModel
 * wrapped around it. Column indexes in loaded and saved documents refer to the wrapper.
 */
public class DefaultCalculatedMTreeMapModel extends DefaultMTreeMapModel implements CalculatedMTreeMapModel<AbstractMTreeMapNode> {

    /**
     * The raw table as passed in or as last loaded by reload; the superclass receives the
     * calculated wrapper built around it.
     */
    private TableModel originalTableModel;
    /**
     * Boxed so that null can mean "not set yet"; the constructor turns null into TRUE before
     * anything unboxes it.
     */
    private Boolean logoVisible;

    public DefaultCalculatedMTreeMapModel(final DataSource dataSource, final TableModel tableModel, final Element document) {
        // Java requires the super call first, so the wrapper is built inline here and the raw
        // table can only be stored afterwards.
        super(dataSource, new DefaultCalculatedTableModel(tableModel), document);

        originalTableModel = tableModel;

        // The field has no initializer, so a value stored while the superclass constructor ran,
        // for example through an overridden method, is still here; TRUE is supplied only when
        // nothing set it.
        if (logoVisible == null) {
            logoVisible = Boolean.TRUE;
        }
    }


    @Override
    public void load(Element source) {
        // Cleared only when a Configuration section holds a GroupBy element, which sets the
        // grouping itself. Otherwise a group-by update is scheduled after parsing, even when
        // parsing stopped on an exception.
        boolean scheduleUpdateGroupBy = true;

        // Any exception thrown below ends parsing, such as a NumberFormatException from a numeric
        // attribute or an IllegalArgumentException from an enum valueOf. Settings already applied
        // stay in place, later sections are skipped, and the error goes to Logging.
        try {
            // A root with any other local name is ignored entirely, and every setting stays
            // unchanged.
            if (source.getLocalName().equals("TreeMap")) {
                // determine version
                Attribute version = source.getAttribute("version");
                SimpleVersionModel simpleVersion;
                if (version != null) {
                    simpleVersion = new SimpleVersionModel(version.getValue());
                } else {
                    simpleVersion = new SimpleVersionModel(1, 0, 0, 0);
                }

                // Sections are handled in document order and each may appear more than once. When
                // two sections set the same value, such as depth in Settings and Depth in Layout,
                // the later one wins.
                Elements s0 = source.getChildElements();
                for (int i = 0; i < s0.size(); i++) {
                    Element section = s0.get(i);

                    if (section.getLocalName().equals("Options")) {
                        Elements s = section.getChildElements();
                        for (int j = 0; j < s.size(); j++) {
                            Element element = s.get(j);
                            if (element.getLocalName().equals("Logo")) {
                                Attribute visible = element.getAttribute("visible");
                                if (visible != null) {
                                    // Boolean.valueOf maps any text other than a case-insensitive
                                    // "true" to false; a Logo element without a visible attribute
                                    // leaves the flag unchanged.
                                    setLogoVisible(Boolean.valueOf(visible.getValue()));
                                }
                            }
                        }
                    }

                    // Each attribute is optional, and an absent one leaves the current setting
                    // unchanged; these are the keys saveSettings writes.
                    if (section.getLocalName().equals("Settings")) {
                        String depth = section.getAttributeValue("depth");
                        if (depth != null) {
                            getSettings().setDepth(DepthFactory.getInstance().get(depth));
                        }
                        String rendering = section.getAttributeValue("rendering");
                        if (rendering != null) {
                            getSettings().setRendering(RenderingFactory.getInstance().get(rendering));
                        }
                        String tooltipBackground = section.getAttributeValue("tooltipBackground");
                        if (tooltipBackground != null) {
                            getSettings().setTooltipBackground(ColorHelper.parseHTMLColor(tooltipBackground));
                        }
                        String probingColor = section.getAttributeValue("probingColor");
                        if (probingColor != null) {
                            getSettings().setProbingColor(ColorHelper.parseHTMLColor(probingColor));
                        }
                        String selectionColor = section.getAttributeValue("selectionColor");
                        if (selectionColor != null) {
                            getSettings().setSelectionColor(ColorHelper.parseHTMLColor(selectionColor));
                        }
                        String hideSearchResults = section.getAttributeValue("hideSearchResults");
                        if (hideSearchResults != null) {
                            getSettings().setHideSearchResults(Boolean.parseBoolean(hideSearchResults));
                        }
                        String hideFilterResults = section.getAttributeValue("hideFilterResults");
                        if (hideFilterResults != null) {
                            getSettings().setHideFilterResults(Boolean.parseBoolean(hideFilterResults));
                        }
                        String dimensionFixed = section.getAttributeValue("dimensionFixed");
                        if (dimensionFixed != null) {
                            getSettings().setDimensionFixed(Boolean.parseBoolean(dimensionFixed));
                        }
                        String dimension = section.getAttributeValue("dimension");
                        // The dimension is applied only when dimensionFixed is true at this point,
                        // whether it was just read or was already set. saveSettings writes "w; h",
                        // so "640; 480" splits on ';' into "640" and " 480", and trimming gives
                        // Dimension(640, 480).
                        if (dimension != null && getSettings().isDimensionFixed()) {
                            StringTokenizer st = new StringTokenizer(dimension, ";");
                            int w = Integer.parseInt(st.nextToken().trim());
                            int h = Integer.parseInt(st.nextToken().trim());
                            getSettings().setDimension(new Dimension(w, h));
                        }
                        String progressive = section.getAttributeValue("progressive");
                        if (progressive != null) {
                            // valueOf needs the exact constant name of TreeMapView.Progressive;
                            // any other text throws and ends the load.
                            getSettings().setProgressive(TreeMapView.Progressive.valueOf(progressive));
                        }
                    }

                    if (section.getLocalName().equals("Variables")) {
                        Elements s = section.getChildElements();
                        for (int j = 0; j < s.size(); j++) {
                            Element element = s.get(j);
                            // The Default element feeds the default field settings. Index -1 tells
                            // loadFieldSettings there is no column, so per-column color maps are
                            // not touched.
                            if (element.getLocalName().equals("Default")) {
                                // Default
                                loadFieldSettings(-1, element, getSettings().getDefaultFieldSettings());
                            } else if (element.getLocalName().equals("Variable")) {
                                String stringIndex = element.getAttributeValue("index");
                                String name = element.getAttributeValue("name");

                                int index;
                                // An index attribute takes precedence over the name; without it,
                                // the name is looked up in the current calculated table model.
                                if (stringIndex != null) {
                                    index = Integer.parseInt(stringIndex);
                                } else {
                                    index = TableHelper.findColumn(_tableModel, name);
                                }

                                //TODO check name if the same and give warnings!!!

                                if (index < 0) {
                                    System.err.println("Could not find " + name);
                                } else {
                                    // Expression
                                    String expression = element.getAttributeValue("expression");
                                    // An expression column is added only when the field found for
                                    // this index and name is not valid. The new column is built
                                    // over getTableModel() and appended to the calculated model.
                                    if (expression != null) {
                                        TreeMapField var = locateVariable(index, name);
                                        if (!var.isValid()) {
                                            getCalculatedTableModel().addColumn(new MExpressionCalculatedColumn(getTableModel(), name, expression));
                                        }
                                    }

                                    // Format
                                    String pattern = element.getAttributeValue("pattern");
                                    if (pattern != null) {
                                        // Format patterns are kept per column through
                                        // setFormatPattern, not in the field settings, and save
                                        // writes them back as the pattern attribute.
                                        setFormatPattern(index, pattern);
                                    }

                                    // Aggregation
                                    String aggregation = element.getAttributeValue("aggregation");
                                    // Aggregation and showLabel are read again by
                                    // loadFieldSettings at the end of this branch, so the values
                                    // it sets are the ones that remain.
                                    if (aggregation != null) {
                                        Aggregation one = MAggregationFactory.getInstance().find(aggregation);
                                        getSettings().getFieldSettings(getTreeMapField(index)).setAggregation(one);
                                    }

                                    // show popup
                                    String popup = element.getAttributeValue("showPopup");
                                    if (popup != null) {
                                        getSettings().setShowPopup(getTreeMapField(index), Boolean.parseBoolean(popup));
                                    }

                                    // show label
                                    String tooltipLabel = element.getAttributeValue("showLabel");
                                    if (tooltipLabel != null) {
                                        getSettings().getFieldSettings(getTreeMapField(index)).setShowTooltipLabel(Boolean.parseBoolean(tooltipLabel));
                                    }

                                    String sColorMin = element.getAttributeValue("colorMin");
                                    String sColorMax = element.getAttributeValue("colorMax");

                                    // Both bounds are needed. The document stores start and end,
                                    // but the interval takes a start and an extent: colorMin 2.0
                                    // and colorMax 8.0 give setValue(2.0, 6.0). An extent of zero
                                    // or less, for example equal bounds, leaves the interval as it
                                    // was.
                                    if (sColorMin != null && sColorMax != null) {
                                        double min = Double.parseDouble(sColorMin);
                                        double max = Double.parseDouble(sColorMax);
                                        double extent = max - min;

                                        if (extent > 0) {
                                            MutableColorMap colorMap = getPredefinedColorMap(index);
                                            if (colorMap != null) {
                                                MutableInterval interval = colorMap.getInterval();
                                                if (interval != null) {
                                                    interval.setValue(min, extent);
                                                }
                                            }
                                        }

                                    }

                                    // Runs last for this variable, so its values win for
                                    // attributes it shares with the steps above. Color map child
                                    // elements are handled there too.
                                    loadFieldSettings(index, element, getSettings().getFieldSettings(getTreeMapField(index)));
                                }
                            }
                        }
                    }

                    if (section.getLocalName().equals("Configuration")) {
                        Elements s = section.getChildElements();
                        for (int j = 0; j < s.size(); j++) {
                            Element element = s.get(j);
                            // Fields that are not valid are dropped without a message, and the
                            // selection keeps the document order of the Variable children. A
                            // GroupBy naming only missing columns gives an empty selection and
                            // still cancels the scheduled group-by update.
                            if (element.getLocalName().equals("GroupBy")) {
                                Elements es = element.getChildElements();

                                List<TreeMapField> selection = new ArrayList<TreeMapField>();
                                for (int k = 0; k < es.size(); k++) {
                                    Element n = es.get(k);
                                    if (n.getLocalName().equals("Variable")) {
                                        String nindex = n.getAttributeValue("index");
                                        String nname = n.getAttributeValue("name");
                                        TreeMapField field = locateVariable(convertIndex(nindex), nname);
                                        if (field.isValid()) {
                                            selection.add(field);
                                        }
                                    }
                                }

                                getSettings().getGroupByVariablesSelection().setSelectedElements(selection);
                                scheduleUpdateGroupBy = false;
                            } else if (element.getLocalName().equals("Size")) {
                                String index = element.getAttributeValue("variableIndex");
                                String name = element.getAttributeValue("variableName");
                                // Unlike GroupBy and Label, single selections such as Size,
                                // Height, Color and Background are set to whatever field is
                                // located, without an isValid check.
                                getSettings().getSizeVariableSelection().setSelected(locateVariable(convertIndex(index), name));
                            } else if (element.getLocalName().equals("Height")) {
                                String index = element.getAttributeValue("variableIndex");
                                String name = element.getAttributeValue("variableName");
                                getSettings().getHeightVariableSelection().setSelected(locateVariable(convertIndex(index), name));
                            } else if (element.getLocalName().equals("Color")) {
                                String index = element.getAttributeValue("variableIndex");
                                String name = element.getAttributeValue("variableName");
                                getSettings().getColorVariableSelection().setSelected(locateVariable(convertIndex(index), name));
                            } else if (element.getLocalName().equals("Label")) {
                                // LabelBy
                                Elements es = element.getChildElements();

                                List<TreeMapField> selection = new ArrayList<TreeMapField>();
                                for (int k = 0; k < es.size(); k++) {
                                    Element n = es.get(k);
                                    if (n.getLocalName().equals("Variable")) {
                                        String nindex = n.getAttributeValue("index");
                                        String nname = n.getAttributeValue("name");
                                        TreeMapField field = locateVariable(convertIndex(nindex), nname);
                                        if (field.isValid()) {
                                            selection.add(field);
                                        }
                                    }
                                }

                                // Applies the same filtering as GroupBy, but Label does not affect
                                // the scheduled group-by update.
                                getSettings().getLabelVariablesSelection().setSelectedElements(selection);

                            } else if (element.getLocalName().equals("Background")) {
                                String index = element.getAttributeValue("variableIndex");
                                String name = element.getAttributeValue("variableName");
                                getSettings().getBackgroundVariableSelection().setSelected(locateVariable(convertIndex(index), name));
                            } else if (element.getLocalName().equals("Colormap")) {
                                String name = element.getAttributeValue("name");
                                // The palette goes to the predefined color map of the color field
                                // selected at this moment. A Color element must therefore come
                                // earlier in the document for the palette to reach the intended
                                // column; an unknown palette name only prints a message.
                                PaletteFactory.Entry entry = PaletteFactory.getInstance().get(name);
                                if (entry != null) {
                                    FixedPalette palette = entry.getPalette();
                                    if (palette != null && getSettings().getColorTreeMapField().isValid()) {
                                        MutableColorMap colorMap = getPredefinedColorMap(getSettings().getColorTreeMapField().getIndex());
                                        if (colorMap != null) {
                                            colorMap.setPalette(palette);
                                        }
                                    }
                                } else {
                                    System.err.println("Could not find palette " + name);
                                }
                            }
                        }
                    }

                    // Most Layout values go to the default field settings rather than to a column.
                    // Depth and Rendering set the global settings, which the Settings section can
                    // also set.
                    if (section.getLocalName().equals("Layout")) {
                        Elements s = section.getChildElements();
                        for (int j = 0; j < s.size(); j++) {
                            Element element = s.get(j);
                            if (element.getLocalName().equals("Algorithm")) {
                                String name = element.getAttributeValue("name");
                                getSettings().getDefaultFieldSettings().setAlgorithm(MAlgorithmFactory.getInstance(true, true).get(name));
                            } else if (element.getLocalName().equals("Aggregation")) {
                                String name = element.getAttributeValue("name");
                                getSettings().getDefaultFieldSettings().setAggregation(MAggregationFactory.getInstance().get(name));
                            } else if (element.getLocalName().equals("Scale")) {
                                String name = element.getAttributeValue("name");
                                getSettings().getDefaultFieldSettings().setScale(ScaleFactory.getInstance().get(name));
                            } else if (element.getLocalName().equals("Nesting")) {
                                String name = element.getAttributeValue("name");
                                getSettings().getDefaultFieldSettings().setNesting(NestingFactory.getInstance().get(name));
                            } else if (element.getLocalName().equals("Ordering")) {
                                String name = element.getAttributeValue("name");
                                getSettings().getDefaultFieldSettings().setOrdering(OrderingFactory.getInstance().get(name));
                            } else if (element.getLocalName().equals("Depth")) {
                                String name = element.getAttributeValue("name");
                                getSettings().setDepth(DepthFactory.getInstance().get(name));
                            } else if (element.getLocalName().equals("Labeling")) {
                                String name = element.getAttributeValue("name");
                                // Fonts fall back to the default labeling or header font given to
                                // FontHelper.decode. Colors in this branch are parsed by
                                // com.daltevex.helper.ColorHelper, a different class from the
                                // imported ColorHelper.
                                getSettings().getDefaultFieldSettings().getLabelingSelection().setSelected(LabelingFactory.getInstance().get(name));

                                String labelingFont = element.getAttributeValue("labelingFont");
                                if (labelingFont != null) {
                                    Font font = FontHelper.decode(labelingFont, DefaultTreeMapFieldSettings.getDefaultLabelingFont());
                                    getSettings().getDefaultFieldSettings().setLabelingFont(font);
                                }
                                String labelingForegroundColor = element.getAttributeValue("labelingForegroundColor");
                                if (labelingForegroundColor != null) {
                                    getSettings().getDefaultFieldSettings().setLabelingForeground(com.daltevex.helper.ColorHelper.parseHTMLColor(labelingForegroundColor));
                                }
                                String labelingBackgroundColor = element.getAttributeValue("labelingBackgroundColor");
                                if (labelingBackgroundColor != null) {
                                    getSettings().getDefaultFieldSettings().setLabelingEffectColor(com.daltevex.helper.ColorHelper.parseHTMLColor(labelingBackgroundColor));
                                }

                                String headerFont = element.getAttributeValue("headerFont");
                                if (headerFont != null) {
                                    Font font = FontHelper.decode(headerFont, DefaultTreeMapFieldSettings.getDefaultHeaderFont());
                                    getSettings().getDefaultFieldSettings().setHeaderFont(font);
                                }
                                String headerForegroundColor = element.getAttributeValue("headerForegroundColor");
                                if (headerForegroundColor != null) {
                                    getSettings().getDefaultFieldSettings().setHeaderForeground(com.daltevex.helper.ColorHelper.parseHTMLColor(headerForegroundColor));
                                }
                                String headerBackgroundColor = element.getAttributeValue("headerBackgroundColor");
                                if (headerBackgroundColor != null) {
                                    getSettings().getDefaultFieldSettings().setHeaderBackground(com.daltevex.helper.ColorHelper.parseHTMLColor(headerBackgroundColor));
                                }
                            } else if (element.getLocalName().equals("Rendering")) {
                                String name = element.getAttributeValue("name");
                                getSettings().setRendering(RenderingFactory.getInstance().get(name));

                                String maximumHeight = element.getAttributeValue("maximumHeight");
                                if (maximumHeight != null) {
                                    // Only setStart is called on the maximum-height interval;
                                    // nothing else about it changes.
                                    getSettings().getMaximumHeightInterval().setStart(Double.parseDouble(maximumHeight));
                                }
                                String lightSourceHeight = element.getAttributeValue("lightSourceHeight");
                                if (lightSourceHeight != null) {
                                    getSettings().setLightSourceHeight(Double.parseDouble(lightSourceHeight));
                                }
                                String lightSourceAmbient = element.getAttributeValue("lightSourceAmbient");
                                if (lightSourceAmbient != null) {
                                    getSettings().setLightSourceAmbient(Double.parseDouble(lightSourceAmbient));
                                }
                                String lightSourceX = element.getAttributeValue("lightSourceX");
                                if (lightSourceX != null) {
                                    getSettings().setLightSourceX(Double.parseDouble(lightSourceX));
                                }
                                String lightSourceY = element.getAttributeValue("lightSourceY");
                                if (lightSourceY != null) {
                                    getSettings().setLightSourceY(Double.parseDouble(lightSourceY));
                                }
                                String lightSourceZ = element.getAttributeValue("lightSourceZ");
                                if (lightSourceZ != null) {
                                    getSettings().setLightSourceZ(Double.parseDouble(lightSourceZ));
                                }

                                String borderColor = element.getAttributeValue("borderColor");
                                if (borderColor != null) {
                                    getSettings().getDefaultFieldSettings().setBorderColor(com.daltevex.helper.ColorHelper.parseHTMLColor(borderColor));
                                }
                                String borderThickness = element.getAttributeValue("borderThickness");
                                if (borderThickness != null) {
                                    getSettings().getDefaultFieldSettings().setBorderThickness(Double.parseDouble(borderThickness));
                                }
                            }
                        }
                    }

                    if (section.getLocalName().equals("TreePlot")) {
                        // This inner catch lets a missing or bad index only print a trace, so the
                        // following sections still load. An absent xIndex or yIndex makes
                        // Integer.valueOf(null) throw and lands here.
                        try {
                            String xIndex = section.getAttributeValue("xIndex");
                            String yIndex = section.getAttributeValue("yIndex");
                            String xName = section.getAttributeValue("xName");
                            String yName = section.getAttributeValue("yName");

                            int xi = Integer.valueOf(xIndex);
                            int yi = Integer.valueOf(yIndex);

                            getTreePlotModel().getXVariable().setSelected(getTreeMapField(xi));
                            getTreePlotModel().getYVariable().setSelected(getTreeMapField(yi));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        } catch (Exception e) {
            // The exception is logged, not rethrown, so callers see no failure; the model keeps
            // whatever part of the document was applied before it.
            Logging.getInstance().process(e);
        }

        if (scheduleUpdateGroupBy) {
            scheduleUpdateGroupBy();
        }

    }

    /**
     * Applies optional per-field attributes to fieldSettings, one setter per attribute, and leaves
     * absent ones unchanged. It is used for the Default element with index -1 and for each
     * Variable with its column index. Parse errors are not caught here; they propagate to load's
     * outer catch and end the whole load.
     */
    private void loadFieldSettings(int index, Element element, TreeMapFieldSettings fieldSettings) {
        String algorithm = element.getAttributeValue("algorithm");
        if (algorithm != null) {
            fieldSettings.setAlgorithm(MAlgorithmFactory.getInstance(true, true).get(algorithm));
        }
        String aggregation = element.getAttributeValue("aggregation");
        if (aggregation != null) {
            fieldSettings.setAggregation(MAggregationFactory.getInstance().find(aggregation));
        }
        String scale = element.getAttributeValue("scale");
        if (scale != null) {
            fieldSettings.setScale(ScaleFactory.getInstance().get(scale));
        }
        String nesting = element.getAttributeValue("nesting");
        if (nesting != null) {
            fieldSettings.setNesting(NestingFactory.getInstance().get(nesting));
        }
        String ordering = element.getAttributeValue("ordering");
        if (ordering != null) {
            fieldSettings.setOrdering(OrderingFactory.getInstance().get(ordering));
        }
        String labeling = element.getAttributeValue("labeling");
        if (labeling != null) {
            fieldSettings.setLabeling(LabelingFactory.getInstance().get(labeling));
        }
        String labelingForeground = element.getAttributeValue("labelingForeground");
        if (labelingForeground != null) {
            fieldSettings.setLabelingForeground(ColorHelper.parseHTMLColor(labelingForeground));
        }
        String labelingEffectColor = element.getAttributeValue("labelingEffectColor");
        if (labelingEffectColor != null) {
            fieldSettings.setLabelingEffectColor(ColorHelper.parseHTMLColor(labelingEffectColor));
        }
        String labelingFont = element.getAttributeValue("labelingFont");
        if (labelingFont != null) {
            fieldSettings.setLabelingFont(FontHelper.decode(labelingFont, DefaultTreeMapFieldSettings.getDefaultLabelingFont()));
        }
        String labelingEffect = element.getAttributeValue("labelingEffect");
        if (labelingEffect != null) {
            // Effect and Rendering attributes must match enum constant names exactly; valueOf
            // throws on anything else.
            fieldSettings.setLabelingEffect(EnhancedJLabel.Effect.valueOf(labelingEffect));
        }
        String labelingHorizontalAlignment = element.getAttributeValue("labelingHorizontalAlignment");
        if (labelingHorizontalAlignment != null) {
            fieldSettings.setLabelingHorizontalAlignment(Integer.parseInt(labelingHorizontalAlignment));
        }
        String labelingVerticalAlignment = element.getAttributeValue("labelingVerticalAlignment");
        if (labelingVerticalAlignment != null) {
            fieldSettings.setLabelingVerticalAlignment(Integer.parseInt(labelingVerticalAlignment));
        }
        String labelingRendering = element.getAttributeValue("labelingRendering");
        if (labelingRendering != null) {
            fieldSettings.setLabelingRendering(EnhancedJLabel.Rendering.valueOf(labelingRendering));
        }
        String labelingMinimumCharactersToDisplay = element.getAttributeValue("labelingMinimumCharactersToDisplay");
        if (labelingMinimumCharactersToDisplay != null) {
            fieldSettings.setLabelingMinimumCharactersToDisplay(Integer.parseInt(labelingMinimumCharactersToDisplay));
        }
        String labelingEffectOpacity = element.getAttributeValue("labelingEffectOpacity");
        if (labelingEffectOpacity != null) {
            fieldSettings.setLabelingEffectOpacity(Float.parseFloat(labelingEffectOpacity));
        }
        String headerForeground = element.getAttributeValue("headerForeground");
        if (headerForeground != null) {
            fieldSettings.setHeaderForeground(ColorHelper.parseHTMLColor(headerForeground));
        }
        String headerEffectColor = element.getAttributeValue("headerEffectColor");
        if (headerEffectColor != null) {
            fieldSettings.setHeaderEffectColor(ColorHelper.parseHTMLColor(headerEffectColor));
        }
        String headerBackground = element.getAttributeValue("headerBackground");
        if (headerBackground != null) {
            fieldSettings.setHeaderBackground(ColorHelper.parseHTMLColor(headerBackground));
        }
        String headerFont = element.getAttributeValue("headerFont");
        if (headerFont != null) {
            fieldSettings.setHeaderFont(FontHelper.decode(headerFont, DefaultTreeMapFieldSettings.getDefaultHeaderFont()));
        }
        String headerEffect = element.getAttributeValue("headerEffect");
        if (headerEffect != null) {
            fieldSettings.setHeaderEffect(EnhancedJLabel.Effect.valueOf(headerEffect));
        }
        String headerHorizontalAlignment = element.getAttributeValue("headerHorizontalAlignment");
        if (headerHorizontalAlignment != null) {
            fieldSettings.setHeaderHorizontalAlignment(Integer.parseInt(headerHorizontalAlignment));
        }
        String headerVerticalAlignment = element.getAttributeValue("headerVerticalAlignment");
        if (headerVerticalAlignment != null) {
            fieldSettings.setHeaderVerticalAlignment(Integer.parseInt(headerVerticalAlignment));
        }
        String headerRendering = element.getAttributeValue("headerRendering");
        if (headerRendering != null) {
            fieldSettings.setHeaderRendering(EnhancedJLabel.Rendering.valueOf(headerRendering));
        }
        String headerMinimumCharactersToDisplay = element.getAttributeValue("headerMinimumCharactersToDisplay");
        if (headerMinimumCharactersToDisplay != null) {
            fieldSettings.setHeaderMinimumCharactersToDisplay(Integer.parseInt(headerMinimumCharactersToDisplay));
        }
        String headerEffectOpacity = element.getAttributeValue("headerEffectOpacity");
        if (headerEffectOpacity != null) {
            fieldSettings.setHeaderEffectOpacity(Float.parseFloat(headerEffectOpacity));
        }
        String tooltipForeground = element.getAttributeValue("tooltipForeground");
        if (tooltipForeground != null) {
            fieldSettings.setTooltipForeground(ColorHelper.parseHTMLColor(tooltipForeground));
        }
        String tooltipFont = element.getAttributeValue("tooltipFont");
        if (tooltipFont != null) {
            fieldSettings.setTooltipFont(FontHelper.decode(tooltipFont, DefaultTreeMapFieldSettings.getDefaultTooltipFont()));
        }
        String tooltipRendering = element.getAttributeValue("tooltipRendering");
        if (tooltipRendering != null) {
            fieldSettings.setTooltipRendering(EnhancedJLabel.Rendering.valueOf(tooltipRendering));
        }
        String borderColor = element.getAttributeValue("borderColor");
        if (borderColor != null) {
            fieldSettings.setBorderColor(ColorHelper.parseHTMLColor(borderColor));
        }
        String borderThickness = element.getAttributeValue("borderThickness");
        if (borderThickness != null) {
            fieldSettings.setBorderThickness(Double.parseDouble(borderThickness));
        }
        String format = element.getAttributeValue("format");
        String showLabel = element.getAttributeValue("showLabel");
        if (showLabel != null) {
            fieldSettings.setShowTooltipLabel(Boolean.parseBoolean(showLabel));
        }
        String colormap = element.getAttributeValue("colormap");
        // Only columns have predefined, custom and categorical maps, so this attribute is ignored
        // for the Default entry at index -1; unknown values are ignored too. The chosen instance
        // is the one saveFieldSettings compares with ==, so a save and load round trip keeps the
        // choice.
        if (colormap != null && index >= 0) {
            if ("predefined".equals(colormap)) {
                fieldSettings.setColorMap(getPredefinedColorMap(index));
            } else if ("custom".equals(colormap)) {
                fieldSettings.setColorMap(getCustomColorMap(index));
            } else if ("categorical".equals(colormap)) {
                fieldSettings.setColorMap(getCategoricalColorMap(index));
            }
        }


        // Every child element goes to loadColormap with the same index, including under Default,
        // where the index is -1. These children are the color map elements saveFieldSettings
        // appends.
        Elements es = element.getChildElements();
        for (int k = 0; k < es.size(); k++) {
            Element n = es.get(k);
            loadColormap(index, n);
        }
    }

    /**
     * The data source first saves itself into the same element. Options, Settings and Variables
     * follow, then whatever the settings object writes, then TreePlot. Element names and attribute
     * forms match what load reads.
     */
    @Override
    public void save(Element document) {
        // save the original data source
        if (dataSource != null) {
            // Only the object returned by getOriginalDataSource writes itself; a model with no
            // data source skips this step.
            dataSource.getOriginalDataSource().save(document);
        }

        Element options = new Element("Options");
        Element logo = new Element("Logo");
        // The constructor leaves logoVisible non-null and setLogoVisible takes a primitive, so the
        // unboxing here always has a value.
        logo.addAttribute(new Attribute("visible", Boolean.toString(logoVisible)));
        options.appendChild(logo);
        document.appendChild(options);

        Element settings = new Element("Settings");
        saveSettings(getSettings(), settings);
        document.appendChild(settings);

        Element variables = new Element("Variables");

        // Variables
        Element defaultFieldSettings = new Element("Default");
        // Index -1 makes saveFieldSettings write no colormap attribute and no color map children
        // for the defaults.
        saveFieldSettings(-1, getSettings().getDefaultFieldSettings(), defaultFieldSettings);
        variables.appendChild(defaultFieldSettings);
        // Writes one Variable per column of the calculated model, expression columns included.
        // Each carries both index and name, and load prefers the index.
        for (int i = 0; i < getTableModel().getColumnCount(); i++) {
            Element field = new Element("Variable");
            field.addAttribute(new Attribute("index", Integer.toString(i)));
            field.addAttribute(new Attribute("name", getTableModel().getColumnName(i)));
            CalculatedColumn expressionCalculatedColumn = getCalculatedTableModel().getCalculatedColumnAt(i);

            // Only expression columns get an expression attribute; on load it recreates the column
            // when no valid field is found for it.
            if (expressionCalculatedColumn instanceof ExpressionCalculatedColumn) {
                ExpressionCalculatedColumn expression = (ExpressionCalculatedColumn) expressionCalculatedColumn;
                field.addAttribute(new Attribute("expression", expression.getExpressionString()));
            }

            String pattern = getFormatPattern(i);
            if (pattern != null) {
                field.addAttribute(new Attribute("pattern", pattern));
            }
            // showPopup and showLabel are written for every column, even when they match the
            // defaults.
            field.addAttribute(new Attribute("showPopup", Boolean.toString(getSettings().getShowPopup(getTreeMapField(i)))));
            field.addAttribute(new Attribute("showLabel", Boolean.toString(getSettings().getFieldSettings(getTreeMapField(i)).getShowTooltipLabel())));
            Aggregation aggregation = getSettings().getFieldSettings(getTreeMapField(i)).getAggregation();
            // Written here only when it differs by reference from the default aggregation.
            if (aggregation != null && aggregation != getSettings().getDefaultFieldSettings().getAggregation()) {
                field.addAttribute(new Attribute("aggregation", aggregation.toString()));
            }

            // Color bounds are stored only for numeric columns, as the interval's start and end,
            // and load turns them back into start and extent. For example, start 0.0 and end 100.0
            // are written as colorMin "0.0" and colorMax "100.0".
            if (TypeUtils.isNumericType(getTreeMapField(i).getType())) {
                TreeMapField variable = getTreeMapField(i);
                if (variable != null) {
                    MutableColorMap colorMap = getPredefinedColorMap(variable.getIndex());
                    if (colorMap != null) {
                        MutableInterval interval = colorMap.getInterval();
                        if (interval != null) {
                            field.addAttribute(new Attribute("colorMin", Double.toString(interval.getStart())));
                            field.addAttribute(new Attribute("colorMax", Double.toString(interval.getEnd())));
                        }
                    }
                }

            }

            // Runs after the attributes above. In XOM, adding an attribute whose name already
            // exists on the element replaces the old one, so any key this also writes, such as
            // aggregation or showLabel, ends with this call's value.
            saveFieldSettings(i, getSettings().getFieldSettings(getTreeMapField(i)), field);
            variables.appendChild(field);
        }
        document.appendChild(variables);

        // save configuration
        getSettings().save(document);


        // A missing tree plot selection makes getIndex fail. The exception is printed, no
        // TreePlot element is written, and the rest of the document is kept.
        try {
            Element treePlot = new Element("TreePlot");
            TreeMapField xField = getTreePlotModel().getXVariable().getSelected();
            TreeMapField yField = getTreePlotModel().getYVariable().getSelected();

            int xi = xField.getIndex();
            int yi = yField.getIndex();

            treePlot.addAttribute(new Attribute("xIndex", Integer.toString(xi)));
            treePlot.addAttribute(new Attribute("yIndex", Integer.toString(yi)));
            treePlot.addAttribute(new Attribute("xName", getTableModel().getColumnName(xi)));
            treePlot.addAttribute(new Attribute("yName", getTableModel().getColumnName(yi)));
            document.appendChild(treePlot);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the global settings as attributes on the Settings element, using the keys load reads.
     * Each value becomes text according to its runtime type, and a null value writes no attribute,
     * so on load that setting keeps its current value. Colors use the HTML form that ColorHelper
     * parses back.
     */
    private void saveSettings(TreeMapSettings settings, Element element) {
        String[] keys = {
                "depth",
                "rendering",
                "tooltipBackground",
                "probingColor",
                "selectionColor",
                "hideSearchResults",
                "hideFilterResults",
                "dimensionFixed",
                "dimension",
                "progressive"
        };

        for (String key : keys) {
            Object value = settings.getValue(key);
            if (value != null) {
                String strValue = null;

                if (value instanceof String) {
                    strValue = (String) value;
                } else if (value instanceof Boolean) {
                    strValue = Boolean.toString((Boolean) value);
                } else if (value instanceof Integer) {
                    strValue = Integer.toString((Integer) value);
                } else if (value instanceof Float) {
                    strValue = Float.toString((Float) value);
                } else if (value instanceof Double) {
                    strValue = Double.toString((Double) value);
                } else if (value instanceof Color) {
                    strValue = ColorHelper.getHTMLColor((Color) value);
                } else if (value instanceof Font) {
                    strValue = FontHelper.encode((Font) value);
                } else if (value instanceof Dimension) {
                    Dimension d = (Dimension) value;
                    // Written as "w; h", so 800 by 600 gives "800; 600", the form load splits on
                    // ';' and trims.
                    strValue = Integer.toString(d.width) + "; " + Integer.toString(d.height);
                } else {
                    // Remaining types fall back to toString. Values such as depth, rendering and
                    // progressive can be restored only if that text is what load's factory lookup
                    // or valueOf accepts.
                    strValue = value.toString();
                }

                if (strValue != null) {
                    element.addAttribute(new Attribute(key, strValue));
                }

            }
        }
    }


    /**
     * Writes one field's settings as attributes, converting values by the same type rules as
     * saveSettings and adding color map handling. fieldIndex is -1 for the Default element and a
     * column index otherwise; only column entries can refer to per-column color maps.
     */
    private void saveFieldSettings(int fieldIndex, TreeMapFieldSettings settings, Element element) {
        String[] keys = {
                // layout
                "algorithm",
                "aggregation",
                "scale",
                "nesting",
                "ordering",
                "labeling",
                "labelingForeground",
                "labelingEffectColor",
                "labelingFont",
                "labelingEffect",
                "labelingHorizontalAlignment",
                "labelingVerticalAlignment",
                "labelingRendering",
                "labelingMinimumCharactersToDisplay",
                "labelingEffectOpacity",
                "headerForeground",
                "headerEffectColor",
                "headerBackground",
                "headerFont",
                "headerEffect",
                "headerHorizontalAlignment",
                "headerVerticalAlignment",
                "headerRendering",
                "headerMinimumCharactersToDisplay",
                "headerEffectOpacity",
                "tooltipForeground",
                "tooltipFont",
                "tooltipRendering",
                "borderColor",
                "borderThickness",
                "format",
                "showLabel",

                "colormap",
        };

        for (String key : keys) {
            Object value = settings.getValue(key);
            if (value != null) {
                String strValue = null;

                if (value instanceof String) {
                    strValue = (String) value;
                } else if (value instanceof Boolean) {
                    strValue = Boolean.toString((Boolean) value);
                } else if (value instanceof Integer) {
                    strValue = Integer.toString((Integer) value);
                } else if (value instanceof Float) {
                    strValue = Float.toString((Float) value);
                } else if (value instanceof Double) {
                    strValue = Double.toString((Double) value);
                } else if (value instanceof Color) {
                    strValue = ColorHelper.getHTMLColor((Color) value);
                } else if (value instanceof Font) {
                    strValue = FontHelper.encode((Font) value);
                } else if (value instanceof Format) {
                    // do nothing
                } else if (value instanceof ColorMap) {
                    // The map is matched by identity against this column's predefined, custom and
                    // categorical maps. Predefined or custom writes both of those maps as
                    // children, while categorical writes only the categorical map; the children
                    // are appended when this key is reached, before the colormap attribute.
                    if (fieldIndex >= 0) {
                        ColorMap colorMap = (ColorMap) value;
                        if (colorMap == getPredefinedColorMap(fieldIndex)) {
                            strValue = "predefined";

                            // colormaps
                            element.appendChild(savePredefinedColorMap(getPredefinedColorMap(fieldIndex)));
                            element.appendChild(saveCustomColorMap(fieldIndex, getCustomColorMap(fieldIndex)));
                        } else if (colorMap == getCustomColorMap(fieldIndex)) {
                            strValue = "custom";

                            // colormaps
                            element.appendChild(savePredefinedColorMap(getPredefinedColorMap(fieldIndex)));
                            element.appendChild(saveCustomColorMap(fieldIndex, getCustomColorMap(fieldIndex)));
                        } else if (colorMap == getCategoricalColorMap(fieldIndex)) {
                            strValue = "categorical";

                            // categorical colormap
                            element.appendChild(saveCategoricalColorMap(getCategoricalColorMap(fieldIndex)));
                        }
                    }


                } else {
                    strValue = value.toString();
                }

                // strValue stays null for Format values, and for a color map that is none of this
                // column's three maps or belongs to index -1; those keys write no attribute.
                // Patterns reach the document through the pattern attribute instead.
                if (strValue != null) {
                    element.addAttribute(new Attribute(key, strValue));
                }
            }
        }
    }

    public CalculatedTableModel getCalculatedTableModel() {
        // The cast expects getTableModel to return the calculated wrapper created in the
        // constructor or in reload.
        return (CalculatedTableModel) getTableModel();
    }

    public TableModel getOriginalTableModel() {
        // The raw table, before wrapping; reload replaces it with freshly loaded data.
        return originalTableModel;
    }

    public boolean isLogoVisible() {
        return logoVisible;
    }

    public void setLogoVisible(boolean logoVisible) {
        // Takes a primitive, so the field cannot become null after construction; save writes this
        // value into the Logo element.
        this.logoVisible = logoVisible;
    }

    /**
     * Reloads data from the original data source and rebuilds the calculated wrapper, statistics
     * and numeric ranges before reapplying the stored TREEMAP_V2 document. Expression columns are
     * lost with the old wrapper and are added again by load. The order matters: load resolves
     * columns against the new _tableModel. IO and SQL failures are only logged, and then the old
     * model stays in place. A model built without a data source (a table the applet's page set)
     * has nothing to reload.
     */
    @Override
    public void reload(Component parent) {
        if (dataSource == null) {
            return;
        }
        try {
            originalTableModel = dataSource.getOriginalDataSource().load(parent);
            _tableModel = new DefaultCalculatedTableModel(originalTableModel);
            // Statistics are rebuilt on the new wrapper, so they describe the reloaded rows rather
            // than the old ones.
            tableStatistics = new TableStatistics(_tableModel);
            clearNumericRanges();
            if (dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2) != null) {
                load(dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2).getRootElement());
            }
            // Listeners hear of the new model only after load has re-added expression columns and
            // reapplied the settings.
            fireTableModelChanged();
            scheduleUpdateGroupBy();
        } catch (IOException e) {
            Logging.getInstance().process(e);
        } catch (SQLException e) {
            Logging.getInstance().process(e);
        }
    }
}
