/*
 * Checks the selection models. SimpleSelection must fire only when the selected elements or their
 * order change, and report the elements that were added or removed. SimpleSingleSelection must
 * fire both its single-selection event and its plain selection event only when the value changes
 * by equals. SingleSelectionComboBoxModel must keep a combo box and a single selection in step in
 * both directions.
 */
package com.daltevex.selection;

import com.daltevex.selection.implementation.SimpleSelection;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.daltevex.selection.swing.SingleSelectionComboBoxModel;
import org.junit.jupiter.api.Test;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class SelectionTest {

    @Test
    void multiSelectionFiresOnlyOnChangeWithAddedAndRemoved() {
        SimpleSelection<String> s = new SimpleSelection<>();
        List<Set<String>> events = new ArrayList<>();
        s.addSelectionListener(e -> events.add(e.getAffected()));

        s.setSelectedElements(List.of("a", "b"));
        // The same elements passed again, this time as an array, fire nothing.
        s.setSelectedElements(new Object[]{"a", "b"});
        assertEquals(1, events.size());

        s.setSelectedElements(List.of("b", "c"));
        // The affected set holds only what changed, a removed and c added; b, selected both before
        // and after, is left out.
        assertEquals(Set.of("a", "c"), events.get(1));

        // The same elements in another order still fire, and the selected set keeps the order they
        // were given in.
        s.setSelectedElements(List.of("c", "b"));
        assertEquals(3, events.size(), "reordering changes the group-by order");
        assertEquals(List.of("c", "b"), new ArrayList<>(s.getSelectedSet()));

        // Exactly one event fires across these two calls, and the selection ends up inactive.
        s.setSelectedElements((Object[]) null);
        s.clearSelection();
        assertFalse(s.isActive());
        assertEquals(4, events.size());
    }

    @Test
    void singleSelectionFiresBothEventsOnlyWhenValueChanges() {
        SimpleSingleSelection<String> s = new SimpleSingleSelection<>("x");
        List<Object> single = new ArrayList<>();
        List<Set<String>> plain = new ArrayList<>();
        s.addSingleSelectionListener(e -> single.add(e.getCurrentSelection()));
        s.addSelectionListener(e -> plain.add(e.getAffected()));

        // A distinct but equal string fires nothing, so values are compared with equals and not by
        // identity.
        s.setSelected(new String("x"));
        assertTrue(single.isEmpty() && plain.isEmpty());

        s.setSelected("y");
        assertEquals(List.of("y"), single);
        // The plain event lists both the old value and the new one as affected.
        assertEquals(Set.of("x", "y"), plain.get(0));

        // Clearing fires one event of each kind, with a null current selection and the old value
        // as affected.
        s.clearSelection();
        assertNull(single.get(1));
        assertEquals(Set.of("y"), plain.get(1));
        assertFalse(s.isActive());
        assertTrue(s.getSelectedSet().isEmpty());
        // Setting null when the selection is already clear fires nothing, so the count stays at
        // two.
        s.setSelected(null);
        assertEquals(2, single.size());
    }

    @Test
    void comboBoxModelIsBoundBothWays() {
        SimpleSingleSelection<String> s = new SimpleSingleSelection<>("b");
        SingleSelectionComboBoxModel<String> m = new SingleSelectionComboBoxModel<>(s, List.of("a", "b", "c"));
        int[] changes = {0};
        m.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { }
            public void intervalRemoved(ListDataEvent e) { }
            public void contentsChanged(ListDataEvent e) { changes[0]++; }
        });
        assertEquals("c", m.getElementAt(2));

        // Selecting in the model writes through to the selection, and setting the selection shows
        // up in the model; each direction fires one contentsChanged, two in all.
        m.setSelectedItem("c");
        assertEquals("c", s.getSelected());
        s.setSelected("a");
        assertEquals("a", m.getSelectedItem());
        assertEquals(2, changes[0]);
    }
}
