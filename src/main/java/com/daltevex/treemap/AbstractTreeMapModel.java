package com.daltevex.treemap;

import com.daltevex.colormap.ColorMapEvent;
import com.daltevex.colormap.ColorMapListener;
import com.daltevex.colormap.MutableColorMap;
import com.daltevex.filter.FilterEvent;
import com.daltevex.filter.FilterListener;
import com.daltevex.filter.MutableFilter;
import com.daltevex.filter.SimpleFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.Format;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * The pipeline a treemap model plugs into. It owns the settings (made by {@link #createSettings()}),
 * the bound probing, highlighting and selection properties, the filters and the listeners, and runs
 * the work on a background worker, one task at a time:
 * <ol>
 * <li>grouping: {@link #createRootNode} and {@link #doGroupBy} build a new tree from the table with
 * the hooks createParentNode, createLeafNode, getChild and addChild;</li>
 * <li>layout: each leaf's size is the value of the size field, made non-negative and transformed by
 * that field's Scale (1 per leaf without a size field, 0 for hidden leaves); a group's size is the sum
 * of its children's. The current root fills a rectangle of the settings' dimension; each group's
 * visible children are put in order (Ordering) and laid out (Algorithm) inside the group's shape,
 * inset by its Nesting. Children of size 0 get no shape. The strategies of a group's children come
 * from the settings of the field they were grouped on, the default field settings for leaves;</li>
 * <li>colors: each node gets the color its value of the color field has in that field's color map,
 * groups using the aggregated value.</li>
 * </ol>
 * Changes of the settings, filters and color map schedule the stages they affect; a new task cancels
 * the running one and takes over the stages it had not finished. The "progress" property and
 * {@link TreeMapListener#treeMapChanged} are fired on the event dispatch thread.
 * <p>
 * Nodes must be {@link AbstractTreeMapNode}s: the model keeps sizes, shapes and colors in them.
 *
 * @param <N> the node type
 */
public abstract class AbstractTreeMapModel<N> implements TreeMapModel<N> {

    /**
     * Stages are ordered: a task at one level also runs every lower stage, so merging two requests
     * takes the higher level.
     */
    private static final int COLORS = 0;
    private static final int LAYOUT = 1;
    private static final int GROUP_BY = 2;

    /**
     * Color of the nodes while no color field is set.
     */
    private static final Color DEFAULT_COLOR = new Color(180, 190, 180);

    /**
     * These field-settings properties change shapes. headerFont is included because the header
     * height sets each group's nesting inset.
     */
    private static final Set<String> LAYOUT_PROPERTIES = new HashSet<String>(Arrays.asList("algorithm", "scale", "nesting", "ordering", "headerFont"));

    /**
     * The identity transform makes header heights independent of the screen the treemap is shown
     * on.
     */
    private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true);

    protected TreeMapSettings _settings;

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Listeners are iterated on the event dispatch thread while other threads may add or remove
     * them. A copy-on-write list lets both happen without ConcurrentModificationException.
     */
    private final List<TreeMapListener> listeners = new CopyOnWriteArrayList<TreeMapListener>();
    private final MutableFilter<N> filter = new SimpleFilter<N>();
    private final MutableFilter<N> search = new SimpleFilter<N>();
    private final ThreadPoolExecutor executor;

    /**
     * Written by the worker thread and read from any thread.
     */
    private volatile N root;
    private volatile N currentRoot;
    private N probing;
    private List<N> highlighting = Collections.emptyList();
    private List<N> selection = Collections.emptyList();

    private Worker worker;
    private Future<?> workerFuture;
    private int progress;
    private MutableColorMap observedColorMap;

    /**
     * A single instance, so observe can remove exactly the listener it added.
     */
    private final ColorMapListener colorMapListener = new ColorMapListener() {
        public void colorMapChanged(ColorMapEvent event) {
            scheduleUpdate(COLORS);
        }
    };

    protected AbstractTreeMapModel() {
        // One thread and an unbounded queue run tasks strictly one after another in submit order.
        // The daemon flag keeps the worker from holding the JVM open.
        executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), runnable -> {
            final Thread thread = new Thread(runnable, "TreeMap worker");
            thread.setDaemon(true);
            return thread;
        });
        // Lets the idle worker thread end after 10 seconds; a new one is made on the next submit.
        executor.allowCoreThreadTimeOut(true);

        _settings = createSettings();
        _settings.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                settingsChanged(evt);
            }
        });
        filter.addFilterListener(new FilterListener<N>() {
            public void filterChanged(FilterEvent event) {
                // A filter change only moves shapes when filtered leaves are hidden.
                if (_settings.isHideFilterResults()) {
                    scheduleUpdateLayout();
                }
            }
        });
        search.addFilterListener(new FilterListener<N>() {
            public void filterChanged(FilterEvent event) {
                if (_settings.isHideSearchResults()) {
                    scheduleUpdateLayout();
                }
            }
        });
    }

    /**
     * Creates the settings; called once, from the constructor, before subclass fields are set.
     */
    protected TreeMapSettings createSettings() {
        return new DefaultTreeMapSettings(this);
    }

    public TreeMapSettings getSettings() {
        return _settings;
    }

    /**
     * Sizes by the first numeric column and labels by the first text column, then schedules the
     * first grouping. Subclasses call it once their table is in place.
     */
    protected void initDefaults() {
        TreeMapField<N> sizeField = null;
        TreeMapField<N> labelField = null;
        for (int i = 0; i < getColumnCount(); i++) {
            final TreeMapField<N> field = getTreeMapField(i);
            final Class<?> type = getColumnClass(i);
            // isAssignableFrom accepts every Number subclass. Columns with a null class are
            // skipped.
            if (sizeField == null && type != null && Number.class.isAssignableFrom(type)) {
                sizeField = field;
            }
            if (labelField == null && String.class.equals(type)) {
                labelField = field;
            }
        }
        if (sizeField != null) {
            _settings.setSizeTreeMapField(sizeField);
        }
        if (labelField != null) {
            _settings.setLabelsTreeMapFields(new TreeMapField[]{labelField});
        }
        // Scheduled even when no column matched, so the first tree is always built.
        scheduleUpdateGroupBy();
    }

    private void settingsChanged(PropertyChangeEvent evt) {
        final String name = evt.getPropertyName();
        // Field-settings events are told apart by their source first. The same name coming from
        // the global settings falls through to the branches below.
        if (evt.getSource() instanceof TreeMapFieldSettings) {
            if ("format".equals(name)) {
                scheduleUpdateGroupBy();
            } else if (LAYOUT_PROPERTIES.contains(name)) {
                scheduleUpdateLayout();
            } else if ("aggregation".equals(name) || "colorMap".equals(name)) {
                scheduleUpdate(COLORS);
            }
        } else if ("groupByField".equals(name)) {
            scheduleUpdateGroupBy();
        } else if ("sizeField".equals(name) || "dimension".equals(name) || "hideSearchResults".equals(name) || "hideFilterResults".equals(name)) {
            scheduleUpdateLayout();
        } else if ("colorField".equals(name)) {
            scheduleUpdate(COLORS);
        }
    }

    /**
     * Schedules a new layout (sizes, shapes and colors) of the tree.
     */
    protected void scheduleUpdateLayout() {
        scheduleUpdate(LAYOUT);
    }

    /**
     * Schedules a new grouping of the table into a tree, followed by its layout and colors.
     */
    protected void scheduleUpdateGroupBy() {
        scheduleUpdate(GROUP_BY);
    }

    /**
     * Synchronized so the hand-over from the old task and the submit of the new one cannot
     * interleave with another call.
     */
    private synchronized void scheduleUpdate(int level) {
        if (worker != null) {
            // a finished task has nothing left; a cancelled or failed one hands its stages over
            worker.cancel();
            // Example: a COLORS request while a GROUP_BY task has not yet grouped becomes
            // GROUP_BY. If that task had grouped but not laid out, it becomes LAYOUT. A finished
            // task answers -1, which leaves the request as it is.
            level = Math.max(level, worker.getRemainingLevel());
        }
        // Without a tree every stage needs grouping first.
        if (root == null) {
            level = GROUP_BY;
        }
        worker = new Worker(level);
        // Cancellation only sets a flag. The single worker thread starts this task after the old
        // one notices the flag and returns.
        workerFuture = executor.submit(worker);
    }

    /**
     * Tells the listeners that the table was replaced.
     */
    protected void fireTableModelChanged() {
        for (TreeMapListener listener : listeners) {
            listener.tableModelChanged();
        }
    }

    public void addListener(TreeMapListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TreeMapListener listener) {
        listeners.remove(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    public synchronized TreeMapWorker getWorker() {
        return worker;
    }

    public synchronized Future getWorkerFuture() {
        return workerFuture;
    }

    /**
     * Blocks until the latest task is done, also waiting for tasks scheduled meanwhile. Returns
     * early, with the interrupt flag set, when the waiting thread is interrupted.
     */
    public void waitForTreeMapReady() {
        while (true) {
            final Future<?> future;
            synchronized (this) {
                future = workerFuture;
            }
            if (future == null) {
                return;
            }
            try {
                // A task scheduled while this one ran replaces workerFuture, so the loop then
                // waits on that task too.
                future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                // the task reported its failure itself
            }
            synchronized (this) {
                if (workerFuture == future) {
                    return;
                }
            }
        }
    }

    public N getRoot() {
        return root;
    }

    public N getCurrentRoot() {
        return currentRoot;
    }

    /**
     * Makes a node fill the whole area (drill down or up) and lays the tree out again.
     */
    public void setCurrentRoot(N node) {
        final N old = currentRoot;
        if (node != old) {
            currentRoot = node;
            support.firePropertyChange("currentRoot", old, node);
            scheduleUpdateLayout();
        }
    }

    public Iterable<N> breadthFirstIterator(N node) {
        final List<N> nodes = new ArrayList<N>();
        if (node != null) {
            nodes.add(node);
            // The list grows while it is read. The index loop visits appended children without an
            // iterator.
            for (int i = 0; i < nodes.size(); i++) {
                for (N child : getChildren(nodes.get(i))) {
                    nodes.add(child);
                }
            }
        }
        return nodes;
    }

    public Iterable<N> depthFirstIterator(N node) {
        // Visiting a node before its children, last child first, gives the post order reversed.
        final List<N> nodes = new ArrayList<N>();
        final Deque<N> stack = new ArrayDeque<N>();
        if (node != null) {
            stack.push(node);
        }
        while (!stack.isEmpty()) {
            final N next = stack.pop();
            nodes.add(next);
            for (N child : getChildren(next)) {
                stack.push(child);
            }
        }
        // The result lists every child before its parent, which layout() relies on when summing
        // sizes.
        Collections.reverse(nodes);
        return nodes;
    }

    public Iterable<N> preorderEnumeration(N node) {
        final List<N> nodes = new ArrayList<N>();
        final Deque<N> stack = new ArrayDeque<N>();
        if (node != null) {
            stack.push(node);
        }
        while (!stack.isEmpty()) {
            final N next = stack.pop();
            nodes.add(next);
            final List<N> children = new ArrayList<N>();
            for (N child : getChildren(next)) {
                children.add(child);
            }
            // Pushed last child first, so the first child pops first and the result is in document
            // order.
            for (int i = children.size() - 1; i >= 0; i--) {
                stack.push(children.get(i));
            }
        }
        return nodes;
    }

    public Shape getShape(N node) {
        return ((TreeMapNode) node).getShape();
    }

    public void setShape(N node, Shape shape) {
        ((MutableTreeMapNode) node).setShape(shape);
    }

    public Rectangle2D getBounds(N node) {
        final Shape shape = getShape(node);
        return shape == null ? null : shape.getBounds2D();
    }

    public N getNode(Point point) {
        N node = currentRoot;
        // A point outside the current root's shape hits nothing.
        if (node == null || getShape(node) == null || !getShape(node).contains(point)) {
            return null;
        }
        boolean descended = true;
        while (descended) {
            descended = false;
            // The first child whose shape contains the point wins. Hidden children have no shape
            // and are never entered. The loop ends at the deepest hit, which is the current root
            // when no child matches.
            for (N child : getChildren(node)) {
                final Shape shape = getShape(child);
                if (shape != null && shape.contains(point)) {
                    node = child;
                    descended = true;
                    break;
                }
            }
        }
        return node;
    }

    public TreeMapField<N> getGroupByField(N node) {
        return node instanceof AbstractTreeMapNode ? ((AbstractTreeMapNode) node).getGroupByField() : null;
    }

    public String getStringValue(N node, TreeMapField field) {
        // An invalid field, a null field and a null value all show as an empty string.
        if (field == null || !field.isValid()) {
            return "";
        }
        final Object value = getAggregateValue(node, field.getIndex());
        if (value == null) {
            return "";
        }
        final Format format = _settings.getFieldSettings(field).getFormat();
        if (format != null) {
            try {
                return format.format(value);
            } catch (IllegalArgumentException e) {
                // a value the format cannot handle is shown as it is
            }
        }
        // Arrays are printed element by element instead of by identity.
        return value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
    }

    public double getSize(N node) {
        return ((TreeMapNode) node).getSize();
    }

    /**
     * Returns the total size below a node: the sum of its children's sizes, or its own size for a
     * leaf.
     */
    public double getSumSize(N node) {
        if (isLeaf(node)) {
            return getSize(node);
        }
        double sum = 0;
        // Only one level is summed, since after layout each child's size already totals its
        // subtree.
        for (N child : getChildren(node)) {
            sum += getSize(child);
        }
        return sum;
    }

    public N getProbing() {
        return probing;
    }

    public void setProbing(N node) {
        final N old = probing;
        probing = node;
        support.firePropertyChange("probing", old, node);
    }

    public List<N> getHighlighting() {
        return highlighting;
    }

    /**
     * Sets the highlighted nodes; null stands for none.
     */
    public void setHighlighting(List<N> nodes) {
        final List<N> old = highlighting;
        // Null becomes an empty list, so the getter never answers null. The caller's list is
        // stored as given.
        highlighting = nodes == null ? Collections.<N>emptyList() : nodes;
        support.firePropertyChange("highlighting", old, highlighting);
    }

    public List<N> getSelection() {
        return selection;
    }

    /**
     * Sets the selected nodes; null stands for none.
     */
    public void setSelection(List<N> nodes) {
        final List<N> old = selection;
        selection = nodes == null ? Collections.<N>emptyList() : nodes;
        support.firePropertyChange("selection", old, selection);
    }

    public MutableFilter<N> getFilter() {
        return filter;
    }

    public MutableFilter<N> getSearch() {
        return search;
    }

    /**
     * Creates the root of a new tree.
     *
     * @param groupByField the field its children are grouped on, null without grouping
     */
    protected abstract N createRootNode(TreeMapField<N> groupByField);

    protected abstract N createLeafNode(int row);

    protected abstract N createParentNode(Object nodeName, TreeMapField<N> groupByField, TreeMapField<N> childrenGroupByField);

    /**
     * Returns the child of a node with this name, or null.
     */
    protected abstract N getChild(N node, Object nodeName);

    protected abstract void addChild(N parentNode, N childNode);

    /**
     * Adds the table's rows below the root, grouped by the settings' group-by fields.
     *
     * @return true when the worker was cancelled before all rows were added
     */
    protected abstract boolean doGroupBy(N rootNode, TreeMapWorker worker);

    private Object getAggregateValue(N node, int columnIndex) {
        return node instanceof AbstractTreeMapNode ? ((AbstractTreeMapNode) node).getAggregateValue(columnIndex) : getValueAt(node, columnIndex);
    }

    private boolean isHidden(N leaf) {
        // && binds tighter than ||, so a leaf is hidden when either enabled filter rejects it.
        return _settings.isHideFilterResults() && filter.isFiltered(leaf) || _settings.isHideSearchResults() && search.isFiltered(leaf);
    }

    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Date) {
            // Dates size by their epoch milliseconds.
            return ((Date) value).getTime();
        }
        // NaN fails the "> 0" test in layout, so a leaf with a non-numeric value gets size 0.
        return Double.NaN;
    }

    private void setProgress(final int value) {
        final int old;
        synchronized (this) {
            // Repeated values are skipped under the lock. The event is fired later, outside it, on
            // the event dispatch thread.
            if (value == progress) {
                return;
            }
            old = progress;
            progress = value;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                support.firePropertyChange("progress", old, value);
            }
        });
    }

    private synchronized void observe(MutableColorMap colorMap) {
        // Only the current color map is listened to, so changes to a map no longer in use schedule
        // nothing.
        if (colorMap != observedColorMap) {
            if (observedColorMap != null) {
                observedColorMap.removeColorMapListener(colorMapListener);
            }
            observedColorMap = colorMap;
            if (colorMap != null) {
                colorMap.addColorMapListener(colorMapListener);
            }
        }
    }

    /**
     * One task of the pipeline: grouping (if asked), layout (if asked) and colors. It remembers
     * which stages it finished, so that a task replacing it knows what is left.
     */
    private final class Worker implements TreeMapWorker, Runnable {
        private final int level;
        /**
         * Volatile because scheduleUpdate reads these flags from another thread.
         */
        private volatile boolean cancelled;
        private volatile boolean grouped;
        private volatile boolean laidOut;
        private volatile boolean colored;

        Worker(int level) {
            this.level = level;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        /**
         * Returns the first stage still to do, -1 when all are done.
         */
        int getRemainingLevel() {
            // Example: a GROUP_BY task stopped after grouping answers LAYOUT. A COLORS task marks
            // grouped and laidOut at once, so only colored counts for it.
            if (!grouped) {
                return level;
            } else if (!laidOut) {
                return Math.min(level, LAYOUT);
            }
            return colored ? -1 : COLORS;
        }

        public void run() {
            try {
                setProgress(0);
                // Stages below the task's level are skipped but still marked done, so
                // getRemainingLevel does not hand them over.
                if (level == GROUP_BY && !group()) {
                    return;
                }
                grouped = true;
                if (level >= LAYOUT && !layout()) {
                    return;
                }
                laidOut = true;
                if (!color()) {
                    return;
                }
                colored = true;
                setProgress(100);
                // The flags tell listeners which stages ran: grouping, layout, colors.
                final TreeMapEvent event = new TreeMapEvent(AbstractTreeMapModel.this, level == GROUP_BY, level >= LAYOUT, true);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for (TreeMapListener listener : listeners) {
                            listener.treeMapChanged(event);
                        }
                    }
                });
            } catch (RuntimeException e) {
                // A failure leaves the flags of the failing stage unset, so the next task redoes
                // that stage.
                e.printStackTrace();
            } finally {
                // a task cancelled and not replaced by another ends its progress
                if (cancelled && getWorker() == this) {
                    setProgress(100);
                }
            }
        }

        private boolean group() {
            TreeMapField<N> first = null;
            final TreeMapField[] fields = _settings.getGroupByTreeMapFields();
            if (fields != null) {
                for (TreeMapField field : fields) {
                    // The first valid group-by field becomes the root's; null when there is none.
                    if (field != null && field.isValid()) {
                        first = field;
                        break;
                    }
                }
            }
            final N newRoot = createRootNode(first);
            // The new tree is built aside and published only when complete. A cancelled grouping
            // leaves the old root in place.
            if (doGroupBy(newRoot, this) || cancelled) {
                return false;
            }
            root = newRoot;
            // Any drill-down is lost, since the old current root is not part of the new tree.
            currentRoot = newRoot;
            // The old nodes are gone, so is any state that refers to them.
            SwingUtilities.invokeLater(new Runnable() {
                // Run on the event dispatch thread, where these property listeners expect their
                // events.
                public void run() {
                    setProbing(null);
                    setHighlighting(null);
                    setSelection(null);
                }
            });
            return true;
        }

        private boolean layout() {
            final TreeMapField sizeField = _settings.getSizeTreeMapField();
            final boolean sized = sizeField != null && sizeField.isValid();
            final Scale scale = _settings.getFieldSettings(sizeField).getScale();
            // The whole tree is sized, not just the current root, so drilling up needs no new
            // sizes.
            for (N node : depthFirstIterator(root)) {
                if (cancelled) {
                    return false;
                }
                double size = 0;
                if (isLeaf(node)) {
                    if (!isHidden(node)) {
                        final double value = sized ? toDouble(getValueAt(node, sizeField.getIndex())) : 1;
                        // Zero, negative and NaN values give 0, so the scale only ever sees
                        // positive values.
                        size = value > 0 ? scale.transform(value) : 0;
                    }
                } else {
                    for (N child : getChildren(node)) {
                        size += getSize(child);
                    }
                }
                ((AbstractTreeMapNode) node).setSize(size > 0 ? size : 0);
            }

            final N top = currentRoot;
            final Dimension dimension = _settings.getDimension();
            // Without a dimension or a current root, only the sizes are updated and no shapes are
            // made.
            if (dimension == null || top == null) {
                return true;
            }
            final Rectangle2D area = new Rectangle2D.Double(0, 0, dimension.width, dimension.height);
            setShape(top, area);

            // The insertion-ordered set starts and finishes each algorithm once, in a fixed order,
            // even when several fields share it.
            final Set<Algorithm> algorithms = new LinkedHashSet<Algorithm>();
            algorithms.add(_settings.getDefaultFieldSettings().getAlgorithm());
            final TreeMapField[] groupByFields = _settings.getGroupByTreeMapFields();
            for (TreeMapField field : groupByFields != null ? groupByFields : new TreeMapField[0]) {
                algorithms.add(_settings.getFieldSettings(field).getAlgorithm());
            }
            for (Algorithm algorithm : algorithms) {
                if (algorithm instanceof AbstractAlgorithm) {
                    ((AbstractAlgorithm) algorithm).startLayout(area, AbstractTreeMapModel.this, top, this);
                }
            }

            // Only non-leaf parents reach setProgress below, and then groups is at least 1, so the
            // division never divides by zero.
            int groups = 0;
            for (N node : preorderEnumeration(top)) {
                groups += isLeaf(node) ? 0 : 1;
            }
            int done = 0;
            final Deque<N> stack = new ArrayDeque<N>();
            stack.push(top);
            while (!stack.isEmpty()) {
                if (cancelled) {
                    return false;
                }
                final N parent = stack.pop();
                if (isLeaf(parent)) {
                    continue;
                }
                if (layoutChildren(parent, parent == top)) {
                    return false;
                }
                // Children are pushed after their parent is laid out, so their shapes exist when
                // they are popped.
                for (N child : getChildren(parent)) {
                    stack.push(child);
                }
                // Capped at 99 because 100 marks a finished task. Example: 3 of 4 groups gives 75.
                setProgress(Math.min(99, ++done * 100 / groups));
            }

            for (Algorithm algorithm : algorithms) {
                if (algorithm instanceof AbstractAlgorithm) {
                    ((AbstractAlgorithm) algorithm).finishLayout(area, AbstractTreeMapModel.this, top);
                }
            }
            return true;
        }

        /**
         * Lays out the children of one group; returns true when cancelled.
         */
        private boolean layoutChildren(N parent, boolean top) {
            final Shape shape = getShape(parent);
            final List<MutableTreeMapNode> visible = new ArrayList<MutableTreeMapNode>();
            double sum = 0;
            for (N child : getChildren(parent)) {
                // A child of size 0, or any child of a parent without a shape, loses the shapes of
                // its whole subtree.
                if (shape != null && getSize(child) > 0) {
                    visible.add((MutableTreeMapNode) child);
                    sum += getSize(child);
                } else {
                    for (N node : preorderEnumeration(child)) {
                        setShape(node, null);
                    }
                }
            }
            if (visible.isEmpty()) {
                return false;
            }
            Shape inner = shape;
            // The current root fills the area without a header or inset.
            if (!top) {
                final TreeMapFieldSettings parentSettings = _settings.getFieldSettings(getGroupByField(parent));
                // "Xg" covers both ascent and descent, so the measured height fits any header
                // text.
                final double headerHeight = parentSettings.getHeaderFont().getLineMetrics("Xg", FONT_RENDER_CONTEXT).getHeight();
                inner = parentSettings.getNesting().nest(shape, headerHeight);
            }
            @SuppressWarnings("unchecked")
            final TreeMapFieldSettings settings = _settings.getFieldSettings(getGroupByField((N) visible.get(0)));
            final MutableTreeMapNode[] children = visible.toArray(new MutableTreeMapNode[visible.size()]);
            settings.getOrdering().order(children);
            final Rectangle2D bounds = inner.getBounds2D();
            // The last argument is the area per unit of size. Example: a 200 by 100 inner area and
            // a sum of 40 give 500. The sum is above 0 because every visible child has a positive
            // size.
            return settings.getAlgorithm().doLayout(inner, (MutableTreeMapNode) parent, children, bounds.getWidth() * bounds.getHeight() / sum, this);
        }

        private boolean color() {
            final TreeMapField field = _settings.getColorTreeMapField();
            // Without a valid color field every node gets DEFAULT_COLOR. The map is observed
            // before coloring, so a change made meanwhile schedules another pass.
            final MutableColorMap colorMap = field != null && field.isValid() ? _settings.getFieldSettings(field).getColorMap() : null;
            observe(colorMap);
            // The whole tree is colored, not only the part under the current root.
            for (N node : preorderEnumeration(root)) {
                if (cancelled) {
                    return false;
                }
                // The field is only read when a color map exists, and that implies a valid field.
                setColor(node, colorMap == null ? DEFAULT_COLOR : colorMap.getColor(getAggregateValue(node, field.getIndex())));
            }
            return true;
        }
    }
}
