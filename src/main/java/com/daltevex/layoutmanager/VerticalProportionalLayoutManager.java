package com.daltevex.layoutmanager;

/**
 * Lays the visible children out top to bottom in add order, each as high as its proportional
 * constraint says and as wide as the container, less the constraint's insets.
 */
public class VerticalProportionalLayoutManager extends AbstractProportionalLayoutManager {

    public VerticalProportionalLayoutManager() {
        // False lays out along y: heights follow the constraints and widths fill the container.
        super(false);
    }
}
