// Stand-in for the commercial JIDE class com.jidesoft.grid.TableHeaderPopupMenuInstaller: installs a right-click popup menu on a table header.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Shows a popup menu on right-click (the platform's popup trigger) in a table's header, built afresh
 * each time by the added customizers in the order they were added; nothing shows when they add no
 * entries.
 */
public class TableHeaderPopupMenuInstaller {

    private final List<TableHeaderPopupMenuCustomizer> customizers = new ArrayList<>();

    public TableHeaderPopupMenuInstaller(JTable table) {
        final JTableHeader header = table.getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    final JPopupMenu popup = new JPopupMenu();
                    final int column = header.columnAtPoint(e.getPoint());
                    for (TableHeaderPopupMenuCustomizer customizer : customizers) {
                        customizer.customizePopupMenu(header, popup, column);
                    }
                    if (popup.getComponentCount() > 0) {
                        popup.show(header, e.getX(), e.getY());
                    }
                }
            }
        });
    }

    public void addTableHeaderPopupMenuCustomizer(TableHeaderPopupMenuCustomizer customizer) {
        customizers.add(customizer);
    }
}
