package com.daltevex.treemap;

import java.awt.Shape;

/**
 * How the children of a group are inset inside its shape (margins, room for a header); its
 * toString is its name in {@link NestingFactory}.
 */
public interface Nesting {

    /**
     * Returns the part of a group's shape its children are laid out in.
     *
     * @param shape        the group's shape
     * @param headerHeight the height of the group's header text
     */
    Shape nest(Shape shape, double headerHeight);
}
