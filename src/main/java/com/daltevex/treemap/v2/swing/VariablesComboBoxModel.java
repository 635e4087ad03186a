/*
 * Keeps a Swing combo box list of the tree-map model's fields in step with the model's current
 * table, filtered by a condition and optionally led by a "none" entry, and ties the selected item
 * to an outside selection model in both directions. The private constructor fills the list and
 * listens both for the model swapping its table and for changes inside the table, calling
 * refreshElements each time. The public constructors add the selection binding: selection events
 * set the combo box item, and contents-changed events write the item back. refreshElements ends by
 * firing contents-changed, so every refresh also pushes the current item into the selection.
 */
package com.daltevex.treemap.v2.swing;

import com.daltevex.hierarchy.Condition;
import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.NoTreeMapField;
import com.daltevex.treemap.TreeMapEvent;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapListener;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

public class VariablesComboBoxModel<E> extends DefaultComboBoxModel {

    private final MTreeMapModel treeMapModel;
    private final Condition<TreeMapField> fieldFilter;
    private final boolean hasNoneOption;
    /**
     * The table the table listener is currently attached to, kept so the listener can be detached
     * when the model swaps tables.
     */
    private TableModel tableModel;

    /**
     * Multi-selection binding: the combo box item becomes the array of selected elements rather
     * than a single element.
     */
    public VariablesComboBoxModel(final MTreeMapModel model, final MutableSelection<E> selection, final boolean hasNoneOption, final Condition<TreeMapField> fieldFilter) {
        this(model, hasNoneOption, fieldFilter);

        selection.addSelectionListener(new SelectionListener<E>() {
            @Override
            public void selectionChanged(SelectionEvent<E> event) {
                setSelectedItem(selection.getSelectedSet().toArray());
            }
        });
        // Runs before the list listener below is added, so the setSelectedItem call's own
        // contents-changed event does not echo back into the selection.
        setSelectedItem(selection.getSelectedSet().toArray());

        addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                // Called both after a user pick and after each refreshElements; a non-array item
                // such as the "none" entry is sent as a one-element array.
                final Object item = getSelectedItem();
                if (item instanceof Object[]) {
                    final Object[] array = (Object[]) item;
                    selection.setSelectedElements(array);
                } else {
                    selection.setSelectedElements(new Object[]{item});
                }
            }
        });
    }

    /**
     * Single-selection binding: the selection holds one element, and the combo box item is reduced
     * to one element before being written back.
     */
    public VariablesComboBoxModel(final MTreeMapModel model,
                                  final MutableSingleSelection<E> selection,
                                  final boolean hasNoneOption,
                                  final Condition<TreeMapField> fieldFilter) {
        this(model, hasNoneOption, fieldFilter);

        selection.addSingleSelectionListener(new SingleSelectionListener<E>() {
            @Override
            public void selectionChanged(SingleSelectionEvent<E> event) {
                setSelectedItem(event.getCurrentSelection());
            }
        });
        setSelectedItem(selection.getSelected());

        addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                final Object item = getSelectedItem();
                Object fromComboBox = item;
                // A TreePath gives its last component, an array its first element, and an empty
                // array null; for example [a, b] sets a.
                if (item instanceof TreePath) {
                    final TreePath treePath = (TreePath) item;
                    fromComboBox = treePath.getLastPathComponent();
                } else if (item instanceof Object[]) {
                    final Object[] array = (Object[]) item;
                    if (array.length > 0) {
                        fromComboBox = array[0];
                    } else {
                        fromComboBox = null;
                    }
                }
                // TODO: Should check if the "selection" model might have changed in the meantime. Now we're just overwriting it.
                selection.setSelected((E) fromComboBox);
            }
        });
    }

    /**
     * Shared setup for both bindings; the "none" entry added here sits at index 0, which
     * refreshElements skips through its offset.
     */
    private VariablesComboBoxModel(
            final MTreeMapModel model,
            final boolean hasNoneOption, final Condition<TreeMapField> fieldFilter) {
        super();
        this.treeMapModel = model;
        this.fieldFilter = fieldFilter;
        this.hasNoneOption = hasNoneOption;

        final TableModelListener tableListener = new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                refreshElements();
            }
        };

        if (hasNoneOption) {
            addElement((E) new NoTreeMapField());
        }

        this.tableModel = model.getTableModel();
        model.addListener(new TreeMapListener() {
            @Override
            public void treeMapChanged(TreeMapEvent treeMapEvent) {
            }

            // Moves the table listener from the old table to the new one, then rebuilds the list
            // for the new table's columns.
            public void tableModelChanged() {
                if (tableModel != null) {
                    tableModel.removeTableModelListener(tableListener);
                }
                tableModel = model.getTableModel();
                if (tableModel != null) {
                    tableModel.addTableModelListener(tableListener);
                }
                refreshElements();
            }
        });
        tableModel.addTableModelListener(tableListener);
        refreshElements();
    }

    private void refreshElements() {
        final Set<TreeMapField> currentFields = new LinkedHashSet<TreeMapField>();
        final Set<TreeMapField> newFields = new LinkedHashSet<TreeMapField>();

        // Index 0 holds the "none" entry when present, so field entries start at 1.
        final int offset = hasNoneOption ? 1 : 0;
        for (int i = offset; i < getSize(); i++) {
            final TreeMapField field = (TreeMapField) getElementAt(i);
            currentFields.add(field);
        }

        // Reads the model's current table rather than the cached field; without a table no field
        // is listed.
        final TableModel currentTableModel = treeMapModel.getTableModel();
        for (int j = 0; currentTableModel != null && j < currentTableModel.getColumnCount(); j++) {
            TreeMapField field = treeMapModel.getTreeMapField(j);
            if (fieldFilter.accept(field)) {
                newFields.add(field);
            }
        }

        // Fields shown now but no longer among the accepted columns, removed by equality.
        final Set<TreeMapField> deletedFields = new LinkedHashSet<TreeMapField>();
        deletedFields.addAll(currentFields);
        deletedFields.removeAll(newFields);
        for (TreeMapField field : deletedFields) {
            removeElement(field);
        }

        // Walks the accepted fields in column order, inserting any that differ from the entry at
        // the same index; with no "none" entry, shown [A, C] and new [A, B, C] gives A equal at 0,
        // B inserted at 1, and C equal at 2.
        int i = offset;
        for (TreeMapField newField : newFields) {
            if (i >= getSize()) {
                addElement((E) newField);
            } else {
                if (!(getElementAt(i)).equals(newField)) {
                    insertElementAt((E) newField, i);
                }
            }
            i++;
        }

        // The -1, -1 range marks a change of the whole list, and this event triggers the
        // write-back listener set up by the public constructors.
        fireContentsChanged(this, -1, -1);
    }
}
