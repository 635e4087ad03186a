/*
 * Presents a mutable bounded interval as a range-slider model. The slider's current minimum is the
 * interval's start and its current maximum is start plus extent, while the scale limits are the
 * interval's minimum and maximum. Each interval change is forwarded to the registered slider
 * listeners, and replacing the interval fires a scale-changed event. The four thumb limits are
 * optional overrides that fall back to the scale minimum or maximum while disabled. Extent limits
 * are either a fraction of the scale, set by the divisors, or are read from the interval itself
 * when a divisor is zero.
 */
package com.daltevex.application.treemap.v2.presentation.implementation;

import com.daltevex.interval.IntervalEvent;
import com.daltevex.interval.IntervalListener;
import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.slider.AbstractRangeSliderModel;
import com.daltevex.slider.range.RangeSliderEvent;
import com.daltevex.slider.range.RangeSliderListener;
import com.daltevex.slider.range.RangeSliderModel;
import com.daltevex.util.math.histogram.Histogram;

import java.util.Enumeration;
import java.util.Vector;

public class BoundedIntervalRangeSliderAdapter extends AbstractRangeSliderModel {
  private MutableBoundedInterval interval;
  /**
   * Zero means the extent limit comes from the interval; otherwise the limit is the scale span
   * divided by this value.
   */
  private double minimumExtentDivisor;
  private double maximumExtentDivisor;

  private double lowerMinimumValue;
  private double lowerMaximumValue;
  private double upperMinimumValue;
  private double upperMaximumValue;

  private boolean lowerMinimumEnabled = false;
  private boolean lowerMaximumEnabled = false;
  private boolean upperMinimumEnabled = false;
  private boolean upperMaximumEnabled = false;

  private Vector sliderListeners;
  private Histogram histogram;

  /**
   * Rebroadcasts every interval change as a slider change that carries the current minimum and
   * maximum; the last two event arguments are passed as zero.
   */
  private IntervalListener intervalListener = new IntervalListener() {
    public void intervalChanged(IntervalEvent intervalEvent) {
      fireSliderChanged(new RangeSliderEvent(asRangeSliderModel(), this, getCurrentMinimum(), getCurrentMaximum(), 0.0, 0.0));
    }
  };

  private ResetStrategy resetStrategy = new ResetStrategy() {
    public void reset() {
      // Default reset starts at the minimum and spans the maximum extent, clipped to the maximum:
      // min 0, max 10, max extent 4 gives 0..4; with no limit it spans the whole scale.
      setValues(this, interval.getMinimum(), Math.min(interval.getMinimum() + getMaximumExtent(), interval.getMaximum()));
    }
  };

  public BoundedIntervalRangeSliderAdapter(MutableBoundedInterval interval) {
    // Divisors 0 and 1: the minimum extent comes from the interval, and the maximum extent is the
    // whole scale span.
    this(interval, 0, 1);
  }

  public BoundedIntervalRangeSliderAdapter(MutableBoundedInterval interval, double minimumExtentDivisor, double maximumExtentDivisor) {
    this.interval = interval;
    this.minimumExtentDivisor = minimumExtentDivisor;
    this.maximumExtentDivisor = maximumExtentDivisor;
    // Registers with the interval immediately; setBoundedRangeModel moves this registration when
    // the interval is replaced.
    interval.addIntervalListener(intervalListener);
    sliderListeners = new Vector();
  }

  private RangeSliderModel asRangeSliderModel() {
    return this;
  }

  /**
   * The third argument is an end position, and it is turned into an extent: setValues(s, 2, 7)
   * sets start 2 and extent 5. The source argument is ignored.
   */
  public void setValues(Object source, double value, double maximum) {
    interval.setValue(value, maximum - value);
  }

  public double getCurrentExtent() {
    return interval.getExtent();
  }

  public double getCurrentMinimum() {
    return interval.getStart();
  }

  public double getCurrentMaximum() {
    return interval.getStart() + interval.getExtent();
  }

  public double getMinimum() {
    return interval.getMinimum();
  }

  public double getMaximum() {
    return interval.getMaximum();
  }

  public void setMinMax(Object source, double minimum, double maximum) {
    interval.setMinMax(minimum, maximum);
  }

  public void setMinimum(Object source, double minimum) {
    interval.setMinimum(minimum);
  }

  public void setMaximum(Object source, double maximum) {
    interval.setMaximum(maximum);
  }

  public double getExtent() {
    // Span of the scale regardless of direction: minimum 10 and maximum 2 give 8.
    return Math.max(getMinimum(), getMaximum()) - Math.min(getMinimum(), getMaximum());
  }

  /**
   * All four limit getters follow one rule. While an override is disabled, the getter returns the
   * scale minimum or maximum. Each value setter stores the value and enables the override, and
   * each enable setter only toggles the override, keeping the stored value.
   */
  public double getLowerMinimumValue() {
    if (lowerMinimumEnabled) {
      return lowerMinimumValue;
    } else {
      return getMinimum();
    }
  }

  public void setLowerMinimumValue(double lowerMinimumValue) {
    this.lowerMinimumValue = lowerMinimumValue;
    this.lowerMinimumEnabled = true;
  }

