package com.daltevex.treemap.v2.model;

import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.model.TreePlotModel;
import com.daltevex.colormap.ColorMap;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.filter.MutableFilter;
import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.Selection;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapModel;
import com.daltevex.treemap.v2.settings.MTreeMapSettings;
import com.daltevex.util.Predicate;

import java.awt.Component;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.table.TableModel;

import nu.xom.Element;

/**
 * Model of a treemap that adds coordinated selections and filters, per-column formats and color
 * maps, and load and save of its state to XOM elements.
 */
public interface MTreeMapModel<N> extends TreeMapModel<N> {

    // Coordinated Selections

    /**
     * Returns the probing selection.
     *
     * @return the probing selection
     */
    MutableSingleSelection<N> getProbingSelection();

    /**
     * Returns the highlighting selection.
     *
     * @return the highlighting selection
     */
    Selection<N> getHighlightingSelection();

    /**
     * Returns the selection selection.
     *
     * @return the selection selection
     */
    MutableSelection<N> getSelectionSelection();

    /**
     * Returns the filter selection.
     *
     * @return the filter selection
     */
    MutableFilter<N> getFilterFilter();

    /**
     * Returns the search selection.
     *
     * @return the search selection
     */
    MutableFilter<N> getSearchFilter();

    /**
     * Returns the format pattern kept for the column at this index.
     */
    String getFormatPattern(int columnIndex);

    void setFormatPattern(int columnIndex, String pattern);

    void setSearch(Predicate predicate);

    ComboBoxModel getLabelModel();

    /**
     * Returns the backgroundModel.
     *
     * @return the backgroundModel
     */
    ComboBoxModel getBackgroundModel();

    /**
     * Returns the sizeModel.
     *
     * @return the sizeModel
     */
    ComboBoxModel getSizeModel();

    /**
     * Returns the heightModel.
     *
     * @return the heightModel
     */
    ComboBoxModel getHeightModel();

    /**
     * Returns the colorModel.
     *
     * @return the colorModel
     */
    ComboBoxModel getColorModel();

    MTreeMapSettings getSettings();

    /**
     * Restores the model state from the given element; save writes it into one.
     */
    void load(Element element);

    void save(Element element);

    /**
     * Assigns, by name, the grouping, label, background, color, size and height variables in a
     * single call.
     */
    void setVariables(String groupByName, String labelName, String backgroundName, String colorName, String sizeName, String heightName);

    void reload(Component c);

    TableModel getTableModel();

    Set getValues(TreeMapField<N> column);

    double[] getNumericalValues(TreeMapField<N> column);

    /**
     * The three color map getters are per column, keyed by column index.
     */
    MutableColorMap getCategoricalColorMap(int columnIndex);

    MutableColorMap getPredefinedColorMap(int columnIndex);

    MutableColorMap getCustomColorMap(int columnIndex);

    /**
     * Returns the total size of the subtree under the given root node.
     */
    double getSumSize(N rootNode);

    TreeMapField<N> getGeometry();

    /**
     * Gets the treePlotModel.
     *
     * @return the treePlotModel
     */
    TreePlotModel<N> getTreePlotModel();

    Element savePredefinedColorMap(ColorMap colorMap);

    Element saveCustomColorMap(int columnIndex, ColorMap colorMap);

    Element saveCategoricalColorMap(ColorMap colorMap);

    /**
     * Reads a color map element into the target column and returns a string result.
     */
    String loadColormap(int targetColumnIndex, Element colorMapElement);
}
