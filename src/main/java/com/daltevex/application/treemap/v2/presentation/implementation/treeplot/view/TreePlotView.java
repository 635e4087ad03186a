/*
 * A Swing component that plots tree map nodes in a two-axis scatter plot whose positions come from
 * two selected fields of the tree map model. Leaves become circles at their field values, sized by
 * the size variable, and inner nodes become a minimal enclosing circle, a convex hull or nothing,
 * depending on the bounding mode. Screen shapes are computed lazily and cached per node. Axis,
 * bounding-mode, variable and layout changes clear that cache and mark the view dirty, while
 * selection and filter changes only repaint. Drawing itself is left to the installed TreePlotUI,
 * and this class supplies shapes, hit tests, zooming and the rubberband.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view;

import com.jidesoft.utils.TypeUtils;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.model.TreePlotModel;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.plaf.BasicTreePlotUI;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.plaf.SynthTreePlotUI;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.plaf.TreePlotUI;
import com.daltevex.application.treemap.v2.presentation.implementation.treeplot.view.renderer.TreePlotRenderer;
import com.daltevex.filter.FilterEvent;
import com.daltevex.filter.FilterListener;
import com.daltevex.helper.LookAndFeelHelper;
import com.daltevex.plot.guide.XNumberGuide;
import com.daltevex.plot.guide.YNumberGuide;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SimpleSingleSelection;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.soom.lens.coordinate.CoordinateAxisEvent;
import com.daltevex.soom.lens.coordinate.CoordinateAxisHelper;
import com.daltevex.soom.lens.coordinate.CoordinateAxisListener;
import com.daltevex.soom.lens.coordinate.CoordinateAxisModel;
import com.daltevex.soom.lens.coordinate.OptimizedRangeCoordinateAxisModel;
import com.daltevex.timing.BoundedRangeTimingTarget;
import com.daltevex.timing.TimingHelper;
import com.daltevex.treemap.TreeMapEvent;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.TreeMapListener;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.range.MBoundedRangeModel;
import com.daltevex.util.range.SimpleBoundedRangeModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.jdesktop.animation.timing.Animator;

/**
 * N is the node type used as the shape-cache key and passed to the tree map model; inner nodes
 * must also be AbstractMTreeMapNode instances when a bounding mode other than None is chosen.
 */
public class TreePlotView<N> extends JComponent {

    /**
     * Key looked up in UIManager by updateUI; when nothing is registered under it, a Synth or
     * Basic UI is created directly.
     */
    public static final String uiClassID = "MTreePlotUI";

    /**
     * Toggled through setShowTiming, which repaints so the change shows at once.
     */
    private boolean showTiming = false;

    /**
     * May be null, in which case paint leaves the graphics hints as they are.
     */
    private final RenderingHintsModel renderingHints;

    /**
     * Installed as the background in the constructor, where the component is also made opaque.
     */
    final Color backgroundColor = new Color(220, 220, 220);

    private TreePlotModel<N> model;

    /**
     * World ranges per axis: the min/max span the whole data plus a 5% margin, and value/extent is
     * the visible window that zoom changes.
     */
    private final MBoundedRangeModel xRange;
    private final MBoundedRangeModel yRange;

    /**
     * Each axis wraps its range and maps world values to pixels; its screen size follows the
     * component size through the resize listener.
     */
    private final CoordinateAxisModel xAxis;
    private final CoordinateAxisModel yAxis;

    /**
     * Handed back to TimingHelper.getAnimator on each zoom, so a later zoom gets that animator
     * passed in.
     */
    private Animator animator;

    /**
     * Adding a progressive renderer marks the view dirty, while adding a plain renderer only
     * repaints.
     */
    private final List<TreePlotRenderer> progressiveRenderers;
    private final List<TreePlotRenderer> renderers;

    /**
     * Held in world coordinates so it stays on the same data when the axes change; null while no
     * drag is in progress.
     */
    private Rectangle2D rubberband;

