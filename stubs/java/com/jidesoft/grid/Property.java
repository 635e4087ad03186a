// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;

/**
 * One row of a {@link PropertyTable}: a named, typed value shown as display name (column 0) and
 * value (column 1), grouped under its category. Expert and hidden properties, and the children a
 * property shows, are applied by {@link PropertyTableModel#refresh()}. The value column is editable
 * when the property is; its renderer and editor are picked by the property's type and
 * {@link EditorContext}, its text by its {@link ConverterContext}.
 * <p>
 * Subclasses read and write the value; they fire a "value" property change when it is set.
 */
public abstract class Property extends AbstractExpandableRow {

    /** Column showing the display name (the tree column). */
    static final int NAME_COLUMN = 0;

    /** Column showing the value. */
    static final int VALUE_COLUMN = 1;

    private final String name;

    private final Class<?> type;

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private String displayName;

    private String description;

    private String category;

    private boolean expert;

    private boolean hidden;

    private boolean editable = true;

    private ConverterContext converterContext;

    private EditorContext editorContext;

    /**
     * @param name        the unique name the property is found by; also its first display name
     * @param description text telling what the property is for, or null
     * @param type        the class of the value
     */
    protected Property(String name, String description, Class<?> type) {
        this.name = name;
        this.displayName = name;
        this.description = description;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The category the property is grouped under, or null for none (the property is shown at the
     * top level).
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isExpert() {
        return expert;
    }

    /**
     * Expert properties are shown only when the model shows expert properties.
     */
    public void setExpert(boolean expert) {
        this.expert = expert;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Class<?> getType() {
        return type;
    }

    public ConverterContext getConverterContext() {
        return converterContext;
    }

    public void setConverterContext(ConverterContext context) {
        this.converterContext = context;
    }

    public EditorContext getEditorContext() {
        return editorContext;
    }

    public void setEditorContext(EditorContext context) {
        this.editorContext = context;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    /**
     * Listens to changes of one property of this Property, e.g. "value".
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * The properties nested in this one, hidden and expert ones included; none unless a subclass
     * gives some. {@link PropertyTableModel#refresh()} shows the visible ones as children.
     */
    protected List<? extends Property> getSubProperties() {
        return Collections.emptyList();
    }

    @Override
    public Object getValueAt(int column) {
        return column == NAME_COLUMN ? getDisplayName() : getValue();
    }

    @Override
    public Class<?> getCellClassAt(int column) {
        return column == NAME_COLUMN ? String.class : getType();
    }
}
