/*
 * Turns a tree-map node's label into an outline used for layout and collision tests. The
 * constructor renders the text at 40 points, recentres it, scales it by the node's size and can
 * rotate it a quarter turn. It then builds hierarchical bounding boxes over that fixed outline.
 * Placing a word only changes a translation, which is kept both in location and in the bounding
 * boxes. Ordering compares size alone.
 */
package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

import com.daltevex.treemap.MutableTreeMapNode;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class Word implements Comparable<Word> {
    private final String text;
    private final double size;
    private final MutableTreeMapNode child;
    /**
     * Shared 1x1 image used only to obtain a Graphics2D for font metrics.
     */
    private static BufferedImage scratchImage = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
    private final Point2d location = new Point2d();
    private final GeneralPath outline;
    private static final FontRenderContext renderContext = new FontRenderContext(null, true, true);
    private HierarchicalBoundingBoxes boundingBoxes;

    public Word(String text, double size, MutableTreeMapNode child, Orientation orientation) {
        this.text = text;
        this.size = size;
        this.child = child;

        // Compute outline for text
        Graphics2D g = (Graphics2D) scratchImage.getGraphics();

        // A fixed 40-point font means the final size depends only on the size multiplier; a word
        // of size 2 comes out twice as large as one of size 1.
        Font font = g.getFont().deriveFont((float) 40);
        g.setFont(font);
        FontRenderContext frc = g.getFontRenderContext();
        TextLayout textLayout = new TextLayout(text, font, frc);
        Shape outline = textLayout.getOutline(null);
        // Convert the outline into a usual general path
        GeneralPath generalPath = GeneralPath.class.cast(outline);
        // Determine the bounding box
        final Rectangle2D generalPathBounds = generalPath.getBounds2D();
        // Shift outline shape and scale it to the given size
        // This transformation sets the reference size of the text
        generalPath = (GeneralPath) generalPath.createTransformedShape(AffineTransform.getTranslateInstance(-generalPathBounds.getWidth() / 2, generalPathBounds.getHeight() / 2));
        // Scaling comes after the shift, so the shift is scaled along with the glyphs.
        generalPath = (GeneralPath) generalPath.createTransformedShape(AffineTransform.getScaleInstance(size, size));

        // The rotation is about the origin and is applied after scaling, so a vertical word swaps
        // its width and height.
        if (orientation == Orientation.Vertical)
            generalPath = (GeneralPath) generalPath.createTransformedShape(AffineTransform.getRotateInstance(Math.PI / 2));

        this.outline = generalPath;

        // Compute the hierarchical bounding boxes.
        final int creationDepth = 4;
        final double initialThickness = 1.25;
        this.boundingBoxes = new HierarchicalBoundingBoxes(generalPath, creationDepth, initialThickness);
    }

    /**
     * Collision is decided by the bounding boxes alone, at the translation last set through
     * setLocation.
     */
    public boolean intersects(Word other) {
        return boundingBoxes.intersects(other.boundingBoxes);
    }

    public double getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public MutableTreeMapNode getChild() {
        return child;
    }

    @Override
    public int compareTo(Word o) {
        // Orders ascending by size; equal sizes compare as 0.
        return new Double(size).compareTo(o.getSize());
    }

    public void setLocation(double x, double y) {
        location.set(x, y);
        // Both are updated together so that collision tests and the shapes from getShapeForLayout
        // describe the same position.
        boundingBoxes.setTranslation(x, y);
    }

    public GeneralPath getShapeForLayout() {
        // Returns a new translated copy on each call, so changing the result leaves the word
        // unchanged.
        return (GeneralPath) outline.createTransformedShape(AffineTransform.getTranslateInstance(location.x, location.y));
    }

    public void setLocation(Point2d position) {
        setLocation(position.x, position.y);
    }

    public HierarchicalBoundingBoxes getHierarchicalBoundingBoxes() {
        return boundingBoxes;
    }
}
