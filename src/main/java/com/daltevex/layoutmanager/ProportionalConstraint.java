package com.daltevex.layoutmanager;

import java.awt.Insets;

/**
 * Base of the constraints of the proportional layout managers: decides the length of a child along
 * the layout axis and keeps the empty space (insets) around it.
 */
abstract class ProportionalConstraint {
    private final Insets insets;

    ProportionalConstraint(int top, int left, int bottom, int right) {
        // getInsets hands out this same instance, shared by every child that uses the constraint.
        insets = new Insets(top, left, bottom, right);
    }

    Insets getInsets() {
        return insets;
    }

    /**
     * Length along the axis the child gets in a layout, before any space left over is shared out; it
     * also makes up the container's minimum size.
     */
    abstract int getLayoutLength(int minimumLength, int preferredLength);

    /**
     * Length along the axis the child adds to the container's preferred size.
     */
    int getPreferredLength(int minimumLength, int preferredLength) {
        // By default the preferred size uses the same length as the layout.
        return getLayoutLength(minimumLength, preferredLength);
    }

    /**
     * Whether the child also takes a share of the space left over along the axis.
     */
    boolean takesRemainingSpace() {
        // By default a child gets no share of the space left over.
        return false;
    }
}
