package com.daltevex.selection.swing;

import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ComboBoxModel over a fixed list of choices whose selected item is bound both ways to a
 * {@link MutableSingleSelection}: picking an item sets the selection, and every change of the
 * selection, from wherever it comes, becomes the selected item and fires contentsChanged.
 */
public class SingleSelectionComboBoxModel<E> extends AbstractListModel<Object> implements ComboBoxModel<Object> {

    private final MutableSingleSelection<E> selection;

    private final List<E> elements;

    /**
     * @param selection the selection holding the selected item
     * @param elements  the choices, listed in this order
     */
    public SingleSelectionComboBoxModel(MutableSingleSelection<E> selection, Collection<? extends E> elements) {
        this.selection = selection;
        // Copied, so later changes to the given collection do not alter the choices.
        this.elements = new ArrayList<E>(elements);
        // Registered for the selection's whole life, so the selection keeps this model reachable.
        selection.addSingleSelectionListener(new SingleSelectionListener<E>() {
            public void selectionChanged(SingleSelectionEvent<E> event) {
                // Index -1 on both ends is the combo box convention for "selected item changed".
                fireContentsChanged(SingleSelectionComboBoxModel.this, -1, -1);
            }
        });
    }

    public int getSize() {
        return elements.size();
    }

    public Object getElementAt(int index) {
        return elements.get(index);
    }

    /**
     * Selects the item in the bound selection; the selection's event updates the combo box.
     */
    @SuppressWarnings("unchecked")
    public void setSelectedItem(Object item) {
        // An item equal to the current value fires nothing, so the combo box is not told again
        // about its own pick.
        selection.setSelected((E) item);
    }

    public Object getSelectedItem() {
        // Read live from the selection, so the combo box shows changes made elsewhere.
        return selection.getSelected();
    }
}
