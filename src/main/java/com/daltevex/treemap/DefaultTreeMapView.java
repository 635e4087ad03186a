package com.daltevex.treemap;

import com.daltevex.filter.FilterEvent;
import com.daltevex.filter.FilterListener;
import com.daltevex.interval.IntervalEvent;
import com.daltevex.interval.IntervalListener;
import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.interval.SimpleBoundedInterval;
import com.daltevex.license.LicenseModel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.CellRendererPane;
import javax.swing.JToolTip;

/**
 * Standard {@link TreeMapView}. It paints the current root of its model and the levels below it
 * that the settings' Depth displays: each node's shape in the settings' Rendering, then its border
 * and, for a group, the header band its Nesting leaves above the children, and the labels the
 * Labeling of the node's field settings asks for (leaves in the labeling style, groups in the
 * header style), drawn by an {@link EnhancedJLabel}. Behind its label, a leaf shows its value of the
 * settings' background field in large, faint letters. Leaves left out by the filter or the search,
 * which the settings do not hide, are veiled. Selection, highlighting and probing are outlined on
 * top.
 * <p>
 * The model lays the tree out in world coordinates, the area of the settings' dimension, which
 * follows the view's size unless the settings fix it. The x and y range models hold the shown
 * window of that area (bounds [0, width] and [0, height]); the view stretches the window over its
 * own bounds, so zooming means changing the ranges.
 * <p>
 * While the model's worker runs, an Incremental view repaints as the layout progresses and a
 * Disabled one keeps showing its last complete picture. Printing always paints the current state
 * as vector graphics. A license model that does not verify puts a watermark on the view.
 *
 * @param <N> the node type
 */
public class DefaultTreeMapView<N> extends TreeMapView<N> {

