/*
 * Orientation of a word's outline; Word rotates vertical words a quarter turn.
 */
package com.daltevex.treemap.v2.settings.algorithm.tagcloud;

public enum Orientation {
    Horizontal,
    Vertical
}
