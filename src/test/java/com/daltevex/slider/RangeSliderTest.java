/*
 * Checks the range slider models and their mouse controller. MBoundedRangeRangeSliderAdapter must
 * follow a SimpleBoundedRangeModel whose two ends are edited by spinner adapters, each spinner
 * moving only its own end. On both adapters, dragging a thumb or the whole range must stay on the
 * scale and keep the lower value at or below the upper, and a wheel notch must zoom around the
 * pointer. The log built by record captures each event, so tests can compare the number and order
 * of notifications.
 */
package com.daltevex.slider;

import com.daltevex.application.treemap.v2.presentation.implementation.BoundedIntervalRangeSliderAdapter;
import com.daltevex.interval.SimpleBoundedInterval;
import com.daltevex.slider.adapter.MBoundedRangeRangeSliderAdapter;
import com.daltevex.slider.adapter.MBoundedRangeSpinnerAdapter;
import com.daltevex.slider.range.JRangeSlider;
import com.daltevex.slider.range.RangeSliderEvent;
import com.daltevex.slider.range.RangeSliderListener;
import com.daltevex.slider.range.RangeSliderModel;
import com.daltevex.slider.range.SimpleRangeSliderController;
import com.daltevex.util.range.SimpleBoundedRangeModel;
import org.junit.jupiter.api.Test;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

import static org.junit.jupiter.api.Assertions.*;

class RangeSliderTest {

    /** Records "changed lower upper source" or "scale min max" per event. */
    private static List<String> record(RangeSliderModel model) {
        // Reads the values when each event arrives, so every log line shows the state after the
        // change along with the event's source.
        List<String> log = new ArrayList<String>();
        model.addSliderListener(new RangeSliderListener() {
            public void sliderChanged(RangeSliderEvent e) {
                log.add("changed " + model.getCurrentMinimum() + " " + model.getCurrentMaximum() + " " + e.getSource());
            }

            public void sliderScaleChanged(RangeSliderEvent e) {
                log.add("scale " + model.getMinimum() + " " + model.getMaximum());
            }
        });
        return log;
    }

    @Test
    void adapterFollowsTheRangeModelAndSpinnersMoveOneEndOnly() {
        // The drag test shows the second argument is an extent: 20 and 40 give 20 to 60. Here
        // start 0 and extent 100 cover the whole 0 to 100 scale, so the range starts full.
        SimpleBoundedRangeModel range = new SimpleBoundedRangeModel(0, 100, 0, 100);
        MBoundedRangeRangeSliderAdapter adapter = new MBoundedRangeRangeSliderAdapter(range);
        List<String> log = record(adapter);
        // Both spinners step by 1 and edit the same range model, one its start and the other its
        // end.
        MBoundedRangeSpinnerAdapter lower = new MBoundedRangeSpinnerAdapter(range, 1, MBoundedRangeSpinnerAdapter.Type.StartValue);
        MBoundedRangeSpinnerAdapter upper = new MBoundedRangeSpinnerAdapter(range, 1, MBoundedRangeSpinnerAdapter.Type.EndValue);
        assertTrue(adapter.isFullRange());

        lower.setValue(30L);
        // Setting the start fires exactly one changed event, with the spinner adapter that made
        // the change as its source.
        assertEquals(List.of("changed 30.0 100.0 " + lower), log);
        assertFalse(adapter.isFullRange());
        // The end spinner's minimum follows the current start, and the start's next value is 30
        // plus the step 1.
        assertEquals(30.0, upper.getMinimum());
        assertEquals(31.0, lower.getNextValue());
        // 30.0 as a Double equals the 30 already set as a Long, so nothing fires.
        lower.setValue(30.0);
        assertEquals(1, log.size());

        // The end cannot pass the start, nor the start the end.
        upper.setValue(10.0);
        assertEquals(30.0, adapter.getCurrentMaximum());
        assertEquals(30.0, upper.getValue());
        lower.setValue(50.0);
        assertEquals(30.0, adapter.getCurrentMinimum());

        log.clear();
        // A scale change fires one scale event and no changed event, and it moves the spinners'
        // limits with it.
        range.setMinMax(this, -10, 100);
        assertEquals(List.of("scale -10.0 100.0"), log);
        assertEquals(-10.0, lower.getMinimum());
    }