    /**
     * This is an identity transform with antialiasing and fractional metrics. Header heights and
     * background scales measured with it are the same on screen and in print.
     */
    private static final FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true);

    /**
     * Only these model properties are listened to. "progress" is treated apart from the others by
     * modelListener.
     */
    private static final List<String> MODEL_PROPERTIES = Arrays.asList("probing", "highlighting", "selection", "progress");

    /**
     * Laid over leaves that the filter or the search leaves out.
     */
    private static final Color VEIL = new Color(255, 255, 255, 170);

    private static final String WATERMARK = "Unregistered version";

    /**
     * The bounds stay 0 to 0 until a model with a dimension arrives. While an extent is 0,
     * getWorldToView returns null and no tree is painted.
     */
    private final MutableBoundedInterval xRangeModel = new SimpleBoundedInterval(0, 0, 0, 0);
    private final MutableBoundedInterval yRangeModel = new SimpleBoundedInterval(0, 0, 0, 0);
    private final EnhancedJLabel label = new EnhancedJLabel();
    private final CellRendererPane rendererPane = new CellRendererPane();

    private TreeMapModel<N> model;
    private Progressive progressive = Progressive.Disabled;
    private RenderingHints renderingHints;
    private boolean showTiming;
    private LicenseModel licenseModel;

    /**
     * The tree as last painted on screen, and whether it still shows the model's state.
     */
    private BufferedImage picture;
    /**
     * An invalid picture is still drawn until it is painted again, or kept on purpose by a
     * Disabled view.
     */
    private boolean pictureValid;
    private long paintMillis;

    private final TreeMapListener treeMapListener = new TreeMapListener() {
        public void tableModelChanged() {
            invalidatePicture();
        }

        public void treeMapChanged(TreeMapEvent event) {
            invalidatePicture();
        }
    };

    private final PropertyChangeListener modelListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // Marks are drawn over the picture on every paint, so these properties need only a
            // repaint. Progress redraws the picture only in Incremental mode.
            if (!"progress".equals(evt.getPropertyName())) {
                repaint();
            } else if (progressive == Progressive.Incremental) {
                invalidatePicture();
            }
        }
    };

    private final PropertyChangeListener settingsListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            final String name = evt.getPropertyName();
            if ("dimension".equals(name)) {
                // Not a reset: the shown window keeps its place relative to the area.
                fitRanges((Dimension) evt.getNewValue(), false);
            } else if ("dimensionFixed".equals(name)) {
                followSize();
            } else if ("progressive".equals(name)) {
                setProgressive((Progressive) evt.getNewValue());
            }
            // Every settings change redraws the picture, whether or not it affects painting.
            invalidatePicture();
        }
    };

    private final FilterListener<N> filterListener = new FilterListener<N>() {
        public void filterChanged(FilterEvent event) {
            invalidatePicture();
        }
    };

    public DefaultTreeMapView() {
        setOpaque(true);
        setBackground(Color.white);
        add(rendererPane);
        final IntervalListener rangeListener = new IntervalListener() {
            public void intervalChanged(IntervalEvent event) {
                // Any zoom or change of bounds redraws the picture.
                invalidatePicture();
            }
        };
        xRangeModel.addIntervalListener(rangeListener);
        yRangeModel.addIntervalListener(rangeListener);
    }

    public TreeMapModel<N> getModel() {
        return model;
    }

    /**
     * Shows a model, with the whole area in view and painted in the progressive mode of its
     * settings; unless its dimension is fixed, the model is laid out at the view's size.
     */
    public void setModel(TreeMapModel<N> model) {
        if (this.model != null) {
            // Removes the listeners from the old model, so it no longer repaints this view.
            this.model.removeListener(treeMapListener);
            for (String name : MODEL_PROPERTIES) {
                this.model.removePropertyChangeListener(name, modelListener);
            }
            this.model.getSettings().removePropertyChangeListener(settingsListener);
            this.model.getFilter().removeFilterListener(filterListener);
            this.model.getSearch().removeFilterListener(filterListener);
        }
        this.model = model;
        // Dropped so that the previous model's tree is not shown.
        picture = null;
        if (model != null) {
            model.addListener(treeMapListener);
            for (String name : MODEL_PROPERTIES) {
                model.addPropertyChangeListener(name, modelListener);
            }
            model.getSettings().addPropertyChangeListener(settingsListener);
            model.getFilter().addFilterListener(filterListener);
            model.getSearch().addFilterListener(filterListener);
            setProgressive((Progressive) model.getSettings().getValue("progressive"));
            // Reset, so the whole area is in view.
            fitRanges(model.getSettings().getDimension(), true);
            // This comes after fitRanges. The dimension event it may fire fits the ranges again,
            // relative to the whole area just shown.
            followSize();
        }
        invalidatePicture();
    }

    public Progressive getProgressive() {
        return progressive;
    }

    /**
     * Sets how the view paints while the model's worker runs; the view also follows changes of the
     * settings' "progressive" property.
     */
    public void setProgressive(Progressive progressive) {
        this.progressive = progressive;
        repaint();
    }

    public RenderingHints getRenderingHints() {
        return renderingHints;
    }

    /**
     * Sets the hints added to the graphics before painting; null leaves the graphics' own.
     */
    public void setRenderingHints(RenderingHints renderingHints) {
        this.renderingHints = renderingHints;
        invalidatePicture();
    }

    /**
     * Returns the shown part of the area's width; its bounds are 0 and the width.
     */
    public MutableBoundedInterval getXRangeModel() {
        return xRangeModel;
    }

    /**
     * Returns the shown part of the area's height; its bounds are 0 and the height.
     */
    public MutableBoundedInterval getYRangeModel() {
        return yRangeModel;
    }

    /**
     * Shows the time the last painting of the tree took in the lower left corner (not when
     * printing).
     */
    public void setShowTiming(boolean showTiming) {
        this.showTiming = showTiming;
        repaint();
    }

    /**
     * Sets the license checked on every painting; a license that does not verify as valid puts a
     * watermark over the tree, printed too. Null for no check.
     */
    public void setLicenseModel(LicenseModel licenseModel) {
        this.licenseModel = licenseModel;
        repaint();
    }

    /**
     * Shows the window [startX, endX] x [startY, endY] of the area. This view jumps there at once;
     * subclasses may animate.
     */
    public void zoom(boolean animated, double startX, double endX, double startY, double endY) {
        // The extent is end minus start. For example, startX 100 and endX 300 give start 100 and
        // extent 200.
        xRangeModel.setValue(startX, endX - startX);
        yRangeModel.setValue(startY, endY - startY);
    }

    /**
     * Returns a node's shape in view coordinates, or null if it has none.
     */
    public Shape getRenderedShape(N node) {
        final AffineTransform transform = getWorldToView();
        final Shape shape = model == null || transform == null ? null : model.getShape(node);
        return shape == null ? null : transform.createTransformedShape(shape);
    }

    public N getNode(Point point) {
        final AffineTransform transform = getWorldToView();
        N node = model == null ? null : model.getCurrentRoot();
        if (transform == null || node == null) {
            return null;
        }
        final Point2D world;
        try {
            // Converts the point from view to world coordinates.
            world = transform.inverseTransform(point, null);
        } catch (NoninvertibleTransformException e) {
            return null;
        }
        // A point outside the current root gives null, even inside the view.
        if (!contains(node, world)) {
            return null;
        }
        final Depth depth = model.getSettings().getDepth();
        // Descends only through levels the Depth displays, so the result is the deepest painted
        // node under the point. The first child containing the point wins, and the descent stops
        // at a leaf or where no child contains it.
        for (int level = 1; depth.display(level); level++) {
            N next = null;
            for (N child : model.getChildren(node)) {
                if (contains(child, world)) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                break;
            }
            node = next;
        }
        return node;
    }

    /**
     * Follows a new size with the layout dimension, unless the settings fix it.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Compared before super.setBounds changes the size; a move alone neither lays the tree out
        // nor redraws it.
        final boolean resized = width != getWidth() || height != getHeight();
        super.setBounds(x, y, width, height);
        if (resized) {
            followSize();
            invalidatePicture();
        }
    }

    /**
     * Gives tooltips the settings' tooltip background.
     */
    @Override
    public JToolTip createToolTip() {
        final JToolTip toolTip = super.createToolTip();
        if (model != null && model.getSettings().getTooltipBackground() != null) {
            toolTip.setBackground(model.getSettings().getTooltipBackground());
        }
        return toolTip;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // A copy, so the hints and fills here do not leak into the caller's graphics; it is
        // disposed in the finally block.
        final Graphics2D g = (Graphics2D) graphics.create();
        try {
            if (renderingHints != null) {
                g.addRenderingHints(renderingHints);
            }
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            final AffineTransform transform = getWorldToView();
            if (model != null && transform != null) {
                // Printing paints vector graphics directly and never uses or changes the bitmap
                // picture.
                if (isPaintingForPrint()) {
                    paintTree(g, transform);
                } else {
                    paintPicture(g, transform);
                }
                // Marks are painted on every call, over either kind of painting.
                paintMarks(g, transform);
            }
            // Verified again on each paint, printing included.
            if (licenseModel != null && licenseModel.verify() != LicenseModel.State.Valid) {
                paintWatermark(g);
            }
            if (showTiming && !isPaintingForPrint()) {
                g.setColor(Color.black);
                g.setFont(new Font(Font.DIALOG, Font.PLAIN, 10));
                // The time of the last paintTree, which may be an earlier paint while the picture
                // stays valid.
                g.drawString(paintMillis + " ms", 4, getHeight() - 4);
            }
        } finally {
            g.dispose();
        }
    }

    /**
     * Paints the tree through the picture: repainted when invalid unless a Disabled view is
     * waiting for the worker, kept while valid.
     */
    private void paintPicture(Graphics2D g, AffineTransform transform) {
        final Future<?> future = model.getWorkerFuture();
        final boolean busy = future != null && !future.isDone();
        // The old picture, if any, is drawn unchanged and a repaint is asked for every 50 ms until
        // the worker's future is done.
        if (!pictureValid && busy && progressive == Progressive.Disabled) {
            // the model may report the finished tree just before its worker is done
            repaint(50);
        } else if (!pictureValid) {
            // The picture has the device resolution, so it stays sharp on scaled screens.
            final double scaleX = g.getTransform().getScaleX();
            final double scaleY = g.getTransform().getScaleY();
            // Example: a 400 px wide view at scale 1.5 needs a 600 px picture; ceil keeps a
            // fractional scale from losing a pixel.
            final int width = (int) Math.ceil(getWidth() * scaleX);
            final int height = (int) Math.ceil(getHeight() * scaleY);
            // The picture is reused while its size is unchanged, so it must be cleared below.
            if (picture == null || picture.getWidth() != width || picture.getHeight() != height) {
                picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            }
            final Graphics2D pictureGraphics = picture.createGraphics();
            // Cleared to transparent so the old tree goes and the view background painted before
            // shows through.
            pictureGraphics.setComposite(AlphaComposite.Clear);
            pictureGraphics.fillRect(0, 0, width, height);
            pictureGraphics.setComposite(AlphaComposite.SrcOver);
            pictureGraphics.setRenderingHints(g.getRenderingHints());
            pictureGraphics.scale(scaleX, scaleY);
            paintTree(pictureGraphics, transform);
            pictureGraphics.dispose();
            // A picture painted while the worker runs stays invalid, so the next paint draws it
            // again.
            pictureValid = !busy;
        }
        if (picture != null) {
            // Drawn at the view's logical size, which undoes the device scale applied when it was
            // painted.
            g.drawImage(picture, 0, 0, getWidth(), getHeight(), null);
        }
    }

    private void paintTree(Graphics2D g, AffineTransform transform) {
        final long start = System.nanoTime();
        final N root = model.getCurrentRoot();
        if (root != null) {
            paintNode(g, transform, root, 0);
        }
        // Nanoseconds truncated to milliseconds: 2,500,000 ns gives 2 ms.
        paintMillis = (System.nanoTime() - start) / 1000000;
    }

    /**
     * Paints a node and the displayed levels below it. The current root (level 0) gets neither
     * border nor label; a group whose children are shown is labeled only in its header band.
     */
    private void paintNode(Graphics2D g, AffineTransform transform, N node, int level) {
        // A node without a shape is skipped, together with everything below it.
        final Shape shape = model.getShape(node);
        if (shape == null) {
            return;
        }
        final TreeMapSettings settings = model.getSettings();
        // Chosen by the node's group-by field; null or invalid gives the default field settings.
        final TreeMapFieldSettings fieldSettings = settings.getFieldSettings(model.getGroupByField(node));
        final Graphics2D world = (Graphics2D) g.create();
        // Only the Rendering paints in world coordinates. Borders, text and veils use screen
        // coordinates, so zooming does not scale strokes or letters.
        world.transform(transform);
        settings.getRendering().paint(world, model, node);
        world.dispose();

        final Shape screen = transform.createTransformedShape(shape);
        final boolean leaf = model.isLeaf(node);
        final TreeMapField background = (TreeMapField) settings.getValue("backgroundField");
        if (leaf && background != null && background.isValid()) {
            paintBackground(g, model.getStringValue(node, background), screen, fieldSettings);
        }
        // The veil comes after the background text and before the label, so the label stays
        // unveiled.
        if (leaf && (model.getFilter().isFiltered(node) || model.getSearch().isFiltered(node))) {
            g.setColor(VEIL);
            g.fill(screen);
        }
        // A group is open when the next level is displayed; only then are its children painted.
        final boolean open = !leaf && settings.getDepth().display(level + 1);
        // A closed node below the root is labeled across its whole bounds; the root is never
        // labeled.
        Rectangle labelArea = level > 0 && !open ? screen.getBounds() : null;
        if (open && level > 0) {
            // Uses the line height of "Xg" (a tall and a descending letter) in the header font.
            final double headerHeight = fieldSettings.getHeaderFont().getLineMetrics("Xg", FONT_RENDER_CONTEXT).getHeight();
            final Rectangle2D bounds = shape.getBounds2D();
            // The gap Nesting leaves above the children. Example: bounds y 10 and nested y 24 give
            // 14. A gap lower than the header height gets no band and no label.
            final double top = fieldSettings.getNesting().nest(shape, headerHeight).getBounds2D().getY() - bounds.getY();
            if (top >= headerHeight) {
                labelArea = transform.createTransformedShape(new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), top)).getBounds();
                if (fieldSettings.getHeaderBackground() != null) {
                    g.setColor(fieldSettings.getHeaderBackground());
                    g.fill(labelArea);
                }
            }
        }
        // Children come after the header band and before the border and label, so a group's border
        // and header text lie over its children.
        if (open) {
            for (N child : model.getChildren(node)) {
                paintNode(g, transform, child, level + 1);
            }
        }
        // The root is never bordered. The thickness is in screen pixels at any zoom.
        if (level > 0 && fieldSettings.getBorderColor() != null && fieldSettings.getBorderThickness() > 0) {
            final Graphics2D border = (Graphics2D) g.create();
            border.setColor(fieldSettings.getBorderColor());
            border.setStroke(new BasicStroke((float) fieldSettings.getBorderThickness()));
            border.draw(screen);
            border.dispose();
        }
        if (labelArea != null && fieldSettings.getLabeling().isLabeled(leaf)) {
            final Graphics2D clipped = (Graphics2D) g.create();
            // Clipped to the node's shape, so the label cannot spill into its neighbours.
            clipped.clip(screen);
            paintLabel(clipped, model.getLabelName(node), labelArea, fieldSettings, leaf);
            clipped.dispose();
        }
    }

    /**
     * Paints a leaf's background text centred in its shape, in faint letters of the labeling font
     * scaled to fit the shape's bounds.
     */
    private void paintBackground(Graphics2D g, String text, Shape screen, TreeMapFieldSettings settings) {
        final Rectangle area = screen.getBounds();
        if (text.isEmpty() || area.isEmpty()) {
            return;
        }
        final Font font = settings.getLabelingFont();
        final Rectangle2D bounds = font.getStringBounds(text, FONT_RENDER_CONTEXT);
        // Fits the text to both sides. Example: text 50 x 14 at 11 pt in a 200 x 40 area gives
        // min(4, 2.86) = 2.86, about 31 pt.
        final double scale = Math.min(area.width / bounds.getWidth(), area.height / bounds.getHeight());
        final Color foreground = settings.getLabelingForeground();
        final Graphics2D clipped = (Graphics2D) g.create();
        clipped.clip(screen);
        clipped.setFont(font.deriveFont((float) (font.getSize2D() * scale)));
        // Alpha 48 of 255 keeps the letters faint.
        clipped.setColor(new Color(foreground.getRed(), foreground.getGreen(), foreground.getBlue(), 48));
        // bounds.getY() is the negative ascent, so subtracting the scaled middle of the text box
        // centres it vertically.
        clipped.drawString(text, (float) (area.getCenterX() - bounds.getWidth() * scale / 2), (float) (area.getCenterY() - (bounds.getY() + bounds.getHeight() / 2) * scale));
        clipped.dispose();
    }

    /**
     * Paints a label in the labeling style (leaves) or header style (groups); areas lower than
     * the font are left without.
     */
    private void paintLabel(Graphics2D g, String text, Rectangle area, TreeMapFieldSettings settings, boolean leaf) {
        final Font font = leaf ? settings.getLabelingFont() : settings.getHeaderFont();
        // Insets 2 px on the left and right. This changes the passed rectangle, which callers
        // build for this call only.
        area.grow(-2, 0);
        // Example: an 11 pt font needs an area at least 11 px high.
        if (area.height < font.getSize() || area.width <= 0) {
            return;
        }
        label.setText(text);
        label.setFont(font);
        label.setForeground(leaf ? settings.getLabelingForeground() : settings.getHeaderForeground());
        label.setEffect(leaf ? settings.getLabelingEffect() : settings.getHeaderEffect());
        label.setEffectColor(leaf ? settings.getLabelingEffectColor() : settings.getHeaderEffectColor());
        label.setEffectOpacity(leaf ? settings.getLabelingEffectOpacity() : settings.getHeaderEffectOpacity());
        label.setHorizontalAlignment(leaf ? settings.getLabelingHorizontalAlignment() : settings.getHeaderHorizontalAlignment());
        label.setVerticalAlignment(leaf ? settings.getLabelingVerticalAlignment() : settings.getHeaderVerticalAlignment());
        label.setRendering(leaf ? settings.getLabelingRendering() : settings.getHeaderRendering());
        label.setMinimumCharactersToDisplay(leaf ? settings.getLabelingMinimumCharactersToDisplay() : settings.getHeaderMinimumCharactersToDisplay());
        // One label is shared by all nodes, so every property is set above on each call, or the
        // previous node's values would remain. The renderer pane paints it without adding it to
        // the view.
        rendererPane.paintComponent(g, label, this, area.x, area.y, area.width, area.height, true);
    }

    /**
     * Outlines the selection in the selection color, then highlighting and probing in the probing
     * color.
     */
    private void paintMarks(Graphics2D g, AffineTransform transform) {
        final TreeMapSettings settings = model.getSettings();
        // The stroke is 2 screen pixels wide at any zoom.
        g.setStroke(new BasicStroke(2f));
        for (N node : model.getSelection()) {
            paintMark(g, transform, node, settings.getSelectionColor());
        }
        for (N node : model.getHighlighting()) {
            paintMark(g, transform, node, settings.getProbingColor());
        }
        if (model.getProbing() != null) {
            paintMark(g, transform, model.getProbing(), settings.getProbingColor());
        }
    }

    private void paintMark(Graphics2D g, AffineTransform transform, N node, Color color) {
        final Shape shape = model.getShape(node);
        if (shape != null && color != null) {
            g.setColor(color);
            g.draw(transform.createTransformedShape(shape));
        }
    }

    private void paintWatermark(Graphics2D g) {
        // A tenth of the smaller side, at least 12: a 600 x 400 view gives 40.
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, Math.min(getWidth(), getHeight()) / 10)));
        final FontMetrics metrics = g.getFontMetrics();
        g.setColor(new Color(128, 128, 128, 128));
        // Centred horizontally; a baseline at half of height plus ascent centres the capitals
        // vertically.
        g.drawString(WATERMARK, (getWidth() - metrics.stringWidth(WATERMARK)) / 2, (getHeight() + metrics.getAscent()) / 2);
    }

    /**
     * Returns the transform from the shown window of the area to the view's bounds, or null while
     * the window is empty.
     */
    private AffineTransform getWorldToView() {
        // Null while either extent is 0 or less, for example before a dimension is known.
        if (xRangeModel.getExtent() <= 0 || yRangeModel.getExtent() <= 0) {
            return null;
        }
        // Translated first, then scaled. Example: a view 800 wide and a window starting at 100
        // with extent 200 give scale 4, mapping world x 100 to 0 and 300 to 800.
        final AffineTransform transform = AffineTransform.getScaleInstance(getWidth() / xRangeModel.getExtent(), getHeight() / yRangeModel.getExtent());
        transform.translate(-xRangeModel.getStart(), -yRangeModel.getStart());
        return transform;
    }

    private boolean contains(N node, Point2D point) {
        final Shape shape = model.getShape(node);
        return shape != null && shape.contains(point);
    }

    /**
     * Sets the ranges' bounds to the area; the shown window becomes the whole area when reset or
     * when there was no area before, and otherwise keeps its place relative to the area.
     */
    private void fitRanges(Dimension dimension, boolean reset) {
        fitRange(xRangeModel, dimension == null ? 0 : dimension.width, reset);
        fitRange(yRangeModel, dimension == null ? 0 : dimension.height, reset);
    }

    private static void fitRange(MutableBoundedInterval range, double size, boolean reset) {
        final double old = range.getMaximum();
        // The bounds are set before the value, so the new window can lie beyond the old maximum.
        range.setMinMax(0, size);
        // An old maximum of 0 or less means there was no area, which also avoids dividing by zero.
        if (reset || old <= 0) {
            range.setValue(0, size);
        } else {
            // Example: old width 400, window 100 + 200, new width 800 gives 200 + 400.
            range.setValue(range.getStart() * size / old, range.getExtent() * size / old);
        }
    }

    private void followSize() {
        // A zero size, as during layout, is not passed on, so the dimension never becomes empty
        // this way.
        if (model != null && !model.getSettings().isDimensionFixed() && getWidth() > 0 && getHeight() > 0) {
            // Fires "dimension" when the size differs, which fits the ranges through
            // settingsListener.
            model.getSettings().setDimension(getSize());
        }
    }

    private void invalidatePicture() {
        pictureValid = false;
        repaint();
    }
}
