package com.daltevex.application.treemap.v2.configuration;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableUtils;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * "Details" side panel: one row per variable with its value for the probed node, or for the single
 * selected node when nothing is probed (see {@link DetailsTableModel}).
 */
public class DetailsPanel {
    /**
     * Context of every cell of the details table, under which renderers and editors for that table
     * are registered.
     */
    public static EditorContext editorContext = new EditorContext("Details");

    /**
     * Created in the constructor and never replaced, so the returned panel stays valid across
     * setModel calls.
     */
    private JPanel mainPanel;
    private SortableTable table;

    /**
     * The details table has no localized texts; the resources are taken as by the other side
     * panels.
     */
    public DetailsPanel(ResourcesModel resourcesModel) {
        // No grid lines and no spacing between cells. Because the table is not opaque, the
        // parent's background shows where the table paints nothing.
        table = new RowStripeSortableTable();
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setColumnResizable(true);
        table.setOpaque(false);

        final JScrollPane scrollPane = new JScrollPane(table);
        mainPanel = new JPanel();
        // One cell with no insets. The scroll pane fills it and grows with the panel.
        mainPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(scrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Shows the details of the given model. The previous details model stays registered on its
     * tree map model.
     */
    public void setModel(MTreeMapModel<?> model) {
        // A new table model is built on every call. The table itself, with its settings, is kept.
        table.setModel(new DetailsTableModel(model));
        // The variable names are fitted to their content; the values take the remaining width.
        TableUtils.autoResizeColumn(table, 0, true, false);
    }
}
