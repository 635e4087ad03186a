package com.daltevex.treemap;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * Base tree node kept by a {@link TreeMapModel}: parent link, table row (-1 for groups), children
 * by name, aggregated values, and the size, shape and color the model's layout gives it. It also
 * renders its cushion (a shaded image of its color) on demand and converts between a field's world
 * values and normalized 0..1 coordinates.
 *
 * @param <N> the node type
 */
public abstract class AbstractTreeMapNode<N extends AbstractTreeMapNode<N>> implements MutableTreeMapNode {

    /**
     * Diffuse intensity of the cushion's light; its direction, the cushion height and the ambient
     * intensity are the light-source settings of the model.
     */
    private static final double DIFFUSE = 0.65;

    protected TreeMapModel<N> _model;

    private N parent;
    /**
     * volatile so the size, shape and color set by the layout are seen by other threads that read
     * them, such as the painting thread.
     */
    private volatile double size;
    private volatile Shape shape;
    private volatile Color color;

    /**
     * Cushion cache: the image and the color and light it was drawn with. It is only read and
     * written inside the synchronized getCushionImage.
     */
    private BufferedImage cushionImage;
    private Color cushionImageColor;
    private double[] cushionImageLight;

    protected AbstractTreeMapNode(TreeMapModel<N> model) {
        _model = model;
    }

    public AbstractTreeMapNode<N> getParent() {
        return parent;
    }

    public void setParent(N parent) {
        this.parent = parent;
    }

    @SuppressWarnings("unchecked")
    protected N getSelf() {
        return (N) this;
    }

    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Returns the nodes from the root down to this node, both included.
     */
    public AbstractTreeMapNode[] getPath() {
        final List<AbstractTreeMapNode> path = new ArrayList<AbstractTreeMapNode>();
        for (AbstractTreeMapNode<N> node = this; node != null; node = node.getParent()) {
            // Inserting at the front puts the root first; the loop ends at the root, whose parent
            // is null.
            path.add(0, node);
        }
        return path.toArray(new AbstractTreeMapNode[path.size()]);
    }

    /**
     * Returns the table row of a leaf, -1 for a group node.
     */
    public abstract int getRow();

    public abstract int getChildCount();

    public abstract Iterable<N> getChildren();

    public abstract void add(N child);

    public abstract N getChild(Object name);

    /**
     * Returns the value the node stands for: its group value, or its row for a leaf.
     */
    public abstract Object getNodeName();

    /**
     * Returns the field this node was grouped on; null here, for nodes that were not grouped.
     */
    public TreeMapField<N> getGroupByField() {
        return null;
    }

    /**
     * Returns the table value of a leaf; for a group, the column's aggregation (from its field
     * settings) over the values of all leaves below it, or null without an aggregation.
     */
    public Object getAggregateValue(int columnIndex) {
        // A leaf has no aggregation; its own cell is its value.
        if (isLeaf()) {
            return _model.getValueAt(getSelf(), columnIndex);
        }
        final Aggregation aggregation = _model.getSettings().getFieldSettings(_model.getTreeMapField(columnIndex)).getAggregation();
        if (aggregation == null) {
            return null;
        }
        // The subtree is walked with an explicit stack, not recursion. Values arrive in stack
        // order, not in child order, and only leaves contribute.
        final List<Object> values = new ArrayList<Object>();
        final Deque<N> stack = new ArrayDeque<N>();
        stack.push(getSelf());
        while (!stack.isEmpty()) {
            final N node = stack.pop();
            if (node.isLeaf()) {
                values.add(_model.getValueAt(node, columnIndex));
            } else {
                for (N child : node.getChildren()) {
                    stack.push(child);
                }
            }
        }
        return aggregation.aggregate(values);
    }

    /**
     * Maps a normalized coordinate (0 at the field's minimum, 1 at its maximum) to a world value;
     * null when the field has no numeric range.
     */
    public Number normalizedToWorld(double value, TreeMapField field) {
        final Double min = _model.getNumericMin(field);
        final Double max = _model.getNumericMax(field);
        if (min == null || max == null) {
            return null;
        }
        // Example: min 10, max 30, value 0.25 gives 10 + 0.25 * 20 = 15.
        return min + value * (max - min);
    }

    /**
     * Maps a world value to its normalized coordinate, the inverse of normalizedToWorld; a field
     * whose range is a single value maps it to 0. Null for no value or no range.
     */
    public Number worldToNormalized(Number value, TreeMapField field) {
        final Double min = _model.getNumericMin(field);
        final Double max = _model.getNumericMax(field);
        if (value == null || min == null || max == null) {
            return null;
        }
        // A range of a single value would divide by zero, so it maps to 0. Example: min 10, max
        // 30, value 15 gives 5 / 20 = 0.25.
        return max.equals(min) ? 0.0 : (value.doubleValue() - min) / (max - min);
    }

