/*
 * Placeholder field description with fixed answers: named "Dummy", typed Object, no rows, null
 * values, every flag false and index -1.
 */
package com.daltevex.treemap.v2.model;

public class DummyTreeMapVariable {

    public Class getMembership() {
        return Object.class;
    }

    public String getName() {
        return "Dummy";
    }

    public int getRowCount() {
        return 0;
    }

    public Object getValue(int row) {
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

    public boolean isValid() {
        return false;
    }

    public boolean isEveryValueUnique() {
        return false;
    }

    public boolean isHierarchical() {
        return false;
    }

    /**
     * -1 is a negative index, the same test MDefaultTreeMapVariable uses to mark a field invalid.
     */
    public int getIndex() {
        return -1;
    }
}