    /**
     * Starts true and is set true by clearShapeCache, updateXRange, updateYRange and
     * addProgressiveRenderer; this class never resets it, that is left to setDirty callers.
     */
    private boolean dirty = true;

    private XNumberGuide xGuide;
    private YNumberGuide yGuide;

    // Cache of computed screen shapes per node, cleared when the axes or layout change
    private final Map<N, Shape> screenShapes = new HashMap<N, Shape>();

    /**
     * Chooses the shape of non-leaf nodes; its listener in the constructor clears the shape cache
     * on every change.
     */
    private MutableSingleSelection<BoundingMode> boundingMode = new SimpleSingleSelection<BoundingMode>(BoundingMode.None);

    /**
     * Group-by and layout changes move or replace nodes, so cached shapes are dropped; any other
     * tree map event repaints with the cache kept.
     */
    private final com.daltevex.treemap.TreeMapListener treeMapListener = new com.daltevex.treemap.TreeMapListener() {

        public void tableModelChanged() {
        }

        public void treeMapChanged(TreeMapEvent event) {
            if (event.isGroupByChanged() || event.isLayoutChanged()) {
                clearShapeCache();
            } else {
                repaint();
            }
        }
    };

    /**
     * Shared by the selection, probing and highlighting sources; repaint(10) asks for a repaint
     * within 10 ms, so bursts of events are merged.
     */
    private final com.daltevex.selection.SelectionListener<N> selectionListener = new com.daltevex.selection.SelectionListener<N>() {

        public void selectionChanged(SelectionEvent<N> event) {
            repaint(10);
        }

    };

    /**
     * Shared by the filter and the search, which only change how nodes are drawn, not where.
     */
    private final FilterListener<N> filterListener = new FilterListener<N>() {

        public void filterChanged(FilterEvent event) {
            repaint(10);
        }
    };

    private final SingleSelectionListener<TreeMapField> xVariableListener = new SingleSelectionListener<TreeMapField>() {

        @Override
        public void selectionChanged(SingleSelectionEvent<TreeMapField> event) {
            // Refits the x range to the new field; for a field with no numeric min or max the
            // range is left unchanged.
            updateXRange();
            // The range may stay as it is, so the shapes placed by the old variable are dropped here.
            clearShapeCache();
        }
    };

    private final SingleSelectionListener<TreeMapField> yVariableListener = new SingleSelectionListener<TreeMapField>() {

        @Override
        public void selectionChanged(SingleSelectionEvent<TreeMapField> event) {
            updateYRange();
            clearShapeCache();
        }
    };

    private final SingleSelectionListener<TreeMapField> settingsVariableListener = new SingleSelectionListener<TreeMapField>() {

        @Override
        public void selectionChanged(SingleSelectionEvent<TreeMapField> event) {
            // The circle diameters follow the size variable, so the cached shapes are cleared and
            // the view repainted.
            clearShapeCache();
        }
    };

