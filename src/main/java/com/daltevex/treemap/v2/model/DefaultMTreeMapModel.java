/*
 * Tree-map model over a Swing TableModel that groups table rows into a tree of parent nodes with
 * one leaf per row, and loads and saves per-column colour maps as XOM elements. Most node queries
 * are handed straight to the node objects, while cell values, distinct values and numeric values
 * are read back from the table by row and column index. doGroupBy runs over every row, turns the
 * row's group-by cells into a path of node names, and addChild walks that path from the root,
 * reusing parents with the same name and creating missing ones before appending the row's leaf.
 * loadColormap fills colour maps that already exist for a column, and the three save methods write
 * the attributes it reads back.
 */
package com.daltevex.treemap.v2.model;

import com.daltevex.colormap.ColorMap;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.data.source.DataSource;
import com.daltevex.data.typemap.DefaultTypemapModel;
import com.daltevex.data.typemap.InvalidValueException;
import com.daltevex.interval.Interval;
import com.daltevex.palette.InterpolatedPalette;
import com.daltevex.palette.PaletteFactory;
import com.daltevex.treemap.ColorHelper;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapFieldSettings;
import com.daltevex.treemap.TreeMapWorker;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;

/**
 * The node type is fixed to AbstractMTreeMapNode, so the factory methods below decide which
 * concrete nodes the tree holds: ParentMTreeMapNode for the root and every group, LeafMTreeMapNode
 * for each row.
 */
public class DefaultMTreeMapModel extends AbstractMTreeMapModel<AbstractMTreeMapNode> {
    public DefaultMTreeMapModel(DataSource dataSource, TableModel tableModel, Element settings) {
        // The superclass takes the table model first and the data source second, the reverse of
        // this constructor's parameter order.
        super(tableModel, dataSource, settings);
    }

    @Override
    public String getLabelName(AbstractMTreeMapNode node) {
        return node.getLabelName();
    }

    @Override
    public Color getColor(AbstractMTreeMapNode node) {
        return node.getColor();
    }

    @Override
    public void setColor(AbstractMTreeMapNode node, Color color) {
        node.setColor(color);
    }

    @Override
    public boolean isLeaf(AbstractMTreeMapNode node) {
        return node.isLeaf();
    }

    @Override
    public AbstractMTreeMapNode getParent(AbstractMTreeMapNode node) {
        return node.getParent();
    }

    @Override
    public boolean isRoot(AbstractMTreeMapNode node) {
        return node.isRoot();
    }

    @Override
    public int getChildCount(AbstractMTreeMapNode node) {
        return node.getChildCount();
    }

    @Override
    public Iterable<AbstractMTreeMapNode> getChildren(AbstractMTreeMapNode node) {
        return node.getChildren();
    }

    @Override
    public BufferedImage getCushionImage(AbstractMTreeMapNode node) {
        return node.getCushionImage();
    }

    @Override
    public Color getCushionColor(AbstractMTreeMapNode node) {
        return node.getCushionColor();
    }

    @Override
    protected AbstractMTreeMapNode createRootNode(TreeMapField<AbstractMTreeMapNode> groupByColumnField) {
        // The root has no group-by field of its own; the field passed in becomes the one its
        // children are grouped by, the same slot createParentNode fills with
        // childrenGroupByColumnField.
        return new ParentMTreeMapNode<>("root", this, null, groupByColumnField);
    }

    @Override
    protected AbstractMTreeMapNode createLeafNode(int row) {
        return new LeafMTreeMapNode<>(row, this);
    }

    @Override
    protected AbstractMTreeMapNode createParentNode(Object nodeName, TreeMapField<AbstractMTreeMapNode> groupByColumnField, TreeMapField<AbstractMTreeMapNode> childrenGroupByColumnField) {
        return new ParentMTreeMapNode<>(nodeName, this, groupByColumnField, childrenGroupByColumnField);
    }

