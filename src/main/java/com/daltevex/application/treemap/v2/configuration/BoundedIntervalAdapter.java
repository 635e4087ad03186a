package com.daltevex.application.treemap.v2.configuration;

import com.daltevex.interval.IntervalEvent;
import com.daltevex.interval.IntervalListener;
import com.daltevex.interval.MutableBoundedInterval;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Presents a MutableBoundedInterval as an integer BoundedRangeModel in which the interval's full
 * range spans 1000 units.
 */
public class BoundedIntervalAdapter implements BoundedRangeModel {

    private final MutableBoundedInterval interval;

    /**
     * Only one <code>ChangeEvent</code> is needed since the
     * event's only (read-only) state is the source property.  The source
     * of events generated here is always "this".
     */
    private ChangeEvent changeEvent = null;

    /**
     * The listeners waiting for model changes.
     */
    private final EventListenerList listenerList;

    /**
     * True if a series of changes are in progress.
     */
    private boolean valueIsAdjusting = false;

    /**
     * The value to set when adjusting ends if continuous update is deactivated.
     */
    private int pendingValue;

    /**
     * Static, so setContinuousUpdate affects every adapter at once.
     */
    private static boolean continuousUpdate = true;

    public BoundedIntervalAdapter(MutableBoundedInterval interval) {
        this.interval = interval;
        listenerList = new EventListenerList();
        // Every interval change is forwarded to the change listeners, including changes this
        // adapter made itself.
        interval.addIntervalListener(new IntervalListener() {
            public void intervalChanged(IntervalEvent e) {
                fireStateChanged();
            }
        });
    }

    public int getMinimum() {
        // The int cast truncates toward zero.
        return (int) (interval.getMinimum() * scale());
    }

    public void setMinimum(int newMinimum) {
        interval.setMinimum(newMinimum / scale());
    }

    public int getMaximum() {
        return (int) (interval.getMaximum() * scale());
    }

    public void setMaximum(int newMaximum) {
        interval.setMaximum(newMaximum / scale());
    }

    public int getValue() {
        return (int) (interval.getStart() * scale());
    }

    public void setValue(int newValue) {
        // Always recorded, so the last value set during a drag is applied when adjusting ends.
        pendingValue = newValue;
        // Do not update the value while adjusting if continuous update is deactivated
        if (valueIsAdjusting && !continuousUpdate) return;
        double newTypedValue = newValue / scale();
        // The value is clamped to the interval bounds before it is stored as the start.
        if (newTypedValue < interval.getMinimum()) newTypedValue = interval.getMinimum();
        if (newTypedValue > interval.getMaximum()) newTypedValue = interval.getMaximum();
        interval.setStart(newTypedValue);
    }

    public void setValueIsAdjusting(boolean b) {
        if (valueIsAdjusting != b) {
            valueIsAdjusting = b;
            // Adjusting starts from the current value, so a press without a drag applies nothing
            // stale; the held value is applied once adjusting stops. This flag must be cleared
            // first, or setValue would return early again.
            if (valueIsAdjusting)
                pendingValue = getValue();
            else if (pendingValue != getValue())
                setValue(pendingValue);
        }
    }

    public boolean getValueIsAdjusting() {
        return valueIsAdjusting;
    }

    public int getExtent() {
        return (int) (interval.getExtent() * scale());
    }

    public void setExtent(int newExtent) {
        interval.setValue(interval.getStart(), newExtent / scale());
    }

    public void setRangeProperties(int newValue, int newExtent, int newMin,
                                   int newMax, boolean adjusting) {
        // The value is clamped against the old bounds, and scale() also uses the old range,
        // because min and max are set after it.
        setValue(newValue);
        setExtent(newExtent);
        setMinimum(newMin);
        setMaximum(newMax);
        setValueIsAdjusting(adjusting);
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public static void setContinuousUpdate(boolean cont) {
        continuousUpdate = cont;
    }

    public static boolean isContinuousUpdate() {
        return continuousUpdate;
    }

    private double scale() {
        // Example: minimum 0 and maximum 50 give 20, so a start of 12.5 reads as 250. Equal
        // minimum and maximum make the factor infinite.
        return 1000. / (interval.getMaximum() - interval.getMinimum());
    }

    private void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores class/listener pairs, so the loop steps by two from the end and
        // the listener added last is notified first. One event is created lazily and reused.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public String toString() {
        return getClass().getName() + "[" + interval + "]";
    }


}
