package com.daltevex.slider.range;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Overview strip beside a {@link JRangeSlider} that links the slider's selected range to the full
 * width of the view it zooms: a trapezoid, filled in the foreground colour, whose narrow side spans
 * the selected range along the slider and whose wide side spans the whole strip. A horizontal
 * slider sits above the strip and a vertical one to its right, as the zoomable panels lay them out.
 * It repaints when the slider's model changes or the slider moves or is resized.
 */
public class TrapezoidRangeSlider extends JComponent {

    /**
     * Thickness of the strip, in pixels.
     */
    private static final int SIZE = 12;

    private final JRangeSlider slider;

    public TrapezoidRangeSlider(JRangeSlider slider) {
        this.slider = slider;
        // The model now holds a reference to this strip through this listener.
        slider.getModel().addSliderListener(new RangeSliderListener() {
            public void sliderChanged(RangeSliderEvent event) {
                repaint();
            }

            public void sliderScaleChanged(RangeSliderEvent event) {
                repaint();
            }
        });
        // The narrow side depends on the slider's position relative to this strip, so moving or
        // resizing the slider needs a repaint even when the model is unchanged.
        slider.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent event) {
                repaint();
            }

            @Override
            public void componentMoved(ComponentEvent event) {
                repaint();
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // A preferred size set by the caller wins; otherwise a SIZE by SIZE square.
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        return new Dimension(SIZE, SIZE);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Draws on a copy so the hint and colours do not carry over to the caller's graphics;
        // disposed in finally.
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            final int width = getWidth();
            final int height = getHeight();
            // A strip that is not opaque leaves its background to the parent.
            if (isOpaque()) {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, width, height);
            }
            final RangeSliderModel model = slider.getModel();
            // Pixel positions within the slider, converted below into this strip's coordinates.
            final int lower = slider.valueToScreen(model.getCurrentMinimum());
            final int upper = slider.valueToScreen(model.getCurrentMaximum());
            final Polygon trapezoid = new Polygon();
            if (slider.isHorizontal()) {
                // Only the coordinate along the slider is used; the narrow side is the top edge,
                // next to the slider above.
                final int lowerX = SwingUtilities.convertPoint(slider, new Point(lower, 0), this).x;
                final int upperX = SwingUtilities.convertPoint(slider, new Point(upper, 0), this).x;
                trapezoid.addPoint(lowerX, 0);
                trapezoid.addPoint(upperX, 0);
                trapezoid.addPoint(width, height);
                trapezoid.addPoint(0, height);
            } else {
                final int lowerY = SwingUtilities.convertPoint(slider, new Point(0, lower), this).y;
                final int upperY = SwingUtilities.convertPoint(slider, new Point(0, upper), this).y;
                // The narrow side is the right edge, next to the slider; the wide side is the
                // whole left edge.
                trapezoid.addPoint(width, upperY);
                trapezoid.addPoint(width, lowerY);
                trapezoid.addPoint(0, height);
                trapezoid.addPoint(0, 0);
            }
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(getForeground());
            g2.fillPolygon(trapezoid);
            // The darker outline sets the edges apart from the fill.
            g2.setColor(getForeground().darker());
            g2.drawPolygon(trapezoid);
        } finally {
            g2.dispose();
        }
    }
}
