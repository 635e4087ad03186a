package com.daltevex.treemap.v2.model;

/**
 * An empty variable. Can be used to indicate that there is no variable assigned to a certain aesthetic property.
 */
public class NoTreeMapVariable {
    /**
     * Every query returns an empty answer: no class, no rows, a null value and false for each
     * flag.
     */
    public Class getMembership() {
        return null;
    }

    /**
     * The name "None" is what a chooser shows for an unassigned property.
     */
    public String getName() {
        return "None";
    }

    public int getRowCount() {
        return 0;
    }

    public Object getValue(int i) {
        return null;
    }

    public boolean isNumerical() {
        return false;
    }

    public boolean isTemporal() {
        return false;
    }

    public boolean isVisual() {
        return false;
    }

    public boolean isHierarchical() {
        return false;
    }

    public boolean isValid() {
        return false;
    }

    public boolean isEveryValueUnique() {
        return false;
    }

    /**
     * An index of -1 means there is no column behind this variable.
     */
    public int getIndex() {
        return -1;
    }
}
