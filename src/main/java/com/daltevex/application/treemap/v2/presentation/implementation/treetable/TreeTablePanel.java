/*
 * Builds a scrollable JIDE tree table for a treemap and keeps it in step with the treemap model.
 * setModel moves the listeners from the old model to the new one, installs a fresh
 * TreeMapTreeTableModel, sizes the columns once any pending layout worker has finished, and links
 * row selection through a TreeTableSelectionCoordinator. Probing in the treemap moves the table's
 * navigation rollover row, and mouse movement over the table sends that rollover row back to the
 * treemap as highlighting, so each view follows the other. Column widths are re-fitted on the
 * event thread: all columns after a model change, and only the first after a group-by change.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treetable;

import com.jidesoft.grid.AutoResizePopupMenuCustomizer;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.RolloverTableUtils;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableSearchable;
import com.jidesoft.swing.CornerScroller;
import com.jidesoft.swing.JideScrollPane;
import com.daltevex.application.treemap.v2.presentation.implementation.TreeMapRow;
import com.daltevex.treemap.TreeMapEvent;
import com.daltevex.treemap.TreeMapListener;
import com.daltevex.treemap.TreeMapNode;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.OverlayLayout;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Presents a tree table showing the treemap.
 */
public class TreeTablePanel extends JPanel {

