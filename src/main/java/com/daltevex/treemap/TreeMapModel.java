package com.daltevex.treemap;

import com.daltevex.colormap.MutableColorMap;
import com.daltevex.filter.MutableFilter;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Tree of nodes built from a table by grouping its rows. It offers tree navigation, column access,
 * the layout shape of each node, probing, highlighting, selection and filter state, the settings and
 * the background worker that groups and lays out the tree.
 * <p>
 * Bound properties: "probing" (N), "highlighting" and "selection" (List of N), "currentRoot" (N)
 * and "progress" (Integer 0..100, fired on the event dispatch thread while the worker runs).
 *
 * @param <N> the node type
 */
public interface TreeMapModel<N> {

    /**
     * Returns the root of the whole tree, or null before the first grouping.
     */
    N getRoot();

    /**
     * Returns the node laid out to fill the whole area (the root unless drilled down).
     */
    N getCurrentRoot();

    /**
     * Drills down or up to a node; the node then fills the whole area.
     */
    void setCurrentRoot(N node);

    boolean isLeaf(N node);

    boolean isRoot(N node);

    N getParent(N node);

    int getChildCount(N node);

    Iterable<N> getChildren(N node);

    /**
     * Nodes of the subtree level by level, the node first.
     */
    Iterable<N> breadthFirstIterator(N node);

    /**
     * Nodes of the subtree in post order: children before their parent, the node last.
     */
    Iterable<N> depthFirstIterator(N node);

    /**
     * Nodes of the subtree in pre order: a parent before its children, the node first.
     */
    Iterable<N> preorderEnumeration(N node);

    int getColumnCount();

    /**
     * Column indexes are the ones TreeMapField.getIndex returns.
     */
    String getColumnName(int columnIndex);

    Class<?> getColumnClass(int columnIndex);

    /**
     * Returns the table value of a leaf; parents have none.
     */
    Object getValueAt(N node, int columnIndex);

    /**
     * Returns the value of a field for a node, aggregated for parents, formatted with the field's
     * format; "" for no value.
     */
    String getStringValue(N node, TreeMapField field);

    /**
     * Returns the size of a node (its area weight), as computed by the last layout.
     */
    double getSize(N node);

    /**
     * Returns the field of a column.
     */
    TreeMapField<N> getTreeMapField(int columnIndex);

    /**
     * Returns the field of the first column with this name, or null.
     */
    TreeMapField<N> getTreeMapField(String name);

    /**
     * Returns the smallest numeric value of a field, or null for an invalid or non-numeric field.
     */
    Double getNumericMin(TreeMapField field);

    /**
     * Returns the largest numeric value of a field, or null for an invalid or non-numeric field.
     */
    Double getNumericMax(TreeMapField field);

    TreeMapSettings getSettings();

    /**
     * Returns the field a group node was grouped on, or null for leaves and the root.
     */
    TreeMapField<N> getGroupByField(N node);

    String getLabelName(N node);

    /**
     * Color the flat rendering fills a node's shape with; null means the node is not painted flat.
     */
    Color getColor(N node);

    void setColor(N node, Color color);

    /**
     * Returns null where the shape is too small for an image; the cushion rendering then fills
     * with getCushionColor.
     */
    BufferedImage getCushionImage(N node);

    Color getCushionColor(N node);

    /**
     * Null when the node was not laid out yet or is hidden; renderings then skip the node.
     */
    Shape getShape(N node);

    void setShape(N node, Shape shape);

    /**
     * Returns the bounds of a node's shape, or null if it has none.
     */
    Rectangle2D getBounds(N node);

    /**
     * Returns the deepest laid-out node under the current root whose shape contains the point, or
     * null.
     */
    N getNode(Point point);

    N getProbing();

    /**
     * Fires the bound "probing" property.
     */
    void setProbing(N node);

    List<N> getHighlighting();

    /**
     * Fires the bound "highlighting" property.
     */
    void setHighlighting(List<N> nodes);

    List<N> getSelection();

    /**
     * Fires the bound "selection" property.
     */
    void setSelection(List<N> nodes);

    /**
     * Whether filtered-out nodes are hidden is decided by TreeMapSettings.isHideFilterResults.
     */
    MutableFilter<N> getFilter();

    /**
     * Whether search results are hidden is decided by TreeMapSettings.isHideSearchResults.
     */
    MutableFilter<N> getSearch();

    boolean isEveryValueUnique(TreeMapField<N> field);

    /**
     * Creates the color map a field uses until another one is set in its field settings.
     */
    MutableColorMap createDefaultColorMap(TreeMapField field);

    void addListener(TreeMapListener listener);

    void removeListener(TreeMapListener listener);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Returns the worker of the latest grouping or layout, or null if none was started.
     */
    TreeMapWorker getWorker();

    /**
     * Future of the latest worker's run; waiting on it waits for that run only, not for every
     * scheduled one.
     */
    Future getWorkerFuture();

    /**
     * Blocks until every scheduled grouping and layout is done.
     */
    void waitForTreeMapReady();
}
