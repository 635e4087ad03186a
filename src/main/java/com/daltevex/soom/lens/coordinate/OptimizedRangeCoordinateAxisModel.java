package com.daltevex.soom.lens.coordinate;

import com.daltevex.util.range.MBoundedRangeModel;

/**
 * Axis whose world range is the visible window (value to value + extent) of a bounded range
 * model: it follows the model, and setting the world ends moves the window.
 */
public class OptimizedRangeCoordinateAxisModel extends OptimizedCoordinateAxisModel {
    private final MBoundedRangeModel rangeModel;

    public OptimizedRangeCoordinateAxisModel(MBoundedRangeModel rangeModel) {
        super(rangeModel.getValue(), rangeModel.getValue() + rangeModel.getExtent());
        this.rangeModel = rangeModel;
        // The world range follows every model change; setWorldRange notifies only if the window
        // actually moved.
        rangeModel.addChangeListener(e -> setWorldRange(rangeModel.getValue(), rangeModel.getValue() + rangeModel.getExtent()));
    }

    @Override
    public void setWorldMin(double min) {
        // Keeps the upper end fixed. Example: window 10..30, setWorldMin(15) sets value 15 and
        // extent 15.
        rangeModel.setValue(this, min, rangeModel.getValue() + rangeModel.getExtent() - min);
    }

    @Override
    public void setWorldMax(double max) {
        rangeModel.setValue(this, rangeModel.getValue(), max - rangeModel.getValue());
    }
}
