package com.daltevex.transform;

import com.daltevex.interval.BoundedInterval;

/**
 * {@link OneDScreenTransform} mapping the world interval [start, end] linearly onto the screen
 * range 0..screenSize. With the world inverted, the end of the interval maps to 0; with the
 * screen inverted, the result is mirrored to screenSize - x (screen y grows downward). Setting
 * both flags cancels them out. The interval is read on every call, so the mapping follows it.
 */
public class SimpleOneDScreenTransform implements OneDScreenTransform {

    private final BoundedInterval<Number> worldInterval;

    private final int screenSize;

    private final boolean worldInverted;

    private final boolean screenInverted;

    public SimpleOneDScreenTransform(BoundedInterval<Number> worldInterval, int screenSize) {
        this(worldInterval, screenSize, false, false);
    }

    public SimpleOneDScreenTransform(BoundedInterval<Number> worldInterval, int screenSize,
                                     boolean worldInverted, boolean screenInverted) {
        this.worldInterval = worldInterval;
        // The screen size is fixed here; a view of another size needs a new transform.
        this.screenSize = screenSize;
        this.worldInverted = worldInverted;
        this.screenInverted = screenInverted;
    }

    /**
     * @param world a world coordinate
     * @return the screen coordinate, unrounded; values outside the interval map outside 0..screenSize
     */
    public double worldToScreenPrecise(double world) {
        // Example: start 10, extent 10, world 15 gives fraction 0.5, so 150 on a 300-pixel screen.
        double fraction = (world - worldInterval.getStart()) / worldInterval.getExtent();
        if (worldInverted) {
            // Maps the interval's end to 0: world 10 then gives 1, and world 15 stays at 0.5.
            fraction = 1 - fraction;
        }
        final double screen = fraction * screenSize;
        return screenInverted ? screenSize - screen : screen;
    }
}
