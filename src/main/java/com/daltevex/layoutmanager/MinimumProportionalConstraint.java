package com.daltevex.layoutmanager;

/**
 * Proportional-layout constraint: the child gets at least its minimum length along the layout axis
 * and shares the space left over with the other children so constrained; plus insets. The container
 * asks for the child's preferred length.
 */
public class MinimumProportionalConstraint extends ProportionalConstraint {

    public MinimumProportionalConstraint(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }

    @Override
    int getLayoutLength(int minimumLength, int preferredLength) {
        // Base length before the share of the surplus. It is also what the container's minimum
        // size counts.
        return minimumLength;
    }

    @Override
    int getPreferredLength(int minimumLength, int preferredLength) {
        // The container's preferred size asks for the preferred length instead.
        return preferredLength;
    }

    @Override
    boolean takesRemainingSpace() {
        return true;
    }
}