    /**
     * Returns the text of the node: for a leaf the formatted values of the label fields separated
     * by spaces (its row when no label field is set), for a group its group value.
     */
    public String getLabelName() {
        // A row of 0 or more marks a leaf; groups go straight to their node name.
        if (getRow() >= 0) {
            final StringBuilder label = new StringBuilder();
            final TreeMapField[] fields = _model.getSettings().getLabelTreeMapFields();
            if (fields != null) {
                for (TreeMapField field : fields) {
                    if (field != null && field.isValid()) {
                        final String value = _model.getStringValue(getSelf(), field);
                        // Empty values are skipped, so no doubled or leading spaces appear.
                        if (!value.isEmpty()) {
                            label.append(label.length() > 0 ? " " : "").append(value);
                        }
                    }
                }
            }
            if (label.length() > 0) {
                return label.toString();
            }
        }
        // String.valueOf turns a null name into "null" rather than throwing.
        return String.valueOf(getNodeName());
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Returns an image of the node's bounds shaded as a cushion in its color, lit by the light
     * source of the model's settings. It is kept until the size, color or light changes; null
     * without a shape or color, or for shapes under two pixels wide or high.
     */
    public synchronized BufferedImage getCushionImage() {
        // Each volatile field is read once, so the checks and the drawing use the same shape and
        // color.
        final Shape currentShape = shape;
        final Color currentColor = color;
        if (currentShape == null || currentColor == null) {
            return null;
        }
        final Rectangle2D bounds = currentShape.getBounds2D();
        // Rounded up so a fractional edge is still covered. Example: a width of 10.2 gives 11
        // pixels.
        final int width = (int) Math.ceil(bounds.getWidth());
        final int height = (int) Math.ceil(bounds.getHeight());
        if (width < 2 || height < 2) {
            return null;
        }
        // The light is read from the settings on every call, so a change of settings redraws the
        // image on the next call.
        final double[] light = getLight();
        if (cushionImage == null || cushionImage.getWidth() != width || cushionImage.getHeight() != height || !currentColor.equals(cushionImageColor) || !Arrays.equals(light, cushionImageLight)) {
            cushionImage = createCushion(width, height, currentColor, light);
            cushionImageColor = currentColor;
            cushionImageLight = light;
        }
        return cushionImage;
    }

    /**
     * Returns the color of the cushion's flat middle, used where the shape is too small for an
     * image; null without a color.
     */
    public Color getCushionColor() {
        final Color currentColor = color;
        final double[] light = getLight();
        // At the cushion's middle the surface normal is (0, 0, 1), so the diffuse term is just the
        // z of the normalized light direction.
        return currentColor == null ? null : shade(currentColor, light[4] + DIFFUSE * normalize(light[0], light[1], light[2])[2]);
    }

    /**
     * Returns the light-source settings of the model: x, y, z of the direction, the cushion height
     * and the ambient intensity.
     */
    private double[] getLight() {
        final TreeMapSettings settings = _model.getSettings();
        // The order fixes the indices used elsewhere: 0 to 2 are the direction, 3 the height, 4
        // the ambient. Each value must be a Number or the cast fails.
        final String[] names = {"lightSourceX", "lightSourceY", "lightSourceZ", "lightSourceHeight", "lightSourceAmbient"};
        final double[] light = new double[names.length];
        for (int i = 0; i < names.length; i++) {
            light[i] = ((Number) settings.getValue(names[i])).doubleValue();
        }
        return light;
    }

    public double getSize() {
        return size;
    }

    /**
     * Sets the size computed by the model's layout.
     */
    void setSize(double size) {
        this.size = size;
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    /**
     * Returns the label name, which is also the word a tag cloud draws.
     */
    @Override
    public String toString() {
        return getLabelName();
    }

    /**
     * Cushion surface z = 4h(x(1-x) + y(1-y)) over the unit square, h the light's cushion height;
     * each pixel is lit by the ambient term plus the diffuse term of the surface normal against the
     * light's direction.
     */
    private static BufferedImage createCushion(int width, int height, Color color, double[] light) {
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final double[] direction = normalize(light[0], light[1], light[2]);
        final double h = light[3];
        for (int py = 0; py < height; py++) {
            // Each pixel is sampled at its center, so y stays strictly between 0 and 1.
            final double y = (py + 0.5) / height;
            // The unnormalized normal of z = 4h(x(1-x) + y(1-y)) is (4h(2x-1), 4h(2y-1), 1); this
            // is its y part.
            final double ny = 4 * h * (2 * y - 1);
            for (int px = 0; px < width; px++) {
                final double x = (px + 0.5) / width;
                final double nx = 4 * h * (2 * x - 1);
                // The cosine between the surface normal and the unit light direction. Negative
                // values, for faces turned away from the light, are cut to 0, leaving only the
                // ambient term.
                final double cos = (nx * direction[0] + ny * direction[1] + direction[2]) / Math.sqrt(nx * nx + ny * ny + 1);
                image.setRGB(px, py, shade(color, light[4] + DIFFUSE * Math.max(0, cos)).getRGB());
            }
        }
        return image;
    }

    private static Color shade(Color color, double intensity) {
        // Alpha is kept unchanged. An intensity above 1 brightens, and clamp caps the result.
        return new Color(clamp(color.getRed() * intensity), clamp(color.getGreen() * intensity), clamp(color.getBlue() * intensity), color.getAlpha());
    }

    private static int clamp(double component) {
        // Example: a red of 200 at intensity 1.4 gives 280, clamped to 255.
        return (int) Math.max(0, Math.min(255, Math.round(component)));
    }

    private static double[] normalize(double x, double y, double z) {
        final double length = Math.sqrt(x * x + y * y + z * z);
        return new double[]{x / length, y / length, z / length};
    }
}