    private final RowStripeTreeTable treeTable;
    /**
     * Null until setModel is first called; the listeners below read this field when their events
     * arrive instead of capturing a model.
     */
    private MTreeMapModel treeMapModel;
    private final TreeMapListener treeMapListener = new TreeMapListener() {
        @Override
        public void tableModelChanged() {
        }

        @Override
        public void treeMapChanged(TreeMapEvent event) {
            // Only the first column is re-fitted on group-by changes; the call is deferred here,
            // and autoResizeFirstColumn defers again, so the resize runs after the current event
            // has been handled.
            if (event.isGroupByChanged()) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        autoResizeFirstColumn();
                    }
                });
            }
        }
    };
    /**
     * Moves the table's navigation rollover row to the treemap's currently probed node.
     */
    private PropertyChangeListener probingListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            updateNavigationRollover(treeMapModel);
        }
    };
    /**
     * Both dragging and moving over the table push the current rollover row into the treemap as
     * highlighting.
     */
    private MouseMotionListener mouseMotionListener = new MouseMotionListener() {
        @Override
        public void mouseDragged(MouseEvent e) {
            updateHighlighting(treeMapModel);
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            updateHighlighting(treeMapModel);
        }
    };

    public TreeTablePanel() {
        super();

        treeTable = new RowStripeTreeTable();

        final JideScrollPane scrollPane = new JideScrollPane(treeTable);
        // With the vertical bar always shown, the viewport width does not change when expanding or
        // collapsing rows adds or removes the need for scrolling.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        treeTable.setShowHorizontalLines(false);


        // Without AUTO_RESIZE_OFF the table would squeeze the columns to the viewport and override
        // the widths set by the column resizes.
        treeTable.setAutoResizeMode(JideTable.AUTO_RESIZE_OFF);  // IMPORTANT - switch off the default behavior.
        treeTable.setColumnResizable(true);     // optional - other column will adjust its size when this column size is changed.
        // Lets the header popup and column chooser installed below resize columns to fit their
        // content.
        treeTable.setColumnAutoResizable(true);
        treeTable.setAutoscrolls(true);
        treeTable.setShowGrid(false);
        treeTable.setIntercellSpacing(new Dimension(0, 0));

        // Show tree lines, also for leaf nodes
        treeTable.setShowTreeLines(true);
        treeTable.setShowLeafNodeTreeLines(true);

        treeTable.setExpandAllAllowed(true);
        treeTable.setExpandIconVisible(true);

        // Enable search with quick search
        final TreeTableSearchable searchable = new TreeTableSearchable(treeTable);
        searchable.setMainIndex(-1); // search everything
        searchable.setRecursive(true); // search children in collapsed node

        final TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(treeTable);
        installer.addTableHeaderPopupMenuCustomizer(new AutoResizePopupMenuCustomizer());
        installer.addTableHeaderPopupMenuCustomizer(new TableColumnChooserPopupMenuCustomizer());

        // Column chooser button
        scrollPane.setCorner(JideScrollPane.UPPER_RIGHT_CORNER, TableColumnChooser.getTableColumnChooserButton(treeTable));

        // Corner scroller in the lower right corner
        final CornerScroller cornerScroller = new CornerScroller(scrollPane);
        cornerScroller.setSelectionBorderColor(Color.GRAY);
        scrollPane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, cornerScroller);

        setLayout(new OverlayLayout(this));
        add(scrollPane);

        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new AbstractAction("Expand All") {
            @Override
            public void actionPerformed(final ActionEvent event) {
                treeTable.expandAll();
            }
        });
        popupMenu.add(new AbstractAction("Expand First Level") {
            @Override
            public void actionPerformed(final ActionEvent event) {
                treeTable.expandFirstLevel();
            }
        });
        popupMenu.add(new AbstractAction("Collapse All") {
            @Override
            public void actionPerformed(final ActionEvent event) {
                treeTable.collapseAll();
            }
        });
        // The context menu works on the whole tree: expand everything, expand one level, or
        // collapse everything.
        treeTable.setComponentPopupMenu(popupMenu);

        RolloverTableUtils.install(treeTable);
    }

    private TreeMapTreeTableModel createTableModel(MTreeMapModel treeMapModel) {
        return new TreeMapTreeTableModel(treeMapModel);
    }

    /**
     * The argument must be non-null, since it is dereferenced right after being stored. Listeners
     * are taken off the previous model first, so a replaced model no longer drives this table, and
     * the mouse listener is removed before being added again so it is registered only once.
     */
    public void setModel(final MTreeMapModel treeMapModel) {
        if (this.treeMapModel != null) {
            this.treeMapModel.removeListener(treeMapListener);
            this.treeMapModel.removePropertyChangeListener("probing", probingListener);
            treeTable.removeMouseMotionListener(mouseMotionListener);
        }

        this.treeMapModel = treeMapModel;
        this.treeMapModel.addListener(treeMapListener);
        this.treeMapModel.addPropertyChangeListener("probing", probingListener);
        treeTable.addMouseMotionListener(mouseMotionListener);

        treeTable.getModel();

        // The new table model registers its own treemap and table listeners in its constructor.
        final TreeMapTreeTableModel model = createTableModel(treeMapModel);
        treeTable.setModel(model);

        // A new thread is started on every call to setModel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a thread of its own and waits there for a pending layout worker, so that
                // column widths are measured on final rows without blocking the event thread.
                // Interrupts and failures are only logged, and the resize still runs.
                try {
                    final Future workerFuture = treeMapModel.getWorkerFuture();
                    if (workerFuture != null && !workerFuture.isDone()) {
                        workerFuture.get();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                autoResizeAllColumns();
            }
        }).start();

        // A new coordinator is created on each call; it attaches itself to the selection and to
        // the table's selection model through the listeners it registers.
        new TreeTableSelectionCoordinator(treeTable, treeTable.getSelectionModel(), treeMapModel.getSelectionSelection());
    }

    private void autoResizeAllColumns() {
        // Resize on the event thread, where Swing measures and changes the columns. Resizes run
        // one after another there, so the newest one sets the final widths.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Every column is limited to between 20 and 150 pixels; the array sizes come from
                // the column count at the time this runs on the event thread, after the new model
                // has been installed.
                final int[] minWidth = new int[treeTable.getColumnCount()];
                Arrays.fill(minWidth, 20);
                final int[] maxWidth = new int[treeTable.getColumnCount()];
                Arrays.fill(maxWidth, 150);
                TableUtils.autoResizeAllColumns(treeTable, minWidth, maxWidth, true, true, true);
            }
        });
    }

    private void autoResizeFirstColumn() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Fits only column 0, within the same 20 to 150 pixel limits used by the full
                // resize.
                TableUtils.autoResizeColumn(treeTable, 0, true, true, 20, 150, true);
            }
        });
    }

    /**
     * Scans the rows for the one whose node is the probed node, compared by identity. If nothing
     * is probed or no row matches, -1 is passed, which clears the rollover row.
     */
    private void updateNavigationRollover(final MTreeMapModel model) {
        TreeMapNode probing = (TreeMapNode) model.getProbing();

        int selectedRow = -1;

        if (probing != null) {
            // Let's find the row to be selected
            for (int row = 0; row < treeTable.getModel().getRowCount(); row++) {
                final TreeMapRow treeTableRow = (TreeMapRow) treeTable.getRowAt(row);
                if (treeTableRow != null && probing == treeTableRow.getNode()) {
                    selectedRow = row;
                    break;
                }
            }
        }

        treeTable.setNavigationRolloverRow(selectedRow);
    }

    private void updateHighlighting(final MTreeMapModel model) {
        // When getRowAt gives no row for the current rollover index, highlighting is cleared by
        // passing null.
        final TreeMapRow row = (TreeMapRow) treeTable.getRowAt(treeTable.getNavigationRolloverRow());
        if (row != null) {
            model.setHighlighting(Collections.singletonList(row.getNode()));
        } else {
            model.setHighlighting(null);
        }
    }

    public TreeTable getTreeTable() {
        return treeTable;
    }
}
