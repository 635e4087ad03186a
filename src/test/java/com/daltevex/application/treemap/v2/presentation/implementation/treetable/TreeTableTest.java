/*
 * Tests RowStripeTreeTable over a jide TreeTableModel holding the tree a (a1, a2 (a2x)), b. The
 * constructor binds the table to the model and records every model event as a short string in
 * events. visible() reads back the rows on display, and the tests compare that text before and
 * after expanding and collapsing. Other tests cover bulk expansion, expanding a hidden row, row
 * striping, and whether the event thread stays free when a TreeTablePanel gets a model whose
 * layout is still running.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treetable;

import com.daltevex.application.treemap.v2.model.DefaultCalculatedMTreeMapModel;
import com.jidesoft.grid.AbstractExpandableRow;
import com.jidesoft.grid.TreeTableModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Expands and collapses a small tree through RowStripeTreeTable: a (a1, a2 (a2x)), b.
 */
class TreeTableTest {

    /**
     * Answers every column with its name, so visible() can read any row through column 0; with no
     * children given, setChildren gets an empty list and the row is a leaf.
     */
    private static final class NamedRow extends AbstractExpandableRow {
        private final String name;

        NamedRow(String name, NamedRow... children) {
            this.name = name;
            setChildren(Arrays.asList(children));
        }

        @Override
        public Object getValueAt(int column) {
            return name;
        }
    }

    /**
     * a2 is kept in a field so a test can expand it while its parent is still collapsed.
     */
    private final NamedRow a2 = new NamedRow("a2", new NamedRow("a2x"));
    private final NamedRow a = new NamedRow("a", new NamedRow("a1"), a2);
    private final NamedRow b = new NamedRow("b");
    /**
     * The anonymous subclass fixes the column count at one.
     */
    private final TreeTableModel model = new TreeTableModel(Arrays.asList(a, b)) {
        @Override
        public int getColumnCount() {
            return 1;
        }
    };
    private final RowStripeTreeTable table = new RowStripeTreeTable();
    private final List<String> events = new ArrayList<>();

    TreeTableTest() {
        table.setModel(model);
        // Each event is stored as its type, first row and last row, so inserting rows 1 to 2 is
        // recorded as TableModelEvent.INSERT followed by ":1-2".
        model.addTableModelListener(e -> events.add(e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow()));
    }

    /**
     * Joins the names of the displayed rows in display order with single spaces; trim drops the
     * trailing space, and an empty table gives "".
     */
    private String visible() {
        final StringBuilder names = new StringBuilder();
        for (int row = 0; row < table.getRowCount(); row++) {
            names.append(table.getRowAt(row).getValueAt(0)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    void expandAndCollapseRowsFireInsertionsAndDeletions() {
        assertEquals("a b", visible());
        // Row 1 is b, selected so the next step can check that the selection follows b after rows
        // are inserted above it.
        table.setRowSelectionInterval(1, 1);

        // Expanding a inserts a1 and a2 at rows 1 and 2, which moves b from row 1 to row 3.
        table.expandRow(0, true);
        assertEquals("a a1 a2 b", visible());
        assertEquals(TableModelEvent.INSERT + ":1-2", events.get(events.size() - 1));
        // the selected row b moved down with the insertion
        assertSame(b, table.getRowAt(table.getSelectedRow()));

        // Row 2 is now a2, so its child a2x appears at row 3 and b moves to row 4.
        table.expandRow(2, true);
        assertEquals("a a1 a2 a2x b", visible());

        // Clearing first means an empty list afterwards proves that expanding a leaf fired no
        // event.
        events.clear();
        table.expandRow(4, true); // b is a leaf
        assertEquals(List.of(), events);

        // Collapsing a removes a1, a2 and a2x, and the last event is one DELETE covering rows 1 to
        // 3.
        table.expandRow(0, false);
        assertEquals("a b", visible());
        assertEquals(TableModelEvent.DELETE + ":1-3", events.get(events.size() - 1));

        // collapsing a also collapsed a2
        table.expandRow(0, true);
        assertEquals("a a1 a2 b", visible());
    }

    @Test
    void expandAllFirstLevelAndCollapseAll() {
        table.expandAll();
        assertEquals("a a1 a2 a2x b", visible());
        table.collapseAll();
        assertEquals("a b", visible());
        table.expandFirstLevel();
        assertEquals("a a1 a2 b", visible());
        // Four rows are shown here (indices 0 to 3), so both -1 and 4 fall outside and must give
        // null.
        assertNull(table.getRowAt(-1));
        assertNull(table.getRowAt(4));
    }

    @Test
    void expandingHiddenRowExpandsItsAncestors() {
        // a is still collapsed here, yet expanding a2 through the model also shows a's children.
        model.expandRow(a2, true);
        assertEquals("a a1 a2 a2x b", visible());
    }

    @Test
    void settingAModelWhileItsLayoutRunsLeavesTheEventThreadFree() throws Exception {
        // the layout worker reads the table slowly, as from a remote source, until released
        final CountDownLatch release = new CountDownLatch(1);
        // Calls from the thread named "TreeMap worker" wait on release for up to ten seconds
        // before reading; reads from any other thread pass straight through.
        final DefaultTableModel sales = new DefaultTableModel(new Object[][]{{"East", 10}, {"West", 20}}, new Object[]{"Region", "Sales"}) {
            @Override
            public Object getValueAt(int row, int column) {
                if (Thread.currentThread().getName().equals("TreeMap worker")) {
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that catching the exception cleared.
                        Thread.currentThread().interrupt();
                    }
                }
                return super.getValueAt(row, column);
            }
        };
        final DefaultCalculatedMTreeMapModel treeMapModel = new DefaultCalculatedMTreeMapModel(null, sales, null);
        treeMapModel.setVariables("Region", null, null, null, "Sales", null);
        try {
            // The worker is held inside getValueAt, so the layout future must still be unfinished
            // at this point.
            assertFalse(treeMapModel.getWorkerFuture().isDone());
            final TreeTablePanel panel = new TreeTablePanel();
            // setModel runs on the event thread; a task queued behind it can run within three
            // seconds only if setModel returned without waiting for the held layout.
            SwingUtilities.invokeAndWait(() -> panel.setModel(treeMapModel));
            final CountDownLatch handled = new CountDownLatch(1);
            SwingUtilities.invokeLater(handled::countDown);
            assertTrue(handled.await(3, TimeUnit.SECONDS));
        } finally {
            // Releasing in finally frees the worker even when an assertion fails, so it is not
            // left waiting out its ten seconds.
            release.countDown();
        }
        // Waits for the released layout to finish before the test ends.
        treeMapModel.waitForTreeMapReady();
    }

    @Test
    void rowsAreStriped() {
        // Rows 0 and 1 are rendered in column 0, and their backgrounds must differ.
        final Color even = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground();
        final Color odd = table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0).getBackground();
        assertNotEquals(even, odd);
    }
}