    @Test
    void dragsKeepLowerAtOrBelowUpperOnBothAdapters() {
        RangeSliderModel[] models = {
                new MBoundedRangeRangeSliderAdapter(new SimpleBoundedRangeModel(20, 40, 0, 100)),
                new BoundedIntervalRangeSliderAdapter(new SimpleBoundedInterval(20, 40, 0, 100))};
        for (RangeSliderModel model : models) {
            // The track runs from x 8 to 208: 2 pixels per unit, value v at x = 8 + 2v.
            JRangeSlider slider = new JRangeSlider(model, SwingConstants.HORIZONTAL);
            slider.setSize(216, 20);
            // The controller is not kept; the drags below only move the model because it handles
            // the slider's mouse events.
            new SimpleRangeSliderController(slider, true);
            List<String> log = record(model);

            // The whole press, drag and release makes only one changed event.
            drag(slider, 44, 144); // lower thumb (left of x 48) by +50 units: stops at the upper one
            assertEquals(60, model.getCurrentMinimum(), 1e-9);
            assertEquals(60, model.getCurrentMaximum(), 1e-9);
            assertEquals(1, log.size());

            // setValues takes a source, then the lower and upper values; it restores 20 to 60
            // before each drag.
            model.setValues(this, 20, 60);
            drag(slider, 132, 32); // upper thumb (right of x 128) by -50 units: stops at the lower one
            assertEquals(20, model.getCurrentMinimum(), 1e-9);
            assertEquals(20, model.getCurrentMaximum(), 1e-9);

            model.setValues(this, 20, 60);
            // Moving the whole range keeps its width of 40: +50 would put it at 70 to 110, so it
            // is pushed back to 60 to 100.
            drag(slider, 88, 188); // inside the range by +50 units: stops at the scale end
            assertEquals(60, model.getCurrentMinimum(), 1e-9);
            assertEquals(100, model.getCurrentMaximum(), 1e-9);

            // A press and release at x 48, value 20, lies outside 60 to 100, so the width-40 range
            // is recentred on 20, giving 0 to 40.
            drag(slider, 48, 48); // outside the range: centres it on value 20
            assertEquals(0, model.getCurrentMinimum(), 1e-9);
            assertEquals(40, model.getCurrentMaximum(), 1e-9);

            // One wheel notch away zooms in around the value under the mouse (10).
            slider.dispatchEvent(new MouseWheelEvent(slider, MouseEvent.MOUSE_WHEEL, 0, 0, 28, 10, 0, false,
                    MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
            assertEquals(10 - 10 / 1.2, model.getCurrentMinimum(), 1e-9);
            assertEquals(10 + 30 / 1.2, model.getCurrentMaximum(), 1e-9);
        }
    }

    @Test
    void intervalAdapterResetSpansTheScaleWhenTheExtentHasNoLimit() {
        // The last two arguments are both 0; with them reset spans the whole 0 to 100 scale
        // instead of keeping the extent.
        BoundedIntervalRangeSliderAdapter adapter = new BoundedIntervalRangeSliderAdapter(new SimpleBoundedInterval(20, 40, 0, 100), 0, 0);
        adapter.reset(this);
        assertEquals(0, adapter.getCurrentMinimum());
        assertEquals(100, adapter.getCurrentMaximum());
    }

    /**
     * Presses, drags once and releases at y 10 with button 1, so one call is one complete gesture.
     */
    private static void drag(JRangeSlider slider, int fromX, int toX) {
        slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, fromX, 10, 1, false, MouseEvent.BUTTON1));
        slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, toX, 10, 0, false));
        slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, toX, 10, 1, false, MouseEvent.BUTTON1));
    }
}
