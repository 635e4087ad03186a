/*
 * Keeps a tree table's row selection and a treemap node selection in step in both directions. One
 * listener copies treemap selection changes into the list selection model, first expanding the
 * ancestors of newly selected nodes so that their rows exist. The other copies finished table
 * selections back into the treemap selection. A shared updating flag stops each listener from
 * reacting to the change the other is making, which would otherwise bounce back and forth.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treetable;

import com.jidesoft.grid.TreeTable;
import com.daltevex.application.treemap.v2.presentation.implementation.TreeMapRow;
import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Updates {@link TreeTable}'s selection model when user changes the selection in the treemap.
 */
public class TreeTableSelectionCoordinator {

    /**
     * Set by whichever listener is currently writing to the other side, and reset in finally
     * blocks so an exception does not leave syncing switched off.
     */
    private boolean updating = false;

    public TreeTableSelectionCoordinator(final TreeTable treeTable, final ListSelectionModel selectionModel, final MutableSelection<AbstractMTreeMapNode> selection) {

        // Select tree table rows when rows are selected in the treemap
        selection.addSelectionListener(new SelectionListener<AbstractMTreeMapNode>() {
            @Override
            public void selectionChanged(SelectionEvent<AbstractMTreeMapNode> event) {
                if (!updating) {
                    updating = true;

                    try {
                        // Ancestors are expanded only for affected nodes that are now selected;
                        // deselected nodes leave the tree as it is.
                        for (final AbstractMTreeMapNode treeNode : event.getAffected()) {
                            if (selection.isSelected(treeNode)) {
                                expandPathTo(treeNode);
                            }
                        }

                        // Adjusting is on during the row loop, so the table listener, which
                        // ignores adjusting events, skips each per-row change; the final
                        // non-adjusting event is skipped because updating is still true.
                        selectionModel.setValueIsAdjusting(true);
                        // Every row is reconciled, not only the affected ones, so the table ends
                        // up matching the whole treemap selection; each selected row is scrolled
                        // to, which leaves the last selected row in view.
                        for (int row = 0; row < treeTable.getModel().getRowCount(); row++) {
                            final TreeMapRow treeTableRow = (TreeMapRow) treeTable.getRowAt(row);
                            if (treeTableRow != null) {
                                final AbstractMTreeMapNode treeNode = treeTableRow.getNode();
                                if (selection.isSelected(treeNode)) {
                                    selectionModel.addSelectionInterval(row, row);
                                    treeTable.scrollRowToVisible(row);
                                } else {
                                    selectionModel.removeSelectionInterval(row, row);
                                }
                            }
                        }
                        selectionModel.setValueIsAdjusting(false);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    } finally {
                        updating = false;
                    }
                }
            }

            // Ensure a node is visible by expanding all its parents
            private void expandPathTo(AbstractMTreeMapNode treeNode) {
                if (treeNode != null) {
                    // Let's expand all the parent nodes of the node to be selected
                    final AbstractTreeMapNode[] parentPath = treeNode.getPath();
                    for (int i = 0; i < parentPath.length; i++) {
                        final AbstractTreeMapNode node = parentPath[i];

                        for (int row = 0; row < treeTable.getModel().getRowCount(); row++) {
                            final TreeMapRow treeTableRow = (TreeMapRow) treeTable.getRowAt(row);
                            // Matching here uses equals, while the rollover scan in TreeTablePanel
                            // compares nodes by identity.
                            if (treeTableRow != null && treeTableRow.getNode().equals(node)) {
                                treeTable.expandRow(row, true);
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Select treemap nodes when tree table rows are selected
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a drag or batch is handled, so the treemap selection is
                // updated once per gesture.
                if (!e.getValueIsAdjusting()) {
                    if (!updating) {
                        updating = true;
                        try {
                            // The treemap selection is replaced by the nodes of all selected rows,
                            // for example rows 2 and 5 give those two nodes; an empty table
                            // selection clears the treemap selection instead.
                            if (!selectionModel.isSelectionEmpty()) {
                                final List list = new ArrayList();

                                for (int i = 0; i < treeTable.getRowCount(); i++) {
                                    if (selectionModel.isSelectedIndex(i)) {
                                        list.add(((TreeMapRow) treeTable.getRowAt(i)).getNode());
                                    }
                                }

                                selection.setSelectedElements(list);
                            } else {
                                selection.clearSelection();
                            }
                        } catch (RuntimeException e1) {
                            e1.printStackTrace();
                        } catch (Error e2) {
                            e2.printStackTrace();
                        } finally {
                            updating = false;
                        }
                    }
                }
            }
        });
    }
}
