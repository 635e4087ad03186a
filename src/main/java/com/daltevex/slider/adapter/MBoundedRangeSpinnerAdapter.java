package com.daltevex.slider.adapter;

import com.daltevex.util.range.MBoundedRangeModel;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Spinner model on one end of an {@link MBoundedRangeModel}: {@link Type#StartValue} edits the
 * value, {@link Type#EndValue} edits value + extent, and the other end stays put. The start runs
 * from the range model's minimum up to the end, the end from the start up to the maximum, so the
 * start never passes the end. The spinner follows every change of the range model.
 */
public class MBoundedRangeSpinnerAdapter extends SpinnerNumberModel {

    private final MBoundedRangeModel model;

    private final Type type;

    public MBoundedRangeSpinnerAdapter(MBoundedRangeModel model, double step, Type type) {
        // The bounds start null and the value 0; update() replaces them before the constructor
        // returns.
        super(Double.valueOf(0), null, null, Double.valueOf(step));
        this.model = model;
        this.type = type;
        update();
        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                update();
            }
        });
    }

    /**
     * Copies the edited end and its bounds from the range model into the spinner model, so that
     * stepping works on them.
     */
    private void update() {
        final double start = model.getValue();
        final double end = start + model.getExtent();
        if (type == Type.StartValue) {
            setMinimum(model.getMinimum());
            setMaximum(end);
            // super.setValue only updates the spinner's own value and listeners; it does not write
            // back to the range model.
            super.setValue(start);
        } else {
            setMinimum(start);
            setMaximum(model.getMaximum());
            super.setValue(end);
        }
    }

    /**
     * Moves the edited end of the range to the given number, clamped to its bounds. A formatter may
     * commit a Long or a Double, so any Number is accepted.
     */
    @Override
    public void setValue(Object value) {
        // A non-Number throws ClassCastException, and null throws NullPointerException.
        final double requested = ((Number) value).doubleValue();
        final double start = model.getValue();
        final double end = start + model.getExtent();
        if (type == Type.StartValue) {
            // Example: range 2..7 inside 0..10. A request of 9 gives start 7 with extent 0; a
            // request of -3 gives start 0 with extent 7.
            final double newStart = Math.max(model.getMinimum(), Math.min(requested, end));
            model.setValue(this, newStart, end - newStart);
        } else {
            // Example: range 2..7 inside 0..10. A request of 12 gives end 10; a request of 1 gives
            // end 2 with extent 0.
            final double newEnd = Math.min(model.getMaximum(), Math.max(requested, start));
            model.setValue(this, start, newEnd - start);
        }
        // The stored value is a Double, so a Long from the formatter never equals it and always
        // fires.
        if (!getValue().equals(value)) {
            // The value was clamped, or the range did not move: the editor still shows the text
            // that was typed and must read the value back.
            fireStateChanged();
        }
    }

    /**
     * Which end of the range the spinner edits.
     */
    public enum Type {
        StartValue,
        EndValue
    }
}
