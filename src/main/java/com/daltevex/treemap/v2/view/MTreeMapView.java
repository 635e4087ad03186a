package com.daltevex.treemap.v2.view;

import com.daltevex.interval.MutableBoundedInterval;
import com.daltevex.treemap.DefaultTreeMapView;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.java2d.RenderingHintsEvent;
import com.daltevex.util.java2d.RenderingHintsListener;
import com.daltevex.util.java2d.RenderingHintsModel;

/**
 * Base view that follows a rendering hints model and exposes its x and y ranges as mutable
 * intervals.
 */
public abstract class MTreeMapView<N> extends DefaultTreeMapView<N> {

    private RenderingHintsModel renderingHintsModel;
    /**
     * Held in a field because it is registered through addWeakRenderingHintsListener; the field
     * keeps it reachable while the view lives. A model the view no longer follows still holds it,
     * so only events of the current model are applied.
     */
    private final RenderingHintsListener renderingHintsListener = new RenderingHintsListener() {
        @Override
        public void renderingHintsChanged(RenderingHintsEvent event) {
            if (event.getSource() == renderingHintsModel) {
                setRenderingHints(renderingHintsModel.getRenderingHints());
            }
        }
    };

    MTreeMapView(final RenderingHintsModel renderingHintsModel) {
        setRenderingHintsModel(renderingHintsModel);
    }

    public void setRenderingHintsModel(RenderingHintsModel renderingHintsModel) {
        // Passing the current model again does nothing, so the listener is not added twice.
        if (this.renderingHintsModel != renderingHintsModel) {
            this.renderingHintsModel = renderingHintsModel;
            // Null is allowed and leaves the current hints unchanged.
            if (renderingHintsModel != null) {
                renderingHintsModel.addWeakRenderingHintsListener(renderingHintsListener);
                setRenderingHints(renderingHintsModel.getRenderingHints());
            }
        }
    }

    public abstract void setModel(final MTreeMapModel<N> model);

    @Override
    public MTreeMapModel<N> getModel() {
        // Assumes the model that was set is an MTreeMapModel.
        return (MTreeMapModel<N>) super.getModel();
    }

    @Override
    public MutableBoundedInterval getXRangeModel() {
        return super.getXRangeModel();
    }

    @Override
    public MutableBoundedInterval getYRangeModel() {
        return super.getYRangeModel();
    }
}
