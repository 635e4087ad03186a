/*
 * Sizes and places children along one axis chosen once by the constructor flag; each length,
 * breadth and inset helper at the end swaps x and y on that flag, so one body serves both
 * directions. Constraints live in a per-component map that the add and remove callbacks keep up to
 * date. Nothing is cached: each size query and each layout reads the children's current minimum
 * and preferred sizes again. layoutContainer works in two passes, first measuring base lengths and
 * the space they use, then sharing out the surplus and setting bounds.
 */
package com.daltevex.layoutmanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared logic of the horizontal and vertical proportional layouts. The visible children are placed
 * one after the other along the axis in add order and fill the container across it. Along the axis a
 * child with a {@link FixedProportionalConstraint} gets its fixed length, one with a
 * {@link PreferredProportionalConstraint} its preferred length, and one with a
 * {@link MinimumProportionalConstraint} its minimum length plus an equal share of the space left
 * over. Each constraint's insets are kept free around its child. Children without a constraint
 * (for example added before this manager was set) count as minimum-constrained with no insets.
 */
abstract class AbstractProportionalLayoutManager implements LayoutManager2 {
    /**
     * One instance is shared by every manager and every unconstrained child; its insets are only
     * read here.
     */
    private static final ProportionalConstraint DEFAULT_CONSTRAINT = new MinimumProportionalConstraint(0, 0, 0, 0);

    /** True when the children are laid out along x, false along y. */
    private final boolean horizontal;
    /**
     * An entry exists only while the last constraint added for a component was a
     * ProportionalConstraint.
     */
    private final Map<Component, ProportionalConstraint> constraints = new HashMap<Component, ProportionalConstraint>();

    AbstractProportionalLayoutManager(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Any other object, null included, drops an earlier entry, so a re-added child does not keep a
     * stale constraint.
     */
    public void addLayoutComponent(Component comp, Object constraint) {
        if (constraint instanceof ProportionalConstraint) {
            constraints.put(comp, (ProportionalConstraint) constraint);
        } else {
            constraints.remove(comp);
        }
    }

    /**
     * Adding by name carries no constraint, so the child falls back to the default.
     */
    public void addLayoutComponent(String name, Component comp) {
        constraints.remove(comp);
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
        // Nothing is cached.
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    public void layoutContainer(Container parent) {
        final Insets parentInsets = parent.getInsets();
        // This can be negative when the parent is smaller than its insets; the surplus is then
        // clamped to zero and children keep their base lengths, running past the end.
        final int available = length(parent.getSize()) - lengthInsets(parentInsets);
        final int breadth = breadth(parent.getSize()) - breadthInsets(parentInsets);

        final List<Component> children = visibleChildren(parent);
        final int[] lengths = new int[children.size()];
        int used = 0;
        int sharing = 0;
        for (int i = 0; i < lengths.length; i++) {
            final Component child = children.get(i);
            final ProportionalConstraint constraint = getConstraint(child);
            // First pass: base lengths, plus the total they use with each child's insets, and a
            // count of the children that share the surplus.
            lengths[i] = constraint.getLayoutLength(length(child.getMinimumSize()), length(child.getPreferredSize()));
            used += lengths[i] + lengthInsets(constraint.getInsets());
            if (constraint.takesRemainingSpace()) {
                sharing++;
            }
        }

        // Any shortfall is never taken back from children; they only gain.
        final int surplus = Math.max(0, available - used);
        int shared = 0;
        int position = leading(parentInsets);
        for (int i = 0; i < lengths.length; i++) {
            final Component child = children.get(i);
            final ProportionalConstraint constraint = getConstraint(child);
            final Insets insets = constraint.getInsets();
            int length = lengths[i];
            if (constraint.takesRemainingSpace()) {
                // Cumulative rounding spreads the remainder over the sharing children.
                length += surplus * (shared + 1) / sharing - surplus * shared / sharing;
                shared++;
            }
            position += leading(insets);
            // Across the axis every child starts at the parent's inset plus its own constraint
            // inset.
            final int offset = crossLeading(parentInsets) + crossLeading(insets);
            // Clamped so large insets in a thin container give zero rather than a negative size.
            final int childBreadth = Math.max(0, breadth - breadthInsets(insets));
            if (horizontal) {
                child.setBounds(position, offset, length, childBreadth);
            } else {
                child.setBounds(offset, position, childBreadth, length);
            }
            position += length + trailing(insets);
        }
    }

    private Dimension layoutSize(Container parent, boolean preferred) {
        int length = 0;
        int breadth = 0;
        for (Component child : visibleChildren(parent)) {
            final ProportionalConstraint constraint = getConstraint(child);
            final Dimension minimumSize = child.getMinimumSize();
            final Dimension preferredSize = child.getPreferredSize();
            // For a minimum-constrained child the preferred size counts its preferred length and
            // the minimum size its minimum length; fixed and preferred constraints give the same
            // length for both.
            final int childLength = preferred
                    ? constraint.getPreferredLength(length(minimumSize), length(preferredSize))
                    : constraint.getLayoutLength(length(minimumSize), length(preferredSize));
            length += childLength + lengthInsets(constraint.getInsets());
            // The container is as broad as its broadest child plus that child's insets.
            breadth = Math.max(breadth, breadth(preferred ? preferredSize : minimumSize) + breadthInsets(constraint.getInsets()));
        }
        final Insets parentInsets = parent.getInsets();
        length += lengthInsets(parentInsets);
        breadth += breadthInsets(parentInsets);
        // Length and breadth are swapped back into width and height for the vertical case.
        return horizontal ? new Dimension(length, breadth) : new Dimension(breadth, length);
    }

    /**
     * Hidden children are neither measured nor moved, so they keep whatever bounds they had.
     */
    private static List<Component> visibleChildren(Container parent) {
        final List<Component> children = new ArrayList<Component>();
        for (Component child : parent.getComponents()) {
            if (child.isVisible()) {
                children.add(child);
            }
        }
        return children;
    }

    private ProportionalConstraint getConstraint(Component child) {
        final ProportionalConstraint constraint = constraints.get(child);
        return constraint != null ? constraint : DEFAULT_CONSTRAINT;
    }

    private int length(Dimension size) {
        return horizontal ? size.width : size.height;
    }

    private int breadth(Dimension size) {
        return horizontal ? size.height : size.width;
    }

    private int leading(Insets insets) {
        return horizontal ? insets.left : insets.top;
    }

    private int trailing(Insets insets) {
        return horizontal ? insets.right : insets.bottom;
    }

    private int crossLeading(Insets insets) {
        return horizontal ? insets.top : insets.left;
    }

    private int lengthInsets(Insets insets) {
        return horizontal ? insets.left + insets.right : insets.top + insets.bottom;
    }

    private int breadthInsets(Insets insets) {
        return horizontal ? insets.top + insets.bottom : insets.left + insets.right;
    }
}
