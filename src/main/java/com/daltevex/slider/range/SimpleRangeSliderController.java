package com.daltevex.slider.range;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * Mouse handling of a {@link JRangeSlider}. Dragging a thumb moves that end of the range, dragging
 * inside the range moves the whole range, and pressing outside the range centres the range on that
 * point and then drags it. The extended controller also zooms with the mouse wheel around the point
 * under the mouse. Every change keeps the lower thumb at or below the upper thumb, the range width
 * within the model's minimum and maximum extent, and each thumb within its own limits (the scale
 * ends unless set). The controller is kept alive by the listeners it adds to the slider.
 */
public class SimpleRangeSliderController {

    /**
     * Range width factor for one wheel notch: rolling away from the user zooms in.
     */
    private static final double ZOOM_FACTOR = 1.2;

    private enum Drag {
        LOWER,
        UPPER,
        RANGE
    }

    private final JRangeSlider slider;

    /**
     * Null while no left-button press is active, so mouseDragged ignores motion then.
     */
    private Drag drag;

    /**
     * Scale fraction under the mouse and the range ends when the drag began.
     */
    private double pressFraction;

    private double pressLower;

    private double pressUpper;

    public SimpleRangeSliderController(JRangeSlider slider) {
        this(slider, false);
    }

    /**
     * @param extended true to zoom with the mouse wheel, for sliders that zoom a view
     */
    public SimpleRangeSliderController(JRangeSlider slider, boolean extended) {
        this.slider = slider;
        final MouseInputAdapter handler = new MouseInputAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                if (SwingUtilities.isLeftMouseButton(event)) {
                    startDrag(event.getPoint());
                }
            }

