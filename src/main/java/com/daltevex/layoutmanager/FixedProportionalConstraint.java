package com.daltevex.layoutmanager;

/**
 * Proportional-layout constraint giving a child a fixed length in pixels along the layout axis, plus
 * insets.
 */
public class FixedProportionalConstraint extends ProportionalConstraint {
    private final int size;

    public FixedProportionalConstraint(int size, int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
        this.size = size;
    }

    @Override
    int getLayoutLength(int minimumLength, int preferredLength) {
        // Ignores the child's own sizes, so the same length appears in the minimum, preferred and
        // laid-out sizes.
        return size;
    }
}