    /**
     * updateUI runs before the renderer lists are assigned, so those lists are still null while
     * the UI is being installed.
     */
    public TreePlotView(RenderingHintsModel renderingHints) {
        this.renderingHints = renderingHints;
        updateUI();

        progressiveRenderers = new ArrayList<TreePlotRenderer>();
        renderers = new ArrayList<TreePlotRenderer>();
        setBackground(backgroundColor);
        setOpaque(true);

        // A freshly created component is 0 by 0, so the axes start with zero screen size until the
        // first resize event.
        Dimension size = getSize();
        // Both ranges start as the unit interval shown in full, until setModel fits them to the
        // data.
        xRange = new SimpleBoundedRangeModel(0.0, 1.0, 0.0, 1.0);
        yRange = new SimpleBoundedRangeModel(0.0, 1.0, 0.0, 1.0);
        xAxis = new OptimizedRangeCoordinateAxisModel(xRange);
        yAxis = new OptimizedRangeCoordinateAxisModel(yRange);
        // Swing y grows downward, so inverting the y axis puts larger world values higher on
        // screen.
        yAxis.setDeviceCoordinatesInverted(true);

        xAxis.setScreenSize(size.width);
        yAxis.setScreenSize(size.height);

        xGuide = new XNumberGuide(xAxis);
        yGuide = new YNumberGuide(YNumberGuide.Type.Left, yAxis);

        // Any range change moves every pixel position, so both axes clear the cached shapes.
        xAxis.addCoordinateListener(new CoordinateAxisListener() {

            public void rangeChanged(CoordinateAxisEvent event) {
                clearShapeCache();
            }
        });

        yAxis.addCoordinateListener(new CoordinateAxisListener() {

            public void rangeChanged(CoordinateAxisEvent event) {
                clearShapeCache();
            }
        });

        boundingMode.addSingleSelectionListener(new SingleSelectionListener<BoundingMode>() {

            public void selectionChanged(SingleSelectionEvent<BoundingMode> event) {
                clearShapeCache();
            }
        });

        // Keeps the axis screen sizes equal to the component size so world-to-screen mapping fills
        // the whole view.
        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent event) {
                Dimension d = getSize();
                xAxis.setScreenSize(d.width);
                yAxis.setScreenSize(d.height);
            }
        });

    }

    /**
     * Narrows the parameter to TreePlotUI so only plot UIs can be installed.
     */
    public void setUI(TreePlotUI ui) {
        super.setUI(ui);
    }

    /**
     * Notification from the <code>UIManager</code> that the L&F has changed.
     * Replaces the current UI object with the latest version from the
     * <code>UIManager</code>.
     *
     * @see javax.swing.JComponent#updateUI()
     */
    public void updateUI() {
        // A UI registered under uiClassID in the current look and feel wins; otherwise the Synth
        // or Basic delegate is picked from the active look and feel.
        if (UIManager.get(getUIClassID()) != null) {
            setUI((TreePlotUI) UIManager.getUI(this));
        } else {
            if (LookAndFeelHelper.isSynth()) {
                setUI(new SynthTreePlotUI());
            } else {
                setUI(new BasicTreePlotUI());
            }
        }
    }

    public TreePlotUI getUI() {
        // Casts the inherited ui field, which updateUI and setUI only ever fill with a TreePlotUI.
        return (TreePlotUI) ui;
    }

    /**
     * Returns the name of the UI class that implements the L&F for this
     * component.
     *
     * @return "MTreePlotUI"
     * @see javax.swing.JComponent#getUIClassID
     * @see javax.swing.UIDefaults#getUI
     */
    public String getUIClassID() {
        return uiClassID;
    }

    public boolean isShowTiming() {
        return showTiming;
    }

    public void setShowTiming(boolean showTiming) {
        this.showTiming = showTiming;
        repaint();
    }

    public void paint(Graphics g) {
        // Hints are set before super.paint so the UI delegate, border and children all draw with
        // them; setRenderingHints replaces all hints on this graphics.
        Graphics2D g2 = (Graphics2D) g;
        if (renderingHints != null) {
            g2.setRenderingHints(renderingHints.getRenderingHints());
        }

        super.paint(g2);
    }

    /**
     * The model must not be null, since its tree map model is dereferenced right after assignment;
     * the listeners on the previous model's six sources are removed first so it stops triggering
     * repaints here.
     */
    public void setModel(TreePlotModel<N> model) {
        if (this.model != null) {
            this.model.getTreeMapModel().removeListener(treeMapListener);
            this.model.getSelection().removeSelectionListener(selectionListener);
            this.model.getProbing().removeSelectionListener(selectionListener);
            this.model.getHighlighting().removeSelectionListener(selectionListener);
            this.model.getFilter().removeFilterListener(filterListener);
            this.model.getSearch().removeFilterListener(filterListener);
        }
        this.model = model;
        model.getTreeMapModel().addListener(treeMapListener);
        model.getSelection().addSelectionListener(selectionListener);
        model.getProbing().addSelectionListener(selectionListener);
        model.getHighlighting().addSelectionListener(selectionListener);
        model.getFilter().addFilterListener(filterListener);
        model.getSearch().addFilterListener(filterListener);

        // These listeners keep cached shapes and ranges in step with the chosen x, y, size and
        // color fields.
        model.getXVariable().addSingleSelectionListener(xVariableListener);
        model.getYVariable().addSingleSelectionListener(yVariableListener);
        model.getTreeMapModel().getSettings().getSizeVariableSelection().addSingleSelectionListener(settingsVariableListener);
        model.getTreeMapModel().getSettings().getColorVariableSelection().addSingleSelectionListener(settingsVariableListener);

        // Fits both axes to the new model's data, which also resets any zoom.
        updateXRange();
        updateYRange();
    }

    public TreePlotModel<N> getModel() {
        return model;
    }

    public MBoundedRangeModel getXRangeModel() {
        return xRange;
    }

    public MBoundedRangeModel getYRangeModel() {
        return yRange;
    }

    public CoordinateAxisModel getXCoordinateAxis() {
        return xAxis;
    }

    public CoordinateAxisModel getYCoordinateAxis() {
        return yAxis;
    }

    /**
     * Zooms to the given world ranges, animated when value is <code>true</code>
     *
     * @param value whether to animate the zoom
     */
    public void zoom(boolean value, double xStart, double xEnd, double yStart, double yEnd) {
        // Passing 0 instead of 700 ms asks for no animation.
        animator = TimingHelper.getAnimator(animator, value ? 700 : 0, true);
        if (animator != null) {
            // Each target moves one range from its current window to the requested start and end.
            animator.addTarget(new BoundedRangeTimingTarget(getXRangeModel(), xStart, xEnd));
            animator.addTarget(new BoundedRangeTimingTarget(getYRangeModel(), yStart, yEnd));
        } else {
            // setValue takes a start and an extent, so a zoom to 2..6 sets start 2 and extent 4.
            getXRangeModel().setValue(this, xStart, xEnd - xStart);
            getYRangeModel().setValue(this, yStart, yEnd - yStart);
        }


        if (animator != null) {
            // Started only after both targets are added so the axes move together.
            animator.start();
        }
    }

    public void addProgressiveRenderer(TreePlotRenderer renderer) {
        progressiveRenderers.add(renderer);
        // Marks the plot dirty so the next paint runs the progressive renderers over the whole
        // plot.
        setDirty(true);
    }

    public void addRenderer(TreePlotRenderer renderer) {
        renderers.add(renderer);
        repaint();
    }

    /**
     * Marks whether the plot needs a full repaint.
     *
     * @param dirty true if the plot needs a full repaint
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Gets whether the plot needs a full repaint.
     *
     * @return true if the plot needs a full repaint
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Package-private so the listeners can reach it; getScreenShape rebuilds each entry on the
     * next lookup.
     */
    void clearShapeCache() {
        dirty = true;
        screenShapes.clear();
        repaint();
    }

    public XNumberGuide getXGuide() {
        return xGuide;
    }

    public YNumberGuide getYGuide() {
        return yGuide;
    }

    /**
     * Pads both ends by 5% of the span: min 10 and max 30 give d = 1 and range 9..31, and setValue
     * then shows that whole range. A field with no numeric min or max leaves the range alone; min
     * equal to max gives a range of zero width.
     */
    private void updateXRange() {
        Double min = model.getNumericMin(model.getXVariable().getSelected());
        Double max = model.getNumericMax(model.getXVariable().getSelected());
        if (min != null && max != null) {
            double d = (max - min) * 0.05;
            min -= d;
            max += d;
            xRange.setMinMax(this, min, max);
            xRange.setValue(this, min, max - min);
            setDirty(true);
        }
    }

    /**
     * Same padding as updateXRange, applied to the y field and y range.
     */
    private void updateYRange() {
        Double min = model.getNumericMin(model.getYVariable().getSelected());
        Double max = model.getNumericMax(model.getYVariable().getSelected());
        if (min != null && max != null) {
            double d = (max - min) * 0.05;
            min -= d;
            max += d;
            yRange.setMinMax(this, min, max);
            yRange.setValue(this, min, max - min);
            setDirty(true);
        }
    }

    /**
     * Ratio of the full span to the visible extent, taking the smaller of the two axes: span
     * 0..100 with extent 25 gives 4, and the initial state gives 1.
     */
    public float getZoomFactor() {
        return Math.min((float) ((xRange.getMaximum() - xRange.getMinimum()) / xRange.getExtent()),
                (float) ((yRange.getMaximum() - yRange.getMinimum()) / yRange.getExtent()));
    }

    /**
     * A stored null and a missing key both read back as null, so a node with no shape is
     * recomputed on every call.
     */
    public Shape getScreenShape(N node) {
        Shape s = screenShapes.get(node);
        if (s == null) {
            TreeMapField xField = model.getXVariable().getSelected();
            TreeMapField yField = model.getYVariable().getSelected();

            // Both fields must be valid and numeric or temporal, as the bounding shapes read their
            // values as numbers.
            if (xField == null || yField == null || !xField.isValid() || !(TypeUtils.isNumericType(xField.getType()) || TypeUtils.isTemporalType(xField.getType())) || !yField.isValid() || !(TypeUtils.isNumericType(yField.getType()) || TypeUtils.isTemporalType(yField.getType()))) {
                s = null;
            } else {
                // Leaves are placed at their own values, and a Date counts as its milliseconds
                // since the epoch.
                if (model.getTreeMapModel().isLeaf(node)) {
                    Object x = model.getTreeMapModel().getValueAt(node, xField.getIndex());
                    Object y = model.getTreeMapModel().getValueAt(node, yField.getIndex());
                    Number x2 = null;
                    if (x instanceof Number) {
                        x2 = (Number) x;
                    } else if (x instanceof java.util.Date) {
                        x2 = ((java.util.Date) x).getTime();
                    }
                    Number y2 = null;
                    if (y instanceof Number) {
                        y2 = (Number) y;
                    } else if (y instanceof Date) {
                        y2 = ((Date) y).getTime();
                    }
                    // A value that is neither a Number nor a Date leaves the leaf without a shape.
                    if (x2 == null || y2 == null) {
                        s = null;
                    } else {
                        int screenX = xAxis.worldToScreen(x2.doubleValue());
                        int screenY = yAxis.worldToScreen(y2.doubleValue());

                        Rectangle r;

                        TreeMapField sizeField = model.getTreeMapModel().getSettings().getSizeVariableSelection().getSelected();
                        // f scales the size value to 0..1 within the field's range, so the
                        // diameter grows with both the value and the zoom.
                        if (sizeField.isValid()) {
                            // Scale shape size by the size variable
                            Number valueAt = (Number) model.getTreeMapModel().getValueAt(node, sizeField.getIndex());
                            if (valueAt != null) {
                                double min = model.getNumericMin(sizeField);
                                double max = model.getNumericMax(sizeField);
                                double d = max - min;
                                if (d > 0) {
                                    double f = (valueAt.doubleValue() - min) / d;

                                    // With min 0, max 100, value 50 and zoom 2 the diameter is 25
                                    // * 0.5 * 2 = 25 px; value 0 falls back to the 5 px minimum.
                                    int width = Math.max(5, (int) ((float) 25 * f * getZoomFactor()));
                                    int height = Math.max(5, (int) ((float) 25 * f * getZoomFactor()));
                                    r = new Rectangle(screenX - width / 2, screenY - height / 2, width, height);
                                } else {
                                    // When every size value is equal, each leaf gets a fixed 7 by
                                    // 7 circle centred on its point.
                                    r = new Rectangle(screenX - 3, screenY - 3, 7, 7);
                                }
                            } else {
                                r = new Rectangle(screenX - 3, screenY - 3, 7, 7);
                            }
                        } else {
                            r = new Rectangle(screenX - 3, screenY - 3, 7, 7);
                        }

                        if (r != null) {
                            s = new Ellipse2D.Float(r.x, r.y, r.width, r.height);
                        } else {
                            s = null;
                        }
                    }
                } else {
                    // The cast means inner nodes must be AbstractMTreeMapNode instances for MEC
                    // and CH, or a ClassCastException is thrown.
                    switch (boundingMode.getSelected()) {
                        case MEC: {
                            Ellipse2D mec = ((AbstractMTreeMapNode) node).getMEC(xField, yField);
                            if (mec != null) {
                                double minX = mec.getMinX();
                                double maxX = mec.getMaxX();
                                double minY = mec.getMinY();
                                double maxY = mec.getMaxY();
                                // With the inverted y axis, minY maps to the larger screen y: minY
                                // 0 at 400 and maxY 10 at 100 give top 100 and height 300.
                                int x1 = getXCoordinateAxis().worldToScreen(minX);
                                int y1 = getYCoordinateAxis().worldToScreen(minY);
                                int x2 = getXCoordinateAxis().worldToScreen(maxX);
                                int y2 = getYCoordinateAxis().worldToScreen(maxY);
                                s = new Ellipse2D.Float(x1, y2, x2 - x1, y1 - y2);
                            } else {
                                s = null;
                            }
                            break;
                        }
                        case CH: {
                            // The hull is mapped to screen with a transform built from both axes,
                            // so it needs no per-point conversion.
                            s = ((AbstractMTreeMapNode) node).getCH(xField, yField).createTransformedShape(CoordinateAxisHelper.worldToScreen(xAxis, yAxis));
                            break;
                        }
                        default: {
                            // In None mode inner nodes have no shape, so hit tests and rectangle
                            // queries ignore them.
                            s = null;
                        }
                    }
                }
            }
            // Cached even when null, so the next clearShapeCache is what invalidates it.
            screenShapes.put(node, s);
        }

        return s;
    }

    public Shape getRenderedShape(N node) {
        // Returns the same cached screen shape that hit tests use.
        return getScreenShape(node);
    }

    public Rectangle getScreenBounds(N node) {
        Rectangle r;
        // Integer rectangle enclosing the shape, or null when the node has no shape.
        Shape s = getScreenShape(node);
        if (s != null) {
            r = s.getBounds();
        } else {
            r = null;
        }

        return r;
    }

    /**
     * Returns node under a certain coordinate
     *
     * @param point
     * @return
     */
    public N getNode(Point point) {
        N n;

        // A null model or point gives null without searching.
        if (model != null && point != null) {

            N root = model.getCurrentRoot();

            if (root != null) {
                // Search all leaves
                n = null;
                // Leaves are tested first so a point on a leaf circle lying inside a hull picks
                // the leaf; the first hit in depth-first order wins on overlap.
                for (N node : model.getTreeMapModel().depthFirstIterator(root)) {
                    if (model.getTreeMapModel().isLeaf(node)) {
                        Shape s = getScreenShape(node);
                        if (s != null && s.contains(point.getX(), point.getY())) {
                            n = node;
                            break;
                        }
                    }
                }

                // If no found node, search all non-leaves
                if (n == null) {
                    // This second pass only runs when no leaf contains the point; it fills the
                    // shape cache for inner nodes as it goes.
                    for (N node : model.getTreeMapModel().depthFirstIterator(root)) {
                        if (!model.getTreeMapModel().isLeaf(node)) {
                            Shape s = getScreenShape(node);
                            if (s != null && s.contains(point.getX(), point.getY())) {
                                n = node;
                                break;
                            }
                        }
                    }
                }
            } else {
                n = null;
            }
        } else {
            n = null;
        }

        return n;
    }

    /**
     * Returns the leaf nodes whose shapes intersect a certain rectangle
     *
     * @param shape
     * @return
     */
    public List<N> getTreeMapNodes(Rectangle shape) {
        List<N> nodes;

        // Returns null for a missing model or rectangle, and an empty list when nothing
        // intersects.
        if (model != null && shape != null) {
            nodes = new ArrayList<N>();

            N root = model.getTreeMapModel().getCurrentRoot();
            // The root is tested here because collectIntersectingNodes only visits children.
            Shape s = getScreenShape(root);
            if (s != null && s.intersects(shape)) {
                if (model.getTreeMapModel().isLeaf(root)) {
                    nodes.add(root);
                }
            }
            collectIntersectingNodes(root, shape, nodes);
        } else {
            nodes = null;
        }

        return nodes;
    }

    /**
     * Only leaves whose shape intersects the rectangle are added to the list passed in.
     */
    private N collectIntersectingNodes(N node, Rectangle shape, List<N> intersectingNodes) {
        for (N child : model.getTreeMapModel().getChildren(node)) {
            Shape s = getScreenShape(child);
            if (s != null && s.intersects(shape)) {
                if (model.getTreeMapModel().isLeaf(child)) {
                    intersectingNodes.add(child);
                }

            }
            // Recurses into every child whether or not it intersected, since an inner node may
            // have no shape yet contain matching leaves.
            collectIntersectingNodes(child, shape, intersectingNodes);
        }
        return node;
    }

    public void startRubberband(int x, int y) {
        double worldX = getXCoordinateAxis().screenToWorld(x);
        double worldY = getYCoordinateAxis().screenToWorld(y);
        // Starts as a zero-size rectangle anchored at the press point in world units.
        rubberband = new Rectangle2D.Double(worldX, worldY, 0, 0);
        repaint();
    }

    /**
     * Ignored until startRubberband has run.
     */
    public void stretchRubberband(int x, int y) {
        if (rubberband != null) {
            double worldX = getXCoordinateAxis().screenToWorld(x);
            double worldY = getYCoordinateAxis().screenToWorld(y);
            // The anchor stays fixed, so dragging left or down in world units gives a negative
            // width or height.
            rubberband.setRect(rubberband.getX(), rubberband.getY(), worldX - rubberband.getX(), worldY - rubberband.getY());
            repaint();
        }
    }

    public void stopRubberband() {
        if (rubberband != null) {
            rubberband = null;
            repaint();
        }
    }

    public Rectangle2D getRubberband() {
        return rubberband;
    }

    public Rectangle getRubberbandScreen() {
        Rectangle r;
        if (rubberband != null) {
            // With a negative width the min and max corners swap, and the inverted y axis flips y
            // again.
            int x1 = getXCoordinateAxis().worldToScreen(rubberband.getMinX());
            int y1 = getYCoordinateAxis().worldToScreen(rubberband.getMinY());
            int x2 = getXCoordinateAxis().worldToScreen(rubberband.getMaxX());
            int y2 = getYCoordinateAxis().worldToScreen(rubberband.getMaxY());
            int tmp;
            // Sorting the corners keeps the result's width and height non-negative: screen x 120
            // and 80 become x 80 with width 40.
            if (x1 > x2) {
                tmp = x1;
                x1 = x2;
                x2 = tmp;
            }
            if (y1 > y2) {
                tmp = y1;
                y1 = y2;
                y2 = tmp;
            }
            r = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        } else {
            r = null;
        }
        return r;
    }

    /**
     * Setting a new mode here fires the listener that clears the shape cache.
     */
    public MutableSingleSelection<BoundingMode> getBoundingMode() {
        return boundingMode;
    }

    public List<TreePlotRenderer> getProgressiveRenderers() {
        return progressiveRenderers;
    }

    public List<TreePlotRenderer> getRenderers() {
        return renderers;
    }

    /**
     * getScreenShape reads MEC and CH, and any other value leaves inner nodes without a shape;
     * toString gives the label shown to users.
     */
    public enum BoundingMode {
        None {

            public String toString() {
                return "None";
            }
        },
        MEC {

            public String toString() {
                return "Minimal Enclosing Circle";
            }
        },
        CH {

            public String toString() {
                return "Convex Hull";
            }
        }
    }
}