            @Override
            public void mouseDragged(MouseEvent event) {
                if (drag != null) {
                    dragTo(event.getPoint());
                }
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                // Any button release ends the drag, even one that did not start it.
                drag = null;
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent event) {
                // Positive rotation is toward the user and widens the range; fractional rotations
                // from smooth wheels zoom in proportion.
                zoom(event.getPoint(), event.getPreciseWheelRotation());
            }
        };
        slider.addMouseListener(handler);
        slider.addMouseMotionListener(handler);
        // Without a wheel listener on the slider, Swing passes wheel events on to its parent.
        if (extended) {
            slider.addMouseWheelListener(handler);
        }
    }

    private double fractionAt(Point point) {
        // Only the coordinate along the slider's axis counts.
        return slider.screenToFraction(slider.isHorizontal() ? point.x : point.y);
    }

    private RangeSliderModel model() {
        return slider.getModel();
    }

    private double lowerFraction() {
        return slider.toFraction(model().getCurrentMinimum());
    }

    private double upperFraction() {
        return slider.toFraction(model().getCurrentMaximum());
    }

    /**
     * @return the model's extent limit as a share of the scale width
     */
    private double extentFraction(double extent) {
        final double scale = model().getExtent();
        // A zero-width scale gives 0 instead of dividing by zero. Example: extent 25 on a scale
        // 100 wide gives 0.25.
        return scale == 0 ? 0 : Math.abs(extent) / scale;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(value, maximum));
    }

    private void startDrag(Point point) {
        // The lower thumb is tested first, so where the thumbs overlap the press picks the lower
        // one.
        if (slider.getLowerThumbBounds().contains(point)) {
            drag = Drag.LOWER;
        } else if (slider.getUpperThumbBounds().contains(point)) {
            drag = Drag.UPPER;
        } else {
            final Rectangle range = slider.getRangeBounds();
            final boolean inside = slider.isHorizontal()
                    ? point.x >= range.x && point.x <= range.x + range.width
                    : point.y >= range.y && point.y <= range.y + range.height;
            if (!inside) {
                moveRange(fractionAt(point) - (lowerFraction() + upperFraction()) / 2);
            }
            drag = Drag.RANGE;
        }
        // Recorded after any centring, so the drag starts from the moved range and does not jump
        // back.
        pressFraction = fractionAt(point);
        pressLower = lowerFraction();
        pressUpper = upperFraction();
    }

    private void dragTo(Point point) {
        // Measured from the press, not from the last event, so after hitting a limit the thumb
        // follows again once the mouse returns.
        final double delta = fractionAt(point) - pressFraction;
        switch (drag) {
            case LOWER:
                moveLower(pressLower + delta);
                break;
            case UPPER:
                moveUpper(pressUpper + delta);
                break;
            case RANGE:
                // moveRange takes a shift, so the target is turned into a shift from the current
                // lower end.
                moveRange(pressLower + delta - lowerFraction());
                break;
        }
    }

    /**
     * Moves the lower thumb toward the fraction, staying within its limits and within the extent
     * limits below the upper thumb.
     */
    private void moveLower(double fraction) {
        final RangeSliderModel model = model();
        final double upper = upperFraction();
        // Not below the thumb's own limit, nor further below the upper thumb than the maximum
        // extent. Example: upper 0.8 and maximum extent 0.3 give at least 0.5.
        final double minimum = Math.max(slider.toFraction(model.getLowerMinimumValue()), upper - extentFraction(model.getMaximumExtent()));
        final double maximum = Math.min(slider.toFraction(model.getLowerMaximumValue()), upper - extentFraction(model.getMinimumExtent()));
        // When the limits conflict, clamp returns the minimum.
        model.setValues(slider, slider.fromFraction(clamp(fraction, minimum, maximum)), model.getCurrentMaximum());
    }

    /**
     * Moves the upper thumb toward the fraction, staying within its limits and within the extent
     * limits above the lower thumb.
     */
    private void moveUpper(double fraction) {
        final RangeSliderModel model = model();
        final double lower = lowerFraction();
        // Mirrors moveLower: at least the minimum extent above the lower thumb, at most the
        // maximum extent.
        final double minimum = Math.max(slider.toFraction(model.getUpperMinimumValue()), lower + extentFraction(model.getMinimumExtent()));
        final double maximum = Math.min(slider.toFraction(model.getUpperMaximumValue()), lower + extentFraction(model.getMaximumExtent()));
        model.setValues(slider, model.getCurrentMinimum(), slider.fromFraction(clamp(fraction, minimum, maximum)));
    }

    /**
     * Shifts the whole range by delta (a scale fraction), as far as both thumbs' limits allow; the
     * range keeps its width.
     */
    private void moveRange(double delta) {
        final RangeSliderModel model = model();
        final double lower = lowerFraction();
        final double upper = upperFraction();
        // Shift bounds are the tighter of both thumbs' limits. Example: lower 0.2 with limit 0 and
        // upper 0.5 with limit 0.1 allow shifting down to -0.2.
        final double minimum = Math.max(slider.toFraction(model.getLowerMinimumValue()) - lower, slider.toFraction(model.getUpperMinimumValue()) - upper);
        final double maximum = Math.min(slider.toFraction(model.getLowerMaximumValue()) - lower, slider.toFraction(model.getUpperMaximumValue()) - upper);
        final double newLower = slider.fromFraction(lower + clamp(delta, minimum, maximum));
        // The upper end adds the current width in values, so the width does not change through
        // fraction conversion.
        model.setValues(slider, newLower, newLower + model.getCurrentMaximum() - model.getCurrentMinimum());
    }

    /**
     * Scales the range width by ZOOM_FACTOR per notch, keeping the scale point under the mouse (or
     * the nearer end of the range) in place, down to one pixel and up to the whole scale, within the
     * extent limits and the outer thumb limits.
     */
    private void zoom(Point point, double rotation) {
        final RangeSliderModel model = model();
        final double lower = lowerFraction();
        final double upper = upperFraction();
        final double extent = upper - lower;
        // A wheel outside the range zooms around the nearer end.
        final double anchor = clamp(fractionAt(point), lower, upper);

        // One pixel as a scale fraction, the narrowest zooming in may reach.
        final double onePixel = Math.abs(slider.screenToFraction(0) - slider.screenToFraction(1));
        final double minimumExtent = Math.max(extentFraction(model.getMinimumExtent()), onePixel);
        final double outerMinimum = slider.toFraction(model.getLowerMinimumValue());
        final double outerMaximum = slider.toFraction(model.getUpperMaximumValue());
        final double maximumExtent = Math.min(extentFraction(model.getMaximumExtent()), outerMaximum - outerMinimum);
        // Example: width 0.5 grows to 0.6 for one notch toward the user and shrinks to about 0.417
        // for one notch away.
        final double newExtent = clamp(extent * Math.pow(ZOOM_FACTOR, rotation), minimumExtent, maximumExtent);

        // Keeps the anchor's relative place: anchor 0.4 in 0.2..0.6 with new width 0.48 gives
        // 0.16. A zero-width range is centred on the anchor.
        final double newLower = extent == 0 ? anchor - newExtent / 2 : anchor - (anchor - lower) * newExtent / extent;
        // Then pushed back inside the outer limits, keeping the new width.
        final double clampedLower = clamp(newLower, outerMinimum, outerMaximum - newExtent);
        model.setValues(slider, slider.fromFraction(clampedLower), slider.fromFraction(clampedLower + newExtent));
    }
}
