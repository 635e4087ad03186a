/*
 * Builds treemap trees from an in-memory table for tests. Each column index gets one
 * MDefaultTreeMapVariable as its field. doGroupBy walks each row through the current group-by
 * fields, reuses or creates one group node per distinct value at each level, and hangs the row as
 * a leaf below the deepest one. The started and release latches let a test stop a grouping run
 * before it begins, to test cancellation or concurrent access.
 */
package com.daltevex.treemap;

import com.daltevex.colormap.MutableColorMap;
import com.daltevex.treemap.v2.model.MDefaultTreeMapVariable;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A table grouped as the application's model groups it: a level of group nodes per group-by field,
 * rows as leaves. Fields are the application's column fields; column types those of the first row.
 */
class TestModel extends AbstractTreeMapModel<TestModel.Node> {

    /**
     * A node is a leaf exactly when row is 0 or more. The root and group nodes carry -1 and keep
     * their group value in name, while a leaf's name is its row index.
     */
    static final class Node extends AbstractTreeMapNode<Node> {
        final Object name;
        int row;
        final TreeMapField<Node> field;
        List<Node> children = new ArrayList<>();

        Node(TestModel model, Object name, int row, TreeMapField<Node> field) {
            super(model);
            this.name = name;
            this.row = row;
            this.field = field;
        }

        public int getRow() { return row; }
        public int getChildCount() { return children.size(); }
        public Iterable<Node> getChildren() { return children; }
        /**
         * add also sets the child's parent, so getParent and isRoot work going up the tree.
         */
        public void add(Node child) { children.add(child); child.setParent(this); }
        public Object getNodeName() { return name; }
        public boolean isLeaf() { return row >= 0; }
        public TreeMapField<Node> getGroupByField() { return field; }
        /**
         * Only group children, those with row below 0, are matched, so a leaf whose Integer name
         * equals a group value is never returned.
         */
        public Node getChild(Object value) { return children.stream().filter(c -> c.row < 0 && c.name.equals(value)).findFirst().orElse(null); }
    }

    private final String[] names;
    private final Object[][] rows;
    private final List<TreeMapField<Node>> fields = new ArrayList<>();
    /** When set, grouping counts started down and then waits for release. */
    volatile CountDownLatch started, release;

    TestModel(String[] names, Object[]... rows) {
        this.names = names;
        this.rows = rows;
        for (int i = 0; i < names.length; i++) {
            fields.add(new MDefaultTreeMapVariable<>(this, i));
        }
        initDefaults();
    }

    /**
     * Returns true when the run stops early, either because the worker was cancelled or because
     * the wait on release was interrupted; an interrupted run adds nothing to the tree.
     */
    @Override
    protected boolean doGroupBy(Node root, TreeMapWorker worker) {
        try {
            // started is counted down before the wait, so a test can await started to know
            // grouping has begun and then count release down to let it go on; release must be set
            // whenever started is.
            if (started != null) {
                started.countDown();
                release.await();
            }
        } catch (InterruptedException e) {
            return true;
        }
        // Cancellation is checked before each row, so a cancelled run leaves a partial tree of the
        // rows already placed.
        for (int row = 0; row < rows.length && !worker.isCancelled(); row++) {
            Node parent = root;
            // With group-by fields on columns 0 and 1 and rows (a, x) and (a, y), row 0 creates
            // group a and x below it; row 1 reuses a and adds y; each leaf hangs under its deepest
            // group.
            for (TreeMapField field : _settings.getGroupByTreeMapFields()) {
                final Object value = rows[row][field.getIndex()];
                // The second lookup below finds either the node that already existed or the one
                // just added.
                if (getChild(parent, value) == null) {
                    addChild(parent, createParentNode(value, field, null));
                }
                parent = getChild(parent, value);
            }
            addChild(parent, createLeafNode(row));
        }
        return worker.isCancelled();
    }

    protected Node createRootNode(TreeMapField<Node> field) { return new Node(this, "root", -1, null); }
    protected Node createLeafNode(int row) { return new Node(this, row, row, null); }
    /**
     * The next field is not used; a group node records only the field it groups by.
     */
    protected Node createParentNode(Object name, TreeMapField<Node> field, TreeMapField<Node> next) { return new Node(this, name, -1, field); }
    protected Node getChild(Node node, Object name) { return node.getChild(name); }
    protected void addChild(Node parent, Node child) { parent.add(child); }
    public boolean isLeaf(Node node) { return node.isLeaf(); }
    public boolean isRoot(Node node) { return node.isRoot(); }
    public Node getParent(Node node) { return (Node) node.getParent(); }
    public int getChildCount(Node node) { return node.getChildCount(); }
    public Iterable<Node> getChildren(Node node) { return node.getChildren(); }
    public String getLabelName(Node node) { return node.getLabelName(); }
    public Color getColor(Node node) { return node.getColor(); }
    public void setColor(Node node, Color color) { node.setColor(color); }
    public BufferedImage getCushionImage(Node node) { return node.getCushionImage(); }
    public Color getCushionColor(Node node) { return node.getCushionColor(); }
    /**
     * The root and group nodes have no row, so they give null for every column.
     */
    public Object getValueAt(Node node, int column) { return node.getRow() >= 0 ? rows[node.getRow()][column] : null; }
    public boolean isEveryValueUnique(TreeMapField<Node> field) { return false; }
    public int getColumnCount() { return names.length; }
    public String getColumnName(int column) { return names[column]; }
    /**
     * A column's type comes from the first row, so this needs at least one row with a non-null
     * value in that column.
     */
    public Class<?> getColumnClass(int column) { return rows[0][column].getClass(); }
    public TreeMapField<Node> getTreeMapField(int column) { return fields.get(column); }
    /**
     * Returns the first field whose name matches, or null when none does.
     */
    public TreeMapField<Node> getTreeMapField(String name) { return fields.stream().filter(f -> f.getName().equals(name)).findFirst().orElse(null); }
    /**
     * For every field there is no colour map and no numeric minimum or maximum.
     */
    public MutableColorMap createDefaultColorMap(TreeMapField field) { return null; }
    public Double getNumericMin(TreeMapField field) { return null; }
    public Double getNumericMax(TreeMapField field) { return null; }
}
