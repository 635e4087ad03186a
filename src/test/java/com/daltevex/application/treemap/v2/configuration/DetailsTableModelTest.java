/*
 * Checks which node's attributes a details table shows for a two-leaf tree map model: the probed
 * node when there is one, otherwise the selected node only when exactly one is selected. The test
 * builds the model from a small Swing table and waits for its layout. It then drives the model's
 * probing and selection and reads rows back, with column 0 holding attribute names and column 1
 * their values.
 */
package com.daltevex.application.treemap.v2.configuration;

import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.DefaultMTreeMapModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DetailsTableModelTest {

    @Test
    void showsTheProbedNodeElseTheSingleSelectedOne() throws Exception {
        final DefaultMTreeMapModel model = new DefaultMTreeMapModel(null, new DefaultTableModel(new Object[][]{{"a", 6.0}, {"b", 3.0}}, new Object[]{"Name", "Size"}), null);
        model.waitForTreeMapReady();
        // The empty task returns only after every event already queued on the Swing thread has
        // run, so work the layout posted there is finished before the children are read.
        SwingUtilities.invokeAndWait(() -> { });
        final List<AbstractMTreeMapNode> leaves = new ArrayList<>();
        model.getChildren(model.getRoot()).forEach(leaves::add);
        // Sorting by label makes leaves.get(0) the "a" row (size 6.0) and get(1) the "b" row (size
        // 3.0), whatever order the model gives them in.
        leaves.sort((n, m) -> n.getLabelName().compareTo(m.getLabelName()));

        final DetailsTableModel details = new DetailsTableModel(model);
        // A one-element array lets the listener lambda count events, since a captured local must
        // be effectively final.
        final int[] events = {0};
        details.addTableModelListener(e -> events[0]++);
        assertEquals(2, details.getRowCount());
        assertEquals("Size", details.getValueAt(1, 0));
        // With nothing probed or selected, the value column is empty.
        assertNull(details.getValueAt(1, 1));

        model.getProbingSelection().setSelected(leaves.get(0));
        // Probing one leaf fires exactly one change event to the table's listeners.
        assertEquals(1, events[0]);
        assertEquals("a", details.getValueAt(0, 1));
        assertEquals(6.0, details.getValueAt(1, 1));

        // without probing, the one selected node is shown; with two selected, none
        model.getSelectionSelection().setSelected(leaves.get(1));
        model.getProbingSelection().clearSelection();
        assertEquals(3.0, details.getValueAt(1, 1));
        model.getProbingSelection().setSelected(leaves.get(0));
        // Probing still wins here; once it is cleared, two selected nodes leave no single node to
        // show, so the value reads null.
        model.getSelectionSelection().setSelectedElements(leaves);
        model.getProbingSelection().clearSelection();
        assertNull(details.getValueAt(1, 1));
    }
}
