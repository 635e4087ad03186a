// Stands in for the commercial JIDE class of the same name, with the members that TreeMap's code uses.
package com.jidesoft.status;

import com.jidesoft.swing.JideBoxLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Horizontal status bar at the bottom of a window. Items are added left to right with a width
 * constraint of jide-oss {@link JideBoxLayout}: {@code "fix"} and {@code "flexible"} items keep
 * their preferred width (flexible ones shrink when space runs out), {@code "vary"} items share
 * the width left over.
 */
public class StatusBar extends JPanel {

    private static final int GAP = 2;

    public StatusBar() {
        setLayout(new JideBoxLayout(this, JideBoxLayout.LINE_AXIS, GAP));
        setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, 0));
    }
}
