/*
 * Field description for one column of a TreeMapModel: type, name and values are read from the
 * model by column index on every call, and the column's type decides which kind flags are true. A
 * negative column marks the field invalid. Two instances are equal when they are the same class
 * and hold the same column, whatever model they refer to, and the hash is the column index.
 */
package com.daltevex.treemap.v2.model;

import com.daltevex.data.type.series.Series;
import com.daltevex.treemap.AbstractTreeMapField;
import com.daltevex.treemap.TreeMapFieldSettings;
import com.daltevex.treemap.TreeMapModel;

import java.awt.image.BufferedImage;
import java.util.Date;

import javax.swing.Icon;

public class MDefaultTreeMapVariable<N> extends AbstractTreeMapField<N> {
    private final TreeMapModel model;
    private final int column;

    public MDefaultTreeMapVariable(TreeMapModel model, int column) {
        this.model = model;
        this.column = column;
    }

    public Class getType() {
        return model.getColumnClass(column);
    }

    public String getName() {
        return model.getColumnName(column);
    }

    public Object getValue(N object) {
        return model.getValueAt(object, column);
    }

    public boolean isNumerical() {
        if (getType() != null) {
            // Among primitive types only double counts as numerical; boxed types and other Number
            // subclasses count through isAssignableFrom.
            return double.class.equals(getType()) || Number.class.isAssignableFrom(getType());
        } else {
            return false;
        }
    }

    public boolean isTemporal() {
        if (getType() != null) {
            return Date.class.isAssignableFrom(getType());
        } else {
            return false;
        }
    }

    public boolean isVisual() {
        if (getType() != null) {
            return Series.class.isAssignableFrom(getType()) || BufferedImage.class.isAssignableFrom(getType()) || Icon.class.isAssignableFrom(getType());
        } else {
            return false;
        }
    }

    public boolean isHierarchical() {
        if (getType() != null) {
            // An array column type marks the field hierarchical, matching doGroupBy in
            // DefaultMTreeMapModel, which turns an array cell into one tree level per element.
            return getType().isArray();
        } else {
            return false;
        }
    }

    public boolean isValid() {
        return column >= 0;
    }

    @Override
    public String toString() {
        return getName();
    }

    public int getIndex() {
        return column;
    }

    protected TreeMapModel getTreeMapModel() {
        return model;
    }

    public TreeMapFieldSettings getSettings() {
        // Settings are fetched from the model on each call rather than kept in a field.
        return model.getSettings().getFieldSettings(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MDefaultTreeMapVariable that = (MDefaultTreeMapVariable) o;

        if (column != that.column) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return column;
    }
}
