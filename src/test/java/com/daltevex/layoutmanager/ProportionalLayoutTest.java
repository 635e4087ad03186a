/*
 * Checks that the horizontal and vertical proportional layout managers size and place children by
 * constraint kind: fixed lengths with insets, preferred lengths, and minimum-constrained children
 * that share the space left over. Each test builds a panel of plain children made by child, checks
 * the panel's preferred and minimum size, then sets a size, calls doLayout and compares each
 * child's bounds.
 */
package com.daltevex.layoutmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class ProportionalLayoutTest {

    /**
     * Gives a square minimum size and a separate preferred size, so a test can tell which of the
     * two the layout used for a child.
     */
    private static JPanel child(int minimumLength, int preferredWidth, int preferredHeight) {
        final JPanel child = new JPanel();
        child.setMinimumSize(new Dimension(minimumLength, minimumLength));
        child.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
        return child;
    }

    @Test
    void horizontalFixedPreferredAndMinimumWithInsets() {
        final JPanel panel = new JPanel(new HorizontalProportionalLayoutManager());
        final JPanel fixed = child(0, 7, 7);
        final JPanel preferred = child(0, 20, 10);
        final JPanel minimum = child(5, 30, 15);
        // The expected bounds show the argument order as length, top, left, bottom, right: x is
        // the left inset 2, y the top inset 1, and the next child starts at 2 + 12 + 4 = 18.
        panel.add(fixed, new FixedProportionalConstraint(12, 1, 2, 3, 4));
        panel.add(preferred, new PreferredProportionalConstraint(0, 0, 0, 0));
        panel.add(minimum, new MinimumProportionalConstraint(0, 0, 0, 0));

        // Preferred size asks for the minimum-constrained child's preferred width.
        assertEquals(new Dimension(2 + 12 + 4 + 20 + 30, 15), panel.getPreferredSize());
        // The minimum width counts the minimum-constrained child by its minimum 5 instead of its
        // preferred 30; the other children count as in the preferred size.
        assertEquals(2 + 12 + 4 + 20 + 5, panel.getMinimumSize().width);

        panel.setSize(100, 40);
        panel.doLayout();
        // The height is 40 minus the top and bottom insets: 40 - 1 - 3 = 36.
        assertEquals(new Rectangle(2, 1, 12, 36), fixed.getBounds());
        assertEquals(new Rectangle(18, 0, 20, 40), preferred.getBounds());
        // The minimum-constrained child takes the rest: 100 - 38.
        assertEquals(new Rectangle(38, 0, 62, 40), minimum.getBounds());
    }

    @Test
    void verticalSetAfterChildrenSharesRemainingSpaceAndSkipsHidden() {
        // The panel starts with its default layout, and the three children are added without
        // constraints before the proportional manager is set.
        final JPanel panel = new JPanel();
        final JPanel first = child(10, 1, 1);
        final JPanel hidden = child(50, 1, 1);
        final JPanel second = child(20, 1, 1);
        panel.add(first);
        panel.add(hidden);
        panel.add(second);
        hidden.setVisible(false);
        panel.setLayout(new VerticalProportionalLayoutManager());
        final JPanel fixed = child(0, 1, 1);
        // Left inset 5 and length 12, so in a 30-wide panel the fixed child is 25 wide and 12
        // high.
        panel.add(fixed, new FixedProportionalConstraint(12, 0, 5, 0, 0));

        // Sums the minimum heights of the visible unconstrained children, 10 and 20, plus the
        // fixed length 12; the hidden child's 50 is left out.
        assertEquals(10 + 20 + 12, panel.getMinimumSize().height);

        panel.setSize(30, 101);
        panel.doLayout();
        // Children without a constraint count as minimum-constrained: 59 pixels left over, split 29 + 30.
        assertEquals(new Rectangle(0, 0, 30, 39), first.getBounds());
        // The second child gets 20 + 30 = 50 and starts right under the first at 10 + 29 = 39.
        assertEquals(new Rectangle(0, 39, 30, 50), second.getBounds());
        // The fixed child comes last, at y 39 + 50 = 89.
        assertEquals(new Rectangle(5, 89, 25, 12), fixed.getBounds());
    }
}
