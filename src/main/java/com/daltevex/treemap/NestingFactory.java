package com.daltevex.treemap;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Registry of the available {@link Nesting}s: none (children fill the group), a margin of two
 * units, and a header (the default: room for the header text on top, a one-unit margin on the
 * other sides). Shapes that are not rectangles are shrunk about their center by the side margin
 * instead. A group too small for its insets is not inset.
 */
public class NestingFactory {

    public static final Nesting NONE = new InsetNesting("None", false, 0);

    public static final Nesting MARGIN = new InsetNesting("Margin", false, 2);

    public static final Nesting HEADER = new InsetNesting("Header", true, 1);

    private static final NestingFactory instance = new NestingFactory();

    private final Registry<Nesting> registry = new Registry<Nesting>(HEADER, new Nesting[]{NONE, MARGIN, HEADER});

    public static NestingFactory getInstance() {
        return instance;
    }

    public Nesting get(String name) {
        return registry.get(name);
    }

    public Nesting getDefault() {
        return registry.getDefault();
    }

    public List<Nesting> getNestings() {
        return registry.getEntries();
    }

    private static final class InsetNesting implements Nesting {
        private final String name;
        private final boolean header;
        private final double margin;

        InsetNesting(String name, boolean header, double margin) {
            this.name = name;
            this.header = header;
            this.margin = margin;
        }

        public Shape nest(Shape shape, double headerHeight) {
            final Rectangle2D bounds = shape.getBounds2D();
            if (shape instanceof Rectangle2D) {
                // With a header, the top inset is the header text height and the margin applies to
                // the other three sides. For example, a 100x50 group with header 12 and margin 1
                // gives 98x37 at (x+1, y+12).
                final double top = header ? headerHeight : margin;
                final double width = bounds.getWidth() - 2 * margin;
                final double height = bounds.getHeight() - top - margin;
                // A group too small for its insets keeps its whole shape rather than getting an
                // empty or negative rectangle.
                if (width <= 0 || height <= 0) {
                    return shape;
                }
                return new Rectangle2D.Double(bounds.getX() + margin, bounds.getY() + top, width, height);
            }
            // Other shapes ignore the header and only shrink by the margin. Margin 0 returns the
            // shape unchanged.
            if (margin == 0 || bounds.getWidth() <= 2 * margin || bounds.getHeight() <= 2 * margin) {
                return shape;
            }
            // Moves the center to the origin, scales, then moves back, so the shape shrinks about
            // its center. For example, a width of 40 with margin 2 scales x by 36/40 = 0.9.
            final AffineTransform transform = AffineTransform.getTranslateInstance(bounds.getCenterX(), bounds.getCenterY());
            transform.scale((bounds.getWidth() - 2 * margin) / bounds.getWidth(), (bounds.getHeight() - 2 * margin) / bounds.getHeight());
            transform.translate(-bounds.getCenterX(), -bounds.getCenterY());
            return transform.createTransformedShape(shape);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
