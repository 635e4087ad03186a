// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework;

/**
 * {@link DataModel} holding its document data in memory.
 */
public class BasicDataModel implements DataModel {

    private Object criteria;
    private Object data;
    private String name;
    private boolean modified;

    /**
     * The document data (for a treemap document its model, for a text document its text).
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getCriteria() {
        return criteria;
    }

    public void setCriteria(Object criteria) {
        this.criteria = criteria;
    }

    /**
     * The name given with {@link #setName}, else the criteria as text, else "Untitled".
     */
    public String getName() {
        if (name != null) {
            return name;
        }
        return criteria != null ? String.valueOf(criteria) : "Untitled";
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Loads the data when the application opens the document. The data of this model is already
     * in memory, so there is nothing to read; subclasses that read their data override it.
     */
    public void openData() throws DataModelException {
    }

    /**
     * True when the document has changes that were not saved; closing it then asks to save.
     */
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
