// Stand-in for the commercial JIDE class com.jidesoft.grid.TableHeaderPopupMenuCustomizer: contributes entries to a table header's popup menu.
package com.jidesoft.grid;

import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

/**
 * Contributes entries to the right-click popup menu of a table header; see
 * {@link TableHeaderPopupMenuInstaller}.
 */
public interface TableHeaderPopupMenuCustomizer {

    /**
     * Adds entries to the popup about to be shown for the header.
     *
     * @param clickingColumn the view column under the mouse, or -1
     */
    void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn);
}