    @Override
    protected AbstractMTreeMapNode getChild(AbstractMTreeMapNode node, Object nodeName) {
        // A null result means no child carries that name; addChild relies on this to decide when a
        // new parent node must be created.
        return (AbstractMTreeMapNode) node.getChild(nodeName);
    }

    @Override
    protected void addChild(AbstractMTreeMapNode parentNode, AbstractMTreeMapNode childNode) {
        parentNode.add(childNode);
    }

    @Override
    public Object getValueAt(AbstractMTreeMapNode node, int columnIndex) {
        // Only nodes with a non-negative row index are looked up in the table; any node with a
        // negative row gets null for every column.
        int row = node.getRow();
        if (row >= 0) {
            return _tableModel.getValueAt(row, columnIndex);
        } else {
            return null;
        }
    }


    @Override
    public boolean isEveryValueUnique(TreeMapField<AbstractMTreeMapNode> treeMapField) {

        // Float and Double columns are reported unique without scanning any rows; every other type
        // is checked against the whole column below.
        boolean valueUnique = treeMapField.getType() == Float.class || treeMapField.getType() == Double.class;

        if (!valueUnique) {
            valueUnique = true;

            // Scans rows in order and stops at the first value already seen: for a column holding
            // 3, 5, 3 the third row ends the loop with false. Null counts as a value, so two null
            // cells also make the column non-unique, and an empty table gives true.
            final Set set = new HashSet();
            for (int i = 0; i < _tableModel.getRowCount(); i++) {
                Object cellValue = _tableModel.getValueAt(i, treeMapField.getIndex());

                if (!set.contains(cellValue)) {
                    set.add(cellValue);
                } else {
                    valueUnique = false;
                    break;
                }

            }
        }

        return valueUnique;
    }

    @Override
    public Set getValues(TreeMapField<AbstractMTreeMapNode> treeMapField) {

        // A TreeSet keeps the distinct values sorted in natural order, so all non-null values of
        // the column must be mutually comparable; nulls are skipped because a natural-order
        // TreeSet rejects them.
        final Set values = new TreeSet();

        for (int i = 0; i < _tableModel.getRowCount(); i++) {
            Object cellValue = _tableModel.getValueAt(i, treeMapField.getIndex());
            if (cellValue != null) {
                values.add(cellValue);
            }
        }

        return values;
    }

    @Override
    public double[] getNumericalValues(TreeMapField<AbstractMTreeMapNode> treeMapField) {

        // Two passes over the table: the first counts cells that are Numbers with a finite double
        // value, so the second can fill an array of exactly that size. For cells 1, null, "x",
        // NaN, 2.5 the count is 2 and the result is {1.0, 2.5}, in row order.
        int nonNullValuesCount = 0;
        for (int i = 0; i < _tableModel.getRowCount(); i++) {
            Object cellValue = _tableModel.getValueAt(i, treeMapField.getIndex());
            if (cellValue != null && cellValue instanceof Number) {
                final double value = ((Number)cellValue).doubleValue();
                if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                    nonNullValuesCount++;
                }
            }
        }

        double[] values = new double[nonNullValuesCount];
        int currentIndex = 0;

