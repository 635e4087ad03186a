/*
 * Provides two rendering strategies as shared constants, plus one eagerly created instance whose
 * Registry holds both, with CUSHION as the default. Lookups by name, the default and the full list
 * all delegate to that registry. Each paint call reads the node's shape and colors from the model,
 * and draws nothing when the node has no shape.
 */
package com.daltevex.treemap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Registry of the available {@link Rendering}s: FLAT fills a shape with the node's color, CUSHION
 * (the default) draws the node's cushion image clipped to its shape, or fills it with the cushion
 * color where the shape is too small for an image.
 */
public class RenderingFactory {

    public static final Rendering FLAT = new Rendering() {
        public <N> void paint(Graphics2D g, TreeMapModel<N> model, N node) {
            final Shape shape = model.getShape(node);
            final Color color = model.getColor(node);
            // A node with no shape or no color is skipped rather than filled.
            if (shape != null && color != null) {
                g.setColor(color);
                g.fill(shape);
            }
        }

        @Override
        public String toString() {
            return "Flat";
        }
    };

    public static final Rendering CUSHION = new Rendering() {
        public <N> void paint(Graphics2D g, TreeMapModel<N> model, N node) {
            final Shape shape = model.getShape(node);
            if (shape == null) {
                return;
            }
            final BufferedImage image = model.getCushionImage(node);
            if (image != null) {
                // The caller's clip is saved because clip(shape) narrows it to this node, and
                // restoring it keeps later nodes from being cut to this shape.
                final Shape clip = g.getClip();
                g.clip(shape);
                final Rectangle2D bounds = shape.getBounds2D();
                // The image is placed at the bounds' top-left corner, rounded down to whole
                // pixels, and the clip trims whatever falls outside the shape. For example, bounds
                // starting at (10.7, 3.2) draw the image at (10, 3).
                g.drawImage(image, (int) Math.floor(bounds.getX()), (int) Math.floor(bounds.getY()), null);
                g.setClip(clip);
            } else if (model.getCushionColor(node) != null) {
                // Used when the model gives no image. If there is no cushion color either, nothing
                // is painted.
                g.setColor(model.getCushionColor(node));
                g.fill(shape);
            }
        }

        @Override
        public String toString() {
            return "Cushion";
        }
    };

    private static final RenderingFactory instance = new RenderingFactory();

    private final Registry<Rendering> registry = new Registry<Rendering>(CUSHION, new Rendering[]{FLAT, CUSHION});

    public static RenderingFactory getInstance() {
        return instance;
    }

    public Rendering get(String name) {
        return registry.get(name);
    }

    public Rendering getDefault() {
        return registry.getDefault();
    }

    public List<Rendering> getRenderings() {
        return registry.getEntries();
    }
}
