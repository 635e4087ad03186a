package com.daltevex.geo;

import com.daltevex.geo.model.GeoModel;
import com.daltevex.geo.view.GeoView;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * Map component: shows a GeoModel through the GeoView it holds.
 */
public class MGeo extends JComponent {
    /**
     * Never replaced, so listeners on getView()'s range models survive setModel.
     */
    private final GeoView view = new GeoView();

    public MGeo() {
        setLayout(new BorderLayout());
        add(view);
    }

    public GeoView getView() {
        return view;
    }

    public void setModel(GeoModel model) {
        view.setModel(model);
    }
}
