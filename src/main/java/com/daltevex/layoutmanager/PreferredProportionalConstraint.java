package com.daltevex.layoutmanager;

/**
 * Proportional-layout constraint: the child keeps its preferred length along the layout axis, plus
 * insets.
 */
public class PreferredProportionalConstraint extends ProportionalConstraint {

    public PreferredProportionalConstraint(int top, int left, int bottom, int right) {
        super(top, left, bottom, right);
    }

    @Override
    int getLayoutLength(int minimumLength, int preferredLength) {
        // Used in the minimum, preferred and laid-out sizes alike. It takes no share of the
        // surplus.
        return preferredLength;
    }
}
