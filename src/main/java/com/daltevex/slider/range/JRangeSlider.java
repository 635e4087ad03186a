package com.daltevex.slider.range;

import com.daltevex.slider.HistogramRangeSliderRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Two-thumb range slider over a {@link RangeSliderModel}. It paints the track, the histogram from
 * its {@link HistogramRangeSliderRenderer} behind it, the selected range and a thumb at each end of
 * the range; mouse handling comes from a {@link SimpleRangeSliderController}. The scale maps onto
 * the track, which is inset by one thumb at each end so that the thumbs, drawn outside the range,
 * stay visible at the scale ends. Horizontal sliders run from the minimum on the left, vertical ones
 * from the minimum at the bottom. It repaints on every change of its model.
 */
public class JRangeSlider extends JComponent {

    /**
     * Thumb length along the track, in pixels.
     */
    static final int THUMB_SIZE = 8;

    /**
     * Alpha values of 24 and 70 keep the track and range translucent, so the histogram painted
     * beneath shows through.
     */
    private final Color trackColor = new Color(0, 0, 0, 24);
    private final Color trackOutlineColor = new Color(150, 150, 150);
    private final Color rangeColor = new Color(90, 130, 200, 70);
    private final Color rangeOutlineColor = new Color(70, 105, 165);
    private final Color thumbLightColor = Color.white;
    private final Color thumbDarkColor = new Color(200, 200, 200);
    private final Color thumbOutlineColor = new Color(110, 110, 110);

    private final RangeSliderModel model;

    private final int orientation;

    private final CellRendererPane rendererPane = new CellRendererPane();

    private HistogramRangeSliderRenderer histogramRenderer;

    /**
     * @param model the model of the scale and the range
     * @param orientation SwingConstants.HORIZONTAL (0) or SwingConstants.VERTICAL (1)
     */
    public JRangeSlider(RangeSliderModel model, int orientation) {
        this.model = model;
        this.orientation = orientation;
        // Added as a child because CellRendererPane needs a place in the hierarchy to paint
        // renderer components.
        add(rendererPane);
        // Both kinds of change need only a repaint, because all positions are computed from the
        // model at paint time.
        model.addSliderListener(new RangeSliderListener() {
            public void sliderChanged(RangeSliderEvent event) {
                repaint();
            }

            public void sliderScaleChanged(RangeSliderEvent event) {
                repaint();
            }
        });
    }

    /**
     * @param renderer supplies the component painted behind the track for the model's histogram,
     *                 or null for no histogram
     */
    public void setHistogramRenderer(HistogramRangeSliderRenderer renderer) {
        this.histogramRenderer = renderer;
        repaint();
    }

    RangeSliderModel getModel() {
        return model;
    }

    boolean isHorizontal() {
        return orientation == SwingConstants.HORIZONTAL;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        // 100 pixels along the track and 20 across, before the insets.
        return withInsets(100, 20);
    }

    @Override
    public Dimension getMinimumSize() {
        if (isMinimumSizeSet()) {
            return super.getMinimumSize();
        }
        // Room for the two thumb insets (16 pixels) plus a 4-pixel track.
        return withInsets(2 * THUMB_SIZE + 4, 10);
    }

    /**
     * @return a size of the given length along the track and thickness across it, plus the insets
     */
    private Dimension withInsets(int length, int thickness) {
        final Insets insets = getInsets();
        final int horizontalInsets = insets.left + insets.right;
        final int verticalInsets = insets.top + insets.bottom;
        if (isHorizontal()) {
            return new Dimension(length + horizontalInsets, thickness + verticalInsets);
        }
        return new Dimension(thickness + horizontalInsets, length + verticalInsets);
    }

    /**
     * @return the rectangle the scale maps onto
     */
    Rectangle getTrackBounds() {
        final Insets insets = getInsets();
        final int width = getWidth() - insets.left - insets.right;
        final int height = getHeight() - insets.top - insets.bottom;
        if (isHorizontal()) {
            // Example: width 100 with no insets gives x 8 and width 84. Below 16 pixels the width
            // clamps to 0.
            return new Rectangle(insets.left + THUMB_SIZE, insets.top, Math.max(0, width - 2 * THUMB_SIZE), height);
        }
        return new Rectangle(insets.left, insets.top + THUMB_SIZE, width, Math.max(0, height - 2 * THUMB_SIZE));
    }

    /**
     * @return the position of the value along the scale: 0 at the minimum, 1 at the maximum (also on
     *         an inverted scale); 0 when the scale is empty
     */
    double toFraction(double value) {
        final double width = model.getMaximum() - model.getMinimum();
        // Example: on scale 10..20, value 15 gives 0.5. On the inverted scale 20..10, value 15
        // also gives 0.5 and value 20 gives 0.
        return width == 0 ? 0 : (value - model.getMinimum()) / width;
    }

    /**
     * Inverse of {@link #toFraction(double)}; the scale ends come back exactly.
     */
    double fromFraction(double fraction) {
        // Returning the exact ends avoids min + 1 * (max - min) rounding away from the maximum.
        if (fraction == 0) {
            return model.getMinimum();
        }
        if (fraction == 1) {
            return model.getMaximum();
        }
        return model.getMinimum() + fraction * (model.getMaximum() - model.getMinimum());
    }

    /**
     * @return the pixel coordinate along the track (x when horizontal, y when vertical) of the
     *         scale fraction
     */
    int fractionToScreen(double fraction) {
        final Rectangle track = getTrackBounds();
        if (isHorizontal()) {
            // Example: with track x 8 and width 84, fraction 0.5 gives pixel 50.
            return track.x + (int) Math.round(fraction * track.width);
        }
        // Flipped: fraction 0 is the bottom edge at track.y + track.height, and fraction 1 is
        // track.y.
        return track.y + track.height - (int) Math.round(fraction * track.height);
    }

