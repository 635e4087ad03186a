// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree table model of {@link Property} rows with two columns, name and value. Properties with a
 * category are grouped under one expandable row per category (in the order the categories first
 * occur), the others are top-level rows; a property's visible sub-properties are its children.
 * Hidden properties are left out, and so are expert ones unless expert properties are shown.
 * <p>
 * Changing properties (flags, categories, nested properties) takes effect on {@link #refresh()},
 * which also shows current values. Rows keep their expanded state across refreshes.
 */
public class PropertyTableModel<T extends Property> extends TreeTableModel {

    private static final String[] COLUMN_NAMES = {"Name", "Value"};

    /** Key prefixes of the expansion state, keeping category and property names apart. */
    private static final String CATEGORY_KEY = "category:";

    private static final String PROPERTY_KEY = "property:";

    private final List<T> properties;

    private final Map<String, CategoryRow> categoryRows = new HashMap<>();

    private boolean showExpert;

    public PropertyTableModel(List<T> properties) {
        super(Collections.emptyList());
        this.properties = new ArrayList<>(properties);
        refresh();
    }

    /**
     * The property of that name among all properties, nested ones included, or null.
     */
    public T getProperty(String name) {
        for (T property : getProperties(true)) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * All properties of the model, hidden and expert ones included; with includeChildren also
     * their nested properties (each after its parent).
     */
    public List<T> getProperties(boolean includeChildren) {
        List<T> result = new ArrayList<>();
        for (T property : properties) {
            result.add(property);
            if (includeChildren) {
                addSubProperties(property, result);
            }
        }
        return result;
    }

    /**
     * Whether expert properties are shown; takes effect on {@link #refresh()}.
     */
    public void setShowExpert(boolean showExpert) {
        this.showExpert = showExpert;
    }

    /**
     * Rebuilds the rows from the properties' current categories, flags and nested properties and
     * tells listeners that all values may have changed.
     */
    public void refresh() {
        Map<String, List<Property>> byCategory = new LinkedHashMap<>();
        List<Object> topRows = new ArrayList<>();
        for (T property : properties) {
            if (!isVisible(property)) {
                continue;
            }
            showChildren(property);
            String category = property.getCategory();
            if (category == null) {
                property.setParent(null);
                topRows.add(property);
            } else {
                if (!byCategory.containsKey(category)) {
                    byCategory.put(category, new ArrayList<>());
                    topRows.add(categoryRows.computeIfAbsent(category, CategoryRow::new));
                }
                byCategory.get(category).add(property);
            }
        }
        byCategory.forEach((category, members) -> categoryRows.get(category).setChildren(members));
        setOriginalRows(topRows);
    }

    /**
     * Which rows are expanded, by category or property name; give it to
     * {@link #setExpansionState(Map)} of this or another property model.
     */
    public Map<?, ?> getExpansionState() {
        Map<String, Boolean> state = new HashMap<>();
        for (Row row : getOriginalRows()) {
            collectExpansion(row, state);
        }
        return state;
    }

    /**
     * Expands and collapses the rows named in a state from {@link #getExpansionState()}; rows it
     * does not name are left as they are. A row is expanded only where its parent is.
     */
    public void setExpansionState(Map<?, ?> state) {
        for (Row row : new ArrayList<>(getOriginalRows())) {
            applyExpansion(row, state);
        }
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        return columnIndex == Property.VALUE_COLUMN && row instanceof Property && ((Property) row).isEditable();
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        if (columnIndex == Property.VALUE_COLUMN && row instanceof Property) {
            ((Property) row).setValue(value);
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    @Override
    public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        return columnIndex == Property.VALUE_COLUMN && row instanceof Property ? ((Property) row).getConverterContext() : null;
    }

    @Override
    public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
        Row row = getRowAt(rowIndex);
        return columnIndex == Property.VALUE_COLUMN && row instanceof Property ? ((Property) row).getEditorContext() : null;
    }

    private boolean isVisible(Property property) {
        return !property.isHidden() && (showExpert || !property.isExpert());
    }

    /**
     * Makes the visible sub-properties the children of the property, down the whole tree.
     */
    private void showChildren(Property property) {
        List<Property> children = new ArrayList<>();
        for (Property child : property.getSubProperties()) {
            if (isVisible(child)) {
                showChildren(child);
                children.add(child);
            }
        }
        property.setChildren(children);
    }

    @SuppressWarnings("unchecked")
    private void addSubProperties(Property property, List<T> result) {
        for (Property child : property.getSubProperties()) {
            result.add((T) child);
            addSubProperties(child, result);
        }
    }

    private void collectExpansion(Row row, Map<String, Boolean> state) {
        if (isExpandable(row)) {
            state.put(keyOf(row), isExpanded(row));
            for (Row child : getChildRows(row)) {
                collectExpansion(child, state);
            }
        }
    }

    private void applyExpansion(Row row, Map<?, ?> state) {
        Object expanded = state.get(keyOf(row));
        if (Boolean.TRUE.equals(expanded) && (row.getParent() == null || isExpanded(row.getParent()))) {
            expandRow(row, true);
        } else if (Boolean.FALSE.equals(expanded)) {
            expandRow(row, false);
        }
        for (Row child : getChildRows(row)) {
            applyExpansion(child, state);
        }
    }

    private static String keyOf(Row row) {
        return row instanceof CategoryRow ? CATEGORY_KEY + ((CategoryRow) row).category : PROPERTY_KEY + ((Property) row).getName();
    }

    /**
     * The row grouping the properties of one category; its name is shown in the name column.
     */
    static final class CategoryRow extends AbstractExpandableRow {

        private final String category;

        CategoryRow(String category) {
            this.category = category;
        }

        @Override
        public Object getValueAt(int column) {
            return column == Property.NAME_COLUMN ? category : null;
        }

        @Override
        public Class<?> getCellClassAt(int column) {
            return column == Property.NAME_COLUMN ? String.class : Object.class;
        }
    }
}
