/*
 * A tree-map view with no rendering-hints model whose zoom either animates the x and y range
 * models to the requested bounds or sets them at once.
 */
package com.daltevex.treemap.v2.view;

import com.daltevex.license.LicenseModel;
import com.daltevex.timing.TimingHelper;
import com.daltevex.treemap.TreeMapModel;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.java2d.RenderingHintsModel;

import org.jdesktop.animation.timing.Animator;

public class DefaultMTreeMapView<N> extends MTreeMapView<N> {

    private Animator animator;

    public DefaultMTreeMapView() {
        this(null);
    }

    private DefaultMTreeMapView(final RenderingHintsModel renderingHintsModel) {
        super(renderingHintsModel);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setModel(final MTreeMapModel<N> model) {
        // The cast makes the call resolve to the TreeMapModel overload instead of this method
        // calling itself.
        setModel((TreeMapModel) model);
    }

    @Override
    public void setLicenseModel(final LicenseModel licenseModel) {
    }

    @Override
    public void zoom(final boolean animated, final double startX, final double endX, final double startY, final double endY) {
        // Asks for an animator running 700 ms, or 0 ms when not animated; when none is returned,
        // both ranges are set directly below.
        animator = TimingHelper.getAnimator(animator, animated ? 700 : 0, true);
        if (animator != null) {
            // Both axes get their own target on the same animator, so x and y move together.
            animator.addTarget(new BoundedIntervalTimingTarget(getXRangeModel(), startX, endX));
            animator.addTarget(new BoundedIntervalTimingTarget(getYRangeModel(), startY, endY));
        } else {
            getXRangeModel().setValue(startX, endX - startX);
            getYRangeModel().setValue(startY, endY - startY);
        }

        if (animator != null) {
            animator.start();
        }
    }
}