    /**
     * @return the scale fraction at a pixel coordinate along the track, beyond 0..1 outside it
     */
    double screenToFraction(int position) {
        final Rectangle track = getTrackBounds();
        if (isHorizontal()) {
            // Not clamped, so a drag past an end gives a fraction below 0 or above 1.
            return track.width == 0 ? 0 : (position - track.x) / (double) track.width;
        }
        return track.height == 0 ? 0 : (track.y + track.height - position) / (double) track.height;
    }

    int valueToScreen(double value) {
        return fractionToScreen(toFraction(value));
    }

    /**
     * @return the selected range on the track
     */
    Rectangle getRangeBounds() {
        final Rectangle track = getTrackBounds();
        final int lower = valueToScreen(model.getCurrentMinimum());
        final int upper = valueToScreen(model.getCurrentMaximum());
        if (isHorizontal()) {
            return new Rectangle(lower, track.y, upper - lower, track.height);
        }
        // Screen y grows downwards, so the upper value has the smaller y and the rectangle starts
        // there.
        return new Rectangle(track.x, upper, track.width, lower - upper);
    }

    /**
     * @return the thumb just below the range (left of it, or under it when vertical)
     */
    Rectangle getLowerThumbBounds() {
        final Rectangle track = getTrackBounds();
        final int lower = valueToScreen(model.getCurrentMinimum());
        if (isHorizontal()) {
            // The thumb sits outside the range and ends at its lower edge, so at the minimum it
            // fills the track's left inset.
            return new Rectangle(lower - THUMB_SIZE, track.y, THUMB_SIZE, track.height);
        }
        return new Rectangle(track.x, lower, track.width, THUMB_SIZE);
    }

    /**
     * @return the thumb just above the range (right of it, or over it when vertical)
     */
    Rectangle getUpperThumbBounds() {
        final Rectangle track = getTrackBounds();
        final int upper = valueToScreen(model.getCurrentMaximum());
        if (isHorizontal()) {
            return new Rectangle(upper, track.y, THUMB_SIZE, track.height);
        }
        return new Rectangle(track.x, upper - THUMB_SIZE, track.width, THUMB_SIZE);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy so the paint and antialiasing changes do not leak into the caller's
        // Graphics; it is disposed in finally.
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (isOpaque()) {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            final Rectangle track = getTrackBounds();
            // With too little room for the thumb insets, only the background is painted.
            if (track.width <= 0 || track.height <= 0) {
                return;
            }
            // The histogram comes first, so the translucent track and range are drawn over it.
            paintHistogram(g2, track);

            g2.setColor(trackColor);
            g2.fillRect(track.x, track.y, track.width, track.height);
            g2.setColor(trackOutlineColor);
            // drawRect covers width + 1 pixels, hence the -1 to stay on the filled area.
            g2.drawRect(track.x, track.y, track.width - 1, track.height - 1);

            final Rectangle range = getRangeBounds();
            g2.setColor(rangeColor);
            g2.fillRect(range.x, range.y, range.width, range.height);
            g2.setColor(rangeOutlineColor);
            // Clamped so an empty range still draws a line instead of a negative-size rectangle.
            g2.drawRect(range.x, range.y, Math.max(0, range.width - 1), Math.max(0, range.height - 1));

            // Turned on only now, so the rectangles above stay crisp and only the rounded thumbs
            // are smoothed.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            paintThumb(g2, getLowerThumbBounds());
            paintThumb(g2, getUpperThumbBounds());
        } finally {
            g2.dispose();
        }
    }

    private void paintHistogram(Graphics2D g2, Rectangle track) {
        if (histogramRenderer == null) {
            return;
        }
        final Component component = histogramRenderer.getRangeSliderHistogramRendererComponent(this, model.getHistogram());
        if (component != null) {
            // The final true validates the component before painting, so it is laid out to the
            // track size.
            rendererPane.paintComponent(g2, component, this, track.x, track.y, track.width, track.height, true);
            // The renderer may hand out a new component each time; do not let them pile up.
            rendererPane.removeAll();
        }
    }

    private void paintThumb(Graphics2D g2, Rectangle thumb) {
        if (isHorizontal()) {
            g2.setPaint(new GradientPaint(thumb.x, 0, thumbLightColor, thumb.x + thumb.width, 0, thumbDarkColor));
        } else {
            g2.setPaint(new GradientPaint(0, thumb.y, thumbLightColor, 0, thumb.y + thumb.height, thumbDarkColor));
        }
        // Reduced by one so the fill matches the pixels the outline covers.
        g2.fillRoundRect(thumb.x, thumb.y, thumb.width - 1, thumb.height - 1, 4, 4);
        g2.setColor(thumbOutlineColor);
        g2.drawRoundRect(thumb.x, thumb.y, thumb.width - 1, thumb.height - 1, 4, 4);
        // A grip line in the middle of the thumb.
        if (isHorizontal()) {
            final int x = thumb.x + thumb.width / 2;
            // The line is inset 3 pixels from each edge across the track.
            g2.drawLine(x, thumb.y + 3, x, thumb.y + thumb.height - 4);
        } else {
            final int y = thumb.y + thumb.height / 2;
            g2.drawLine(thumb.x + 3, y, thumb.x + thumb.width - 4, y);
        }
    }
}