  public double getLowerMaximumValue() {
    if (lowerMaximumEnabled) {
      return lowerMaximumValue;
    } else {
      return getMaximum();
    }
  }

  public void setLowerMaximumValue(double lowerMaximumValue) {
    this.lowerMaximumValue = lowerMaximumValue;
    this.lowerMaximumEnabled = true;
  }

  public double getUpperMinimumValue() {
    if (upperMinimumEnabled) {
      return upperMinimumValue;
    } else {
      return getMinimum();
    }
  }

  public void setUpperMinimumValue(double upperMinimumValue) {
    this.upperMinimumValue = upperMinimumValue;
    this.upperMinimumEnabled = true;
  }

  public double getUpperMaximumValue() {
    if (upperMaximumEnabled) {
      return upperMaximumValue;
    } else {
      return getMaximum();
    }
  }

  public void setUpperMaximumValue(double upperMaximumValue) {
    this.upperMaximumValue = upperMaximumValue;
    this.upperMaximumEnabled = true;
  }

  public void setLowerMinimumEnabled(boolean enabled) {
    this.lowerMinimumEnabled = enabled;
  }

  public void setLowerMaximumEnabled(boolean enabled) {
    this.lowerMaximumEnabled = enabled;
  }

  public void setUpperMinimumEnabled(boolean enabled) {
    this.upperMinimumEnabled = enabled;
  }

  public void setUpperMaximumEnabled(boolean enabled) {
    this.upperMaximumEnabled = enabled;
  }

  public void reset(Object source) {
    resetStrategy.reset();
  }

  /**
   * With divisor zero the interval's own maximum extent is used, and zero there means no limit,
   * returned as Double.MAX_VALUE. Otherwise the limit is a fraction of the scale: minimum 0,
   * maximum 100 and divisor 4 give 25.
   */
  public double getMaximumExtent() {
    if (maximumExtentDivisor == 0) {
      if (interval.getMaximumExtent() == 0) {
        return Double.MAX_VALUE;
      } else {
        return interval.getMaximumExtent();
      }
    } else {
      return (interval.getMaximum() - interval.getMinimum()) / maximumExtentDivisor;
    }
  }

  /**
   * Same scheme as the maximum extent, except that an unset interval limit yields zero; minimum 0,
   * maximum 100 and divisor 10 give 10.
   */
  public double getMinimumExtent() {
    if (minimumExtentDivisor == 0) {
      if (interval.getMinimumExtent() == 0) {
        return 0;
      } else {
        return interval.getMinimumExtent();
      }
    } else {
      return (interval.getMaximum() - interval.getMinimum()) / minimumExtentDivisor;
    }
  }

  /**
   * Detaches the listener from the old interval before attaching it to the new one, so changes to
   * the old interval stop reaching slider listeners.
   */
  public void setBoundedRangeModel(MutableBoundedInterval boundedRangeModel) {
    if (this.interval != null) {
      this.interval.removeIntervalListener(intervalListener);
    }
    this.interval = boundedRangeModel;
    if (this.interval != null) {
      // The field already holds the new interval here, so both range pairs of the event carry the
      // new interval's minimum and maximum.
      RangeSliderEvent e = new RangeSliderEvent(this, this, boundedRangeModel.getMinimum(),
              boundedRangeModel.getMaximum(), interval.getMinimum(), interval.getMaximum());
      this.interval.addIntervalListener(intervalListener);
      fireSliderScaleChanged(e);
    } else {
      // A null argument throws, but only after the old interval has been detached and the field
      // set to null.
      throw new RuntimeException("Debug: Null range model");
    }
  }

  public void addSliderListener(RangeSliderListener l) {
    sliderListeners.addElement(l);
  }

  public void removeSliderListener(RangeSliderListener l) {
    sliderListeners.removeElement(l);
  }

  /**
   * Listeners are called in registration order on the thread that changed the interval.
   */
  private void fireSliderChanged(RangeSliderEvent e) {
    Enumeration enumeration = sliderListeners.elements();
    while (enumeration.hasMoreElements()) {
      RangeSliderListener l = (RangeSliderListener) enumeration.nextElement();
      l.sliderChanged(e);
    }
  }

  private void fireSliderScaleChanged(RangeSliderEvent e) {
    Enumeration enumeration = sliderListeners.elements();
    while (enumeration.hasMoreElements()) {
      RangeSliderListener l = (RangeSliderListener) enumeration.nextElement();
      l.sliderScaleChanged(e);
    }
  }

  @Override
  public String toString() {
    return interval.toString();
  }

  public boolean isInvertedScale() {
    if (interval.getMinimum() > interval.getMaximum()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Replaces the behaviour that reset(Object) runs; the source passed to reset is not handed on to
   * the strategy.
   */
  public void setResetStrategy(ResetStrategy resetStrategy) {
    this.resetStrategy = resetStrategy;
  }

  /**
   * The histogram is only held here for callers; nothing in this class reads it.
   */
  public Histogram getHistogram() {
    return histogram;
  }

  public void setHistogram(Histogram histogram) {
    this.histogram = histogram;
  }

  /**
   * Callback run by reset(Object); the default instance starts the range at the scale minimum.
   */
  public interface ResetStrategy {

    void reset();

  }

}
