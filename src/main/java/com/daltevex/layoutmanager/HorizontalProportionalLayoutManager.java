package com.daltevex.layoutmanager;

/**
 * Lays the visible children out left to right in add order, each as wide as its proportional
 * constraint says and as high as the container, less the constraint's insets.
 */
public class HorizontalProportionalLayoutManager extends AbstractProportionalLayoutManager {

    public HorizontalProportionalLayoutManager() {
        // True lays out along x: widths follow the constraints and heights fill the container.
        super(true);
    }
}
