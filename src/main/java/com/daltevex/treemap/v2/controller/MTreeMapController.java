package com.daltevex.treemap.v2.controller;

import com.daltevex.treemap.TreeMapController;

/**
 * TreeMap controller
 *
 * @param <N> node type
 */
public interface MTreeMapController<N> extends TreeMapController<N> {

}
