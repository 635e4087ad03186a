// Stand-in for the commercial JIDE class com.jidesoft.grid.TreeTable: a JideTable showing a TreeTableModel as an expandable tree in its first column.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * {@link JideTable} showing a {@link TreeTableModel}: model column 0 is the tree column, where each
 * row is indented by its depth (the number of its ancestors; top-level rows have no parent) and shows
 * an expand/collapse icon when it has children, optionally with tree lines. Clicking the icon
 * expands or collapses the row; with "expand all" allowed, the '*' key of the numeric keypad
 * expands the whole subtree of the selected rows. Rows are not sortable; the table keeps an
 * unsorted row sorter so that the selection stays on its rows when rows are shown or hidden above
 * or between them.
 * <p>
 * With any other model the table behaves as a {@link JideTable} and the tree operations do nothing.
 */
public class TreeTable extends JideTable {

    private static final int TREE_COLUMN = 0;
    private static final String EXPAND_ALL_BELOW = "expandAllBelow";

    private boolean showTreeLines = true;
    private boolean showLeafNodeTreeLines = true;
    private boolean expandAllAllowed = true;
    private boolean expandIconVisible = true;
    private final TreeCell treeCell = new TreeCell();

    public TreeTable() {
        super();
        setAutoCreateRowSorter(true);
        setSortable(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    toggleIfOnExpandIcon(e.getPoint());
                }
            }
        });
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY, 0), EXPAND_ALL_BELOW);
        getActionMap().put(EXPAND_ALL_BELOW, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final TreeTableModel model = getTreeTableModel();
                if (expandAllAllowed && model != null) {
                    for (Row row : selectedRows()) {
                        expandSubtree(model, row);
                    }
                }
            }
        });
    }

    /**
     * Returns the row shown at the view row, or null when the index is out of range (e.g. -1) or
     * the model is no {@link TreeTableModel}.
     */
    public Row getRowAt(int row) {
        final TreeTableModel model = getTreeTableModel();
        if (model == null || row < 0 || row >= getRowCount()) {
            return null;
        }
        return model.getRowAt(convertRowIndexToModel(row));
    }

    public void expandAll() {
        final TreeTableModel model = getTreeTableModel();
        if (model != null) {
            model.expandAll();
        }
    }

    public void expandFirstLevel() {
        final TreeTableModel model = getTreeTableModel();
        if (model != null) {
            model.expandFirstLevel();
        }
    }

    public void collapseAll() {
        final TreeTableModel model = getTreeTableModel();
        if (model != null) {
            model.collapseAll();
        }
    }

    /**
     * Expands or collapses the row shown at the view row.
     */
    public void expandRow(int row, boolean expand) {
        final Row target = getRowAt(row);
        if (target != null) {
            getTreeTableModel().expandRow(target, expand);
        }
    }

    public void setShowTreeLines(boolean show) {
        this.showTreeLines = show;
        repaint();
    }

    /**
     * Sets whether rows without children draw their own connector lines.
     */
    public void setShowLeafNodeTreeLines(boolean show) {
        this.showLeafNodeTreeLines = show;
        repaint();
    }

    /**
     * Sets whether the '*' key expands the whole subtree of the selected rows.
     */
    public void setExpandAllAllowed(boolean allowed) {
        this.expandAllAllowed = allowed;
    }

    /**
     * Sets whether expandable rows show the expand/collapse icon that toggles them when clicked.
     */
    public void setExpandIconVisible(boolean visible) {
        this.expandIconVisible = visible;
        repaint();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        final Component component = super.prepareRenderer(renderer, row, column);
        final Row treeRow = convertColumnIndexToModel(column) == TREE_COLUMN ? getRowAt(row) : null;
        if (treeRow == null) {
            return component;
        }
        treeCell.configure(component, treeRow, getTreeTableModel());
        return treeCell;
    }

    private TreeTableModel getTreeTableModel() {
        return getModel() instanceof TreeTableModel ? (TreeTableModel) getModel() : null;
    }

    private void toggleIfOnExpandIcon(Point point) {
        final int row = rowAtPoint(point);
        final int column = columnAtPoint(point);
        if (!expandIconVisible || row < 0 || column < 0 || convertColumnIndexToModel(column) != TREE_COLUMN) {
            return;
        }
        final Row treeRow = getRowAt(row);
        final TreeTableModel model = getTreeTableModel();
        if (treeRow != null && model.isExpandable(treeRow)) {
            final int x = point.x - getCellRect(row, column, false).x;
            final int iconStart = levelOf(treeRow) * indentWidth();
            if (x >= iconStart && x < iconStart + indentWidth()) {
                model.expandRow(treeRow, !model.isExpanded(treeRow));
            }
        }
    }

    private Row[] selectedRows() {
        final int[] indexes = getSelectedRows();
        final Row[] rows = new Row[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            rows[i] = getRowAt(indexes[i]);
        }
        return rows;
    }

    private static void expandSubtree(TreeTableModel model, Row row) {
        if (row != null && model.isExpandable(row)) {
            model.expandRow(row, true);
            for (Row child : TreeTableModel.getChildRows(row)) {
                expandSubtree(model, child);
            }
        }
    }

    private static int levelOf(Row row) {
        int level = 0;
        for (Row parent = row.getParent(); parent != null; parent = parent.getParent()) {
            level++;
        }
        return level;
    }

    private static Icon expandIcon(boolean expanded) {
        return UIManager.getIcon(expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");
    }

    /**
     * Width of one indentation level; the expand icon is centred in the row's own level.
     */
    private static int indentWidth() {
        final Icon icon = expandIcon(false);
        return Math.max(16, (icon == null ? 9 : icon.getIconWidth()) + 6);
    }

    /**
     * Stamp wrapping the tree column's renderer component: paints the indentation, the tree lines and
     * the expand icon, and places the renderer component after them.
     */
    private final class TreeCell extends JComponent {

        private Component renderer;
        private int level;
        private boolean expandable;
        private boolean expanded;
        private boolean firstTopLevel;
        private boolean hasNextSibling;
        /**
         * For each ancestor level, whether that ancestor has a next sibling (its line goes through this row).
         */
        private boolean[] ancestorLines = new boolean[0];

        void configure(Component component, Row row, TreeTableModel model) {
            // The table's renderer pane takes the component back when it paints another cell with
            // it, so it is added again whenever it is not in this cell.
            if (component.getParent() != this) {
                removeAll();
                add(component);
                renderer = component;
            }
            level = levelOf(row);
            expandable = model.isExpandable(row);
            expanded = model.isExpanded(row);
            final List<Row> siblings = siblingsOf(row, model);
            final int index = siblings.indexOf(row);
            hasNextSibling = index >= 0 && index < siblings.size() - 1;
            firstTopLevel = row.getParent() == null && index == 0;
            ancestorLines = new boolean[level];
            Row ancestor = row.getParent();
            for (int k = level - 1; k >= 0 && ancestor != null; k--) {
                final List<Row> ancestorSiblings = siblingsOf(ancestor, model);
                final int ancestorIndex = ancestorSiblings.indexOf(ancestor);
                ancestorLines[k] = ancestorIndex >= 0 && ancestorIndex < ancestorSiblings.size() - 1;
                ancestor = ancestor.getParent();
            }
        }

        private List<Row> siblingsOf(Row row, TreeTableModel model) {
            return row.getParent() == null ? model.getOriginalRows() : TreeTableModel.getChildRows(row.getParent());
        }

        private int contentOffset() {
            return (level + 1) * indentWidth();
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension size = renderer.getPreferredSize();
            return new Dimension(size.width + contentOffset(), size.height);
        }

        /**
         * The renderer component's background, which fills the indentation.
         */
        @Override
        public Color getBackground() {
            return renderer == null ? super.getBackground() : renderer.getBackground();
        }

        @Override
        public void paint(Graphics g) {
            final int offset = contentOffset();
            renderer.setBounds(offset, 0, Math.max(0, getWidth() - offset), getHeight());
            super.paint(g);
        }

        @Override
        protected void paintComponent(Graphics g) {
            final int indent = indentWidth();
            final int height = getHeight();
            final int middle = height / 2;
            if (renderer.isOpaque()) {
                g.setColor(renderer.getBackground());
                g.fillRect(0, 0, contentOffset(), height);
            }
            if (showTreeLines) {
                final Color lineColor = UIManager.getColor("Tree.hash");
                g.setColor(lineColor != null ? lineColor : Color.GRAY);
                for (int k = 0; k < ancestorLines.length; k++) {
                    if (ancestorLines[k]) {
                        final int x = k * indent + indent / 2;
                        g.drawLine(x, 0, x, height);
                    }
                }
                if (expandable || showLeafNodeTreeLines) {
                    final int x = level * indent + indent / 2;
                    if (!firstTopLevel) {
                        g.drawLine(x, 0, x, middle);
                    }
                    if (hasNextSibling) {
                        g.drawLine(x, middle, x, height);
                    }
                    g.drawLine(x, middle, x + indent / 2, middle);
                }
            }
            if (expandable && expandIconVisible) {
                paintExpandIcon(g, level * indent + indent / 2, middle);
            }
        }

        private void paintExpandIcon(Graphics g, int centerX, int centerY) {
            final Icon icon = expandIcon(expanded);
            if (icon != null) {
                icon.paintIcon(this, g, centerX - icon.getIconWidth() / 2, centerY - icon.getIconHeight() / 2);
            } else {
                final Rectangle box = new Rectangle(centerX - 4, centerY - 4, 8, 8);
                g.setColor(renderer.getBackground());
                g.fillRect(box.x, box.y, box.width, box.height);
                g.setColor(renderer.getForeground());
                g.drawRect(box.x, box.y, box.width, box.height);
                g.drawLine(box.x + 2, centerY, box.x + box.width - 2, centerY);
                if (!expanded) {
                    g.drawLine(centerX, box.y + 2, centerX, box.y + box.height - 2);
                }
            }
        }
    }
}