        for (int i = 0; i < _tableModel.getRowCount(); i++) {
            Object cellValue = _tableModel.getValueAt(i, treeMapField.getIndex());

            if (cellValue != null && cellValue instanceof Number) {
                final double value = ((Number)cellValue).doubleValue();
                if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                    values[currentIndex] = value;
                    currentIndex++;
                }
            }
        }

        return values;
    }

    @Override
    protected boolean doGroupBy(AbstractMTreeMapNode rootNode, TreeMapWorker worker) {
        // Cleanup any "invalid" variable
        final TreeMapField<AbstractMTreeMapNode>[] groupByColumnFields;
        // Null or invalid group-by fields are dropped while the rest keep their order; when every
        // field is valid the settings array itself is used, otherwise a compacted copy is built.
        // With fields [Region, null, City] the result is [Region, City].
        if (_settings.getGroupByTreeMapFields() != null) {
            int validColumns = 0;
            for (int i = 0; i < _settings.getGroupByTreeMapFields().length; i++) {
                final TreeMapField<AbstractMTreeMapNode> treeMapField = (TreeMapField<AbstractMTreeMapNode>) _settings.getGroupByTreeMapFields()[i];
                if (treeMapField != null && treeMapField.isValid()) {
                    validColumns++;
                }
            }

            if (validColumns == _settings.getGroupByTreeMapFields().length) {
                groupByColumnFields = (TreeMapField<AbstractMTreeMapNode>[]) _settings.getGroupByTreeMapFields();
            } else {
                groupByColumnFields = new TreeMapField[validColumns];

                int currentIndex = 0;
                for (int i = 0; i < _settings.getGroupByTreeMapFields().length; i++) {
                    final TreeMapField<AbstractMTreeMapNode> treeMapField = (TreeMapField<AbstractMTreeMapNode>) _settings.getGroupByTreeMapFields()[i];
                    if (treeMapField != null && treeMapField.isValid()) {
                        groupByColumnFields[currentIndex] = treeMapField;
                        currentIndex++;
                    }
                }
            }
        } else {
            // Reaching this branch means the settings hold no group-by array, so
            // groupByColumnFields is null and every row becomes a leaf directly under the root.
            groupByColumnFields = (TreeMapField<AbstractMTreeMapNode>[]) _settings.getGroupByTreeMapFields();
        }

        // Build tree
        for (int row = 0; row < _tableModel.getRowCount(); row++) {

            // Cancellation is checked once per row and true is returned only here; rows handled
            // before the check stay in the tree.
            if (worker.isCancelled()) {
                return true;
            }

            // The three lists run in parallel: entry i holds the node name for tree level i, the
            // field that level groups by, and the field its children group by.
            List<Object> pageNodeNames;
            List<TreeMapField<AbstractMTreeMapNode>> pageGroupTreeMapFields;
            List<TreeMapField<AbstractMTreeMapNode>> pageChildrenGroupTreeMapFields;
            if (groupByColumnFields != null && groupByColumnFields.length != 0) {
                pageNodeNames = new ArrayList<>(groupByColumnFields.length);
                pageGroupTreeMapFields = new ArrayList<>(groupByColumnFields.length);
                pageChildrenGroupTreeMapFields = new ArrayList<>(groupByColumnFields.length);


                for (int i = 0; i < groupByColumnFields.length; i++) {
                    final TreeMapField<AbstractMTreeMapNode> nodeGroupColumnField = groupByColumnFields[i];
                    // The children field of each level is the next group-by field, or null for the
                    // last one.
                    final TreeMapField<AbstractMTreeMapNode> nextNodeGroupColumnField = i < groupByColumnFields.length - 1 ? groupByColumnFields[i + 1] : null;

                    // Group value
                    final int modelIndex = nodeGroupColumnField.getIndex();
                    final Object nodeName = _tableModel.getValueAt(row, modelIndex);

                    // An array cell expands into one level per element, all tagged with the same
                    // field, so a cell {"Europe", "France"} yields two nested nodes, each with the
                    // next field as its children field. Array elements are used as they are,
                    // without the field's format.
                    if (nodeName != null && nodeName.getClass().isArray()) {
                        final Object[] entries = (Object[]) nodeName;

                        pageNodeNames.addAll(Arrays.asList(entries));

                        for (int j = 0; j < entries.length; j++) {
                            pageGroupTreeMapFields.add(nodeGroupColumnField);
                            pageChildrenGroupTreeMapFields.add(nextNodeGroupColumnField);
                        }

                    } else {
                        // A null cell adds no level at all, so that row's leaf sits one level
                        // higher than rows with a value there; a non-null value is run through the
                        // field's format when one is set, making the node name the formatted
                        // string.
                        final TreeMapFieldSettings settings = getSettings().getFieldSettings(nodeGroupColumnField);

                        if (nodeName != null) {
                            if (settings.getFormat() != null) {
                                pageNodeNames.add(settings.getFormat().format(nodeName));
                            } else {
                                pageNodeNames.add(nodeName);
                            }
                            pageGroupTreeMapFields.add(nodeGroupColumnField);
                            pageChildrenGroupTreeMapFields.add(nextNodeGroupColumnField);
                        }
                    }
                }
            } else {
                pageNodeNames = Collections.emptyList();
                pageGroupTreeMapFields = Collections.emptyList();
                pageChildrenGroupTreeMapFields = Collections.emptyList();
            }

            // With group fields [Region, City] and a row holding "EU" and "Paris", the names are
            // ["EU", "Paris"] and the leaf lands at root/EU/Paris; with no group fields the leaf
            // goes straight under the root.
            addChild(rootNode, pageNodeNames, pageGroupTreeMapFields, pageChildrenGroupTreeMapFields, row);
        }

        return false;
    }

    /**
     * Walks from rootNode down the given names, using an existing child with a matching name or
     * creating a parent node from the fields at the same index, then appends a new leaf for row to
     * the last node reached. The three lists must be the same length. Names are matched within one
     * parent only, so the same name under two different parents gives two separate nodes.
     */
    protected void addChild(AbstractMTreeMapNode rootNode, List<Object> pageNodeNames, List<TreeMapField<AbstractMTreeMapNode>> pageGroupTreeMapFields, List<TreeMapField<AbstractMTreeMapNode>> pageChildrenGroupTreeMapFields, int row) {
        AbstractMTreeMapNode currentNode = rootNode;
        for (int i = 0; i < pageNodeNames.size(); i++) {
            // Create new nodes for every group field until the last group field
                final Object nodeName = pageNodeNames.get(i);
                AbstractMTreeMapNode child = null;
                if (!isLeaf(currentNode)) {
                    child = getChild(currentNode, nodeName);
                }
                if (child != null) {
                    currentNode = getChild(currentNode, nodeName);
                } else {
                    final TreeMapField<AbstractMTreeMapNode> treeMapField = pageGroupTreeMapFields.get(i);
                    final TreeMapField<AbstractMTreeMapNode> childrenGroupTreeMapField = pageChildrenGroupTreeMapFields.get(i);
                    child = createParentNode(nodeName, treeMapField, childrenGroupTreeMapField);
                    addChild(currentNode, child);
                    currentNode = child;
                }
        }

        // Finally add the data for this row at the last group field
        addChild(currentNode, createLeafNode(row));
    }

    /**
     * Applies a "Colormap" element to the colour map already held for column and returns its type
     * attribute, or null when the element has another name. Every attribute is optional and a
     * missing one leaves the current setting as it is; nothing is applied when no map of that kind
     * exists for the column. The type is returned even when it is none of "predefined", "custom"
     * or "categorical", in which case nothing changes.
     */
    public String loadColormap(int column, Element elementColorMapManual) {
        if (elementColorMapManual.getLocalName().equals("Colormap")) {
            final String type = elementColorMapManual.getAttributeValue("type");

            if ("predefined".equals(type)) {
                MutableColorMap colorMap = getPredefinedColorMap(column);
                if (colorMap != null) {
                    final String palette = elementColorMapManual.getAttributeValue("palette");
                    if (palette != null) {
                        // The palette is looked up by the name that savePredefinedColorMap stores.
                        colorMap.setPalette(PaletteFactory.getInstance().get(palette).getPalette());
                    }

                    final String minimum = elementColorMapManual.getAttributeValue("minimum");
                    if (minimum != null) {
                        // minimum and maximum are set on the map's own interval object, each
                        // independently; a malformed number makes Double.valueOf throw
                        // NumberFormatException before any later attribute is read.
                        colorMap.getInterval().setStart(Double.valueOf(minimum));
                    }

                    final String maximum = elementColorMapManual.getAttributeValue("maximum");
                    if (maximum != null) {
                        colorMap.getInterval().setEnd(Double.valueOf(maximum));
                    }

                    final String numberOfSteps = elementColorMapManual.getAttributeValue("numberOfSteps");
                    if (numberOfSteps != null) {
                        colorMap.setColorCount(Integer.valueOf(numberOfSteps));
                    }

                    final String inverted = elementColorMapManual.getAttributeValue("inverted");
                    if (inverted != null) {
                        colorMap.setInverted(Boolean.valueOf(inverted));
                    }

                    final String brightness = elementColorMapManual.getAttributeValue("brightness");
                    if (brightness != null) {
                        colorMap.setBrightness(Integer.valueOf(brightness));
                    }

                    final String saturation = elementColorMapManual.getAttributeValue("saturation");
                    if (saturation != null) {
                        colorMap.setSaturation(Integer.valueOf(saturation));
                    }

                    final String overflowColor = elementColorMapManual.getAttributeValue("overflowColor");
                    if (overflowColor != null) {
                        // Colours are parsed with com.daltevex.treemap.ColorHelper, while the save
                        // methods write them with com.daltevex.helper.ColorHelper.
                        colorMap.setOverColor(ColorHelper.parseHTMLColor(overflowColor));
                    }

                    final String underflowColor = elementColorMapManual.getAttributeValue("underflowColor");
                    if (underflowColor != null) {
                        colorMap.setUnderColor(ColorHelper.parseHTMLColor(underflowColor));
                    }

                    final String missingValuesColor = elementColorMapManual.getAttributeValue("missingValuesColor");
                    if (missingValuesColor != null) {
                        colorMap.setNullColor(ColorHelper.parseHTMLColor(missingValuesColor));
                    }
                }
            } else if ("custom".equals(type)) {
                MutableColorMap colorMap = getCustomColorMap(column);
                if (colorMap != null) {
                    // A custom map's palette must be an InterpolatedPalette or this cast throws
                    // ClassCastException; mode must match an InterpolatedPalette.Mode constant
                    // name exactly or valueOf throws IllegalArgumentException.
                    final InterpolatedPalette palette = (InterpolatedPalette) colorMap.getPalette();

                    final String mode = elementColorMapManual.getAttributeValue("mode");
                    if (mode != null) {
                        palette.setMode(InterpolatedPalette.Mode.valueOf(mode));
                    }

                    final String brightness = elementColorMapManual.getAttributeValue("brightness");
                    if (brightness != null) {
                        colorMap.setBrightness(Integer.valueOf(brightness));
                    }

                    final String saturation = elementColorMapManual.getAttributeValue("saturation");
                    if (saturation != null) {
                        colorMap.setSaturation(Integer.valueOf(saturation));
                    }

                    final String overflowColor = elementColorMapManual.getAttributeValue("overflowColor");
                    if (overflowColor != null) {
                        colorMap.setOverColor(ColorHelper.parseHTMLColor(overflowColor));
                    }

                    final String underflowColor = elementColorMapManual.getAttributeValue("underflowColor");
                    if (underflowColor != null) {
                        colorMap.setUnderColor(ColorHelper.parseHTMLColor(underflowColor));
                    }

                    final String missingValuesColor = elementColorMapManual.getAttributeValue("missingValuesColor");
                    if (missingValuesColor != null) {
                        colorMap.setNullColor(ColorHelper.parseHTMLColor(missingValuesColor));
                    }

                    // Only child elements named Entry become palette stops, taken in document
                    // order; the collected list is passed to the palette in a single setEntries
                    // call.
                    final List<InterpolatedPalette.Entry> entries = new ArrayList<>();

                    final Elements elementColors = elementColorMapManual.getChildElements();
                    for (int j = 0; j < elementColors.size(); j++) {
                        final Element elementColorMapColor = elementColors.get(j);

                        if (elementColorMapColor.getLocalName().equals("Entry")) {
                            // fraction is required on every Entry: without it Double.valueOf
                            // receives null and throws.
                            double fraction = Double.valueOf(elementColorMapColor.getAttributeValue("fraction"));

                            final String absolute = elementColorMapColor.getAttributeValue("absolute");

                            // When an absolute value is present and the column has a numeric
                            // minimum and maximum, fraction is recomputed from it: with min 10,
                            // max 30 and absolute 20, fraction becomes (20 - 10) / (30 - 10) =
                            // 0.5, so the stop follows the data value rather than the saved
                            // fraction.
                            if (absolute != null) {
                                double absoluteDouble = Double.valueOf(absolute);

                                final Double min = getNumericMin(getTreeMapField(column));
                                final Double max = getNumericMax(getTreeMapField(column));

                                if (min != null && max != null) {
                                    fraction = toFraction(absoluteDouble, min, max);
                                }
                            }

                            final Color color = ColorHelper.parseHTMLColor(elementColorMapColor.getAttributeValue("color"));

                            entries.add(new InterpolatedPalette.Entry(fraction, color));
                        }
                    }

                    palette.setEntries(entries);
                }
            } else if ("categorical".equals(type)) {
                MutableColorMap colorMap = getCategoricalColorMap(column);
                if (colorMap != null) {
                    // clearAssignedColor runs before any entry is applied, so only the colours
                    // listed in this element are set afterwards.
                    colorMap.clearAssignedColor();

                    final String missingValuesColor = elementColorMapManual.getAttributeValue("missingValuesColor");
                    if (missingValuesColor != null) {
                        colorMap.setNullColor(ColorHelper.parseHTMLColor(missingValuesColor));
                    }

                    final Elements elementColors = elementColorMapManual.getChildElements();
                    for (int j = 0; j < elementColors.size(); j++) {
                        final Element elementColorMapColor = elementColors.get(j);

                        if (elementColorMapColor.getLocalName().equals("Entry")) {
                            String valueString = elementColorMapColor.getAttributeValue("value");

                            Object value;
                            try {
                                // Each saved value string is converted back to the column's type
                                // with the DefaultTypemapModel builder for getColumnClass(column);
                                // if the string cannot be converted, the stack trace is printed
                                // and the raw string is used as the key instead.
                                value = new DefaultTypemapModel().getBuilder(getColumnClass(column)).create(valueString);
                            } catch (InvalidValueException e) {
                                e.printStackTrace();
                                value = valueString;
                            }
                            final Color color = ColorHelper.parseHTMLColor(elementColorMapColor.getAttributeValue("color"));

                            colorMap.setColor(value, color);
                        }
                    }
                }
            }

            return type;
        }
        return null;
    }

    /**
     * Writes each predefined-map setting as an attribute under the names loadColormap reads: the
     * palette by the name PaletteFactory finds for it, the interval bounds, step count, inversion,
     * brightness, saturation and the three special colours.
     */
    public Element savePredefinedColorMap(ColorMap colorMap) {


        Element elementColorMap = new Element("Colormap");
        elementColorMap.addAttribute(new Attribute("type", "predefined"));

        elementColorMap.addAttribute(new Attribute("palette", PaletteFactory.getInstance().find(colorMap.getPalette()).getName()));

        final Interval interval = colorMap.getInterval();
        elementColorMap.addAttribute(new Attribute("minimum", Double.toString(interval.getStart())));
        elementColorMap.addAttribute(new Attribute("maximum", Double.toString(interval.getEnd())));

        elementColorMap.addAttribute(new Attribute("numberOfSteps", Integer.toString(colorMap.getColorCount())));

        elementColorMap.addAttribute(new Attribute("inverted", Boolean.toString(colorMap.isInverted())));

        elementColorMap.addAttribute(new Attribute("brightness", Integer.toString(colorMap.getBrightness())));
        elementColorMap.addAttribute(new Attribute("saturation", Integer.toString(colorMap.getSaturation())));

        elementColorMap.addAttribute(new Attribute("overflowColor", com.daltevex.helper.ColorHelper.getHTMLColor(colorMap.getOverflowColor())));
        elementColorMap.addAttribute(new Attribute("underflowColor", com.daltevex.helper.ColorHelper.getHTMLColor(colorMap.getUnderflowColor())));
        elementColorMap.addAttribute(new Attribute("missingValuesColor", com.daltevex.helper.ColorHelper.getHTMLColor(colorMap.getNullColor())));

        return elementColorMap;
    }

    /**
     * Writes one Entry child per palette stop plus the shared attributes; unlike the predefined
     * form, the colour map's interval is not stored.
     */
    public Element saveCustomColorMap(int column, ColorMap colorMap) {

        final Element elementColorMap = new Element("Colormap");
        elementColorMap.addAttribute(new Attribute("type", "custom"));

        final InterpolatedPalette palette = (InterpolatedPalette) colorMap.getPalette();
        elementColorMap.addAttribute(new Attribute("mode", palette.getMode().toString()));

        for (Object item : palette.getEntries()) {
            InterpolatedPalette.Entry entry = (InterpolatedPalette.Entry) item;

            final Element elementColor = new Element("Entry");

            elementColor.addAttribute(new Attribute("fraction", Double.toString(entry.getFraction())));

            // Each entry also records the data value its fraction stands for when the column has a
            // numeric minimum and maximum: fraction 0.25 with min 10 and max 30 gives 10 + 0.25 ×
            // 20 = 15, which loadColormap turns back into a fraction.
            final Double min = getNumericMin(getTreeMapField(column));
            final Double max = getNumericMax(getTreeMapField(column));

            if (min != null && max != null) {
                elementColor.addAttribute(new Attribute("absolute", Double.toString(toAbsolute(entry.getFraction(), min, max))));
            }
            elementColor.addAttribute(new Attribute("color", com.daltevex.helper.ColorHelper.getHTMLColor(entry.getColor())));

            elementColorMap.appendChild(elementColor);
        }

        elementColorMap.addAttribute(new Attribute("brightness", Integer.toString(colorMap.getBrightness())));
        elementColorMap.addAttribute(new Attribute("saturation", Integer.toString(colorMap.getSaturation())));

        elementColorMap.addAttribute(new Attribute("overflowColor", com.daltevex.helper.ColorHelper.getHTMLColor(colorMap.getOverflowColor())));
        elementColorMap.addAttribute(new Attribute("underflowColor", com.daltevex.helper.ColorHelper.getHTMLColor(colorMap.getUnderflowColor())));
        elementColorMap.addAttribute(new Attribute("missingValuesColor", com.daltevex.helper.ColorHelper.getHTMLColor(colorMap.getNullColor())));

        return elementColorMap;
    }

    /**
     * Each assigned value is written with toString, which loadColormap converts back through the
     * column type's builder; only missingValuesColor is stored as an attribute.
     */
    public Element saveCategoricalColorMap(ColorMap colorMap) {
        final Element elementColorMap = new Element("Colormap");
        elementColorMap.addAttribute(new Attribute("type", "categorical"));

        for (Object object : colorMap.getAssignedValues()) {
            final Element elementColor = new Element("Entry");
            elementColor.addAttribute(new Attribute("value", object.toString()));
            elementColor.addAttribute(new Attribute("color", com.daltevex.helper.ColorHelper.getHTMLColor(colorMap.getColor(object))));

            elementColorMap.appendChild(elementColor);
        }

        elementColorMap.addAttribute(new Attribute("missingValuesColor", com.daltevex.helper.ColorHelper.getHTMLColor(colorMap.getNullColor())));

        return elementColorMap;
    }

    /**
     * Linear map from [0, 1] onto [min, max], e.g. fraction 0.5 on 10..30 gives 20; toFraction is
     * its inverse.
     */
    private double toAbsolute(double fraction, Double min, Double max) {
        return min + fraction * (max - min);
    }

    private double toFraction(double absolute, Double min, Double max) {
        return (absolute - min) / (max - min);
    }
}
