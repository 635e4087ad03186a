/*
 * Exercises SimpleBoundedInterval and three users of it: a slider adapter that maps it onto an
 * integer model, an animation timing target, and a one-dimensional screen transform. Each test
 * builds its own interval from start, extent, minimum and maximum.
 */
package com.daltevex.interval;

import com.daltevex.application.treemap.v2.configuration.BoundedIntervalAdapter;
import com.daltevex.transform.SimpleOneDScreenTransform;
import com.daltevex.treemap.v2.view.BoundedIntervalTimingTarget;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class IntervalTest {

    @Test
    void startKeepsExtentEndMovesAloneAndEventsFireOnRealChange() {
        SimpleBoundedInterval i = new SimpleBoundedInterval(10, 5, 0, 50);
        int[] events = {0};
        i.addIntervalListener(e -> events[0]++);

        // Moving the start carries the end along: 12 + 5 = 17.
        i.setStart(12);
        assertEquals(17, i.getEnd());
        assertEquals(5, i.getExtent());
        // Moving the end changes only the extent: 20 − 12 = 8.
        i.setEnd(20);
        assertEquals(12, i.getStart());
        assertEquals(8, i.getExtent());
        // Setting values the interval already holds fires nothing, so only two events so far.
        i.setValue(12, 8);
        i.setMinMax(0, 50);
        assertEquals(2, events[0]);

        // A minimum above the maximum is kept as given, the maximum stays at 50, and one event
        // fires.
        i.setMinimum(60);
        assertEquals(60, i.getMinimum());
        assertEquals(50, i.getMaximum());
        assertEquals(3, events[0]);
    }

    @Test
    void sliderAdapterScalesClampsAndDefersWhileAdjusting() {
        SimpleBoundedInterval i = new SimpleBoundedInterval(12.5, 0, 0, 50);
        BoundedIntervalAdapter a = new BoundedIntervalAdapter(i);
        int[] changes = {0};
        a.addChangeListener(e -> changes[0]++);
        // The slider range 0..1000 spans the interval 0..50, which is 20 slider units per unit, so
        // 12.5 gives 250.
        assertEquals(250, a.getValue());
        assertEquals(1000, a.getMaximum());

        // 2000 is clamped to the slider maximum 1000, which maps to 50.
        a.setValue(2000);
        assertEquals(50, i.getStart());
        assertEquals(1, changes[0]);

        // Continuous update is a static setting, so it is saved here and restored in finally to
        // keep it out of other tests.
        boolean continuous = BoundedIntervalAdapter.isContinuousUpdate();
        BoundedIntervalAdapter.setContinuousUpdate(false);
        try {
            a.setValueIsAdjusting(true);
            // With continuous update off, the value is held back while adjusting and applied on
            // release: 100 / 20 = 5.
            a.setValue(100);
            assertEquals(50, i.getStart());
            a.setValueIsAdjusting(false);
            assertEquals(5, i.getStart());
        } finally {
            BoundedIntervalAdapter.setContinuousUpdate(continuous);
        }
        // Value 200 and extent 20 map to start 10 and extent 1.
        a.setRangeProperties(200, 20, 0, 1000, false);
        assertEquals(10, i.getStart());
        assertEquals(1, i.getExtent());
    }

    @Test
    void sliderAdapterPressAndReleaseWithoutDragKeepsAStartSetElsewhere() {
        SimpleBoundedInterval i = new SimpleBoundedInterval(12.5, 0, 0, 50);
        BoundedIntervalAdapter a = new BoundedIntervalAdapter(i);
        // Sets the start to 5 through the slider, then moves it to 20.01 directly on the interval.
        a.setValue(100);
        i.setStart(20.01);
        a.setValueIsAdjusting(true);
        // 20.01 is not a whole number of slider units (400.2), so writing the slider's old value
        // back on release would change it.
        a.setValueIsAdjusting(false);
        assertEquals(20.01, i.getStart());
    }

    @Test
    void timingTargetApproachesFromCurrentPositionAndSnapsAtEnd() {
        SimpleBoundedInterval i = new SimpleBoundedInterval(0, 10, 0, 200);
        BoundedIntervalTimingTarget t = new BoundedIntervalTimingTarget(i, 100, 150);
        // Halfway from 0 to the target start 100 gives 50.
        t.timingEvent(0.5f);
        assertEquals(50, i.getStart());
        // Each step moves from the current position: 50 + 0.6 × (100 − 50) = 80, where blending
        // from the first position would give 60.
        t.timingEvent(0.6f);
        assertEquals(80, i.getStart(), 1e-5);
        // end sets the exact target start 100 and end 150.
        t.end();
        assertEquals(100, i.getStart());
        assertEquals(150, i.getEnd());
    }

    @Test
    void screenTransformFollowsIntervalAndFlags() {
        SimpleBoundedInterval world = new SimpleBoundedInterval(10, 20, 10, 30);
        // (15 − 10) / 20 × 200 = 50.
        assertEquals(50, new SimpleOneDScreenTransform(world, 200).worldToScreenPrecise(15));
        SimpleOneDScreenTransform flipped = new SimpleOneDScreenTransform(world, 200, false, true);
        assertEquals(150, flipped.worldToScreenPrecise(15));
        // With both flags set, the end of the interval, 30, maps to the full width 200, as it does
        // unflipped.
        assertEquals(200, new SimpleOneDScreenTransform(world, 200, true, true).worldToScreenPrecise(30));
        // The transform reads the interval on each call, so here 10 is the end of 0..10, which the
        // flipped transform maps to 0.
        world.setValue(0, 10);
        assertEquals(0, flipped.worldToScreenPrecise(10));
    }
}
