package com.daltevex.jide;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box whose popup list can stretch to fit its widest item when the combo box itself is
 * narrower; used to pick variables with long names.
 */
public class MListComboBox extends JComboBox<Object> {

    /**
     * Off by default, so the popup is as wide as the combo box.
     */
    private boolean stretchToFit;

    /**
     * Whether the popup is at least as wide as its widest item (else as wide as the combo box).
     */
    public void setStretchToFit(boolean stretchToFit) {
        this.stretchToFit = stretchToFit;
    }

    /**
     * Also makes the popup of the new UI stretch: as the popup is about to show, after the UI has
     * sized its scroll pane to the combo box, the scroll pane is widened to the list.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // Child 0 is expected to be the UI's popup. The type checks cover UIs that return
        // something else.
        final Object popup = getUI().getAccessibleChild(this, 0);
        // Both types are needed: JPopupMenu to attach the listener, ComboPopup to reach the list.
        if (popup instanceof JPopupMenu && popup instanceof ComboPopup) {
            ((JPopupMenu) popup).addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    // The flag is read at show time, so a change applies to the next popup.
                    if (stretchToFit) {
                        stretch(((ComboPopup) popup).getList());
                    }
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }
    }

    private static void stretch(JList<?> list) {
        // The width is set on the popup's scroll pane that holds the list.
        final JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, list);
        final Dimension size = scroller.getPreferredSize();
        // Adds the scroll bar's width so a scrolling list keeps its widest item in view. Example:
        // list 300 and bar 15 against a pane of 120 give 315.
        size.width = Math.max(size.width, list.getPreferredSize().width + scroller.getVerticalScrollBar().getPreferredSize().width);
        scroller.setPreferredSize(size);
    }
}
