package com.daltevex.treemap;

/**
 * Mouse and keyboard controller of a {@link TreeMapView}: probing on hover, selection on click and
 * a popup menu.
 *
 * @param <N> the node type
 */
public interface TreeMapController<N> {
}
