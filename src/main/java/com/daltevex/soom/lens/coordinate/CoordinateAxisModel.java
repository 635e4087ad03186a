package com.daltevex.soom.lens.coordinate;

/**
 * One axis mapping the world range [worldMin, worldMax] linearly onto the screen pixels
 * 0..screenSize. Inverting the world or the device coordinates mirrors the mapping; inverting
 * both cancels out.
 */
public interface CoordinateAxisModel {
    /**
     * Size in pixels; the world range is spread over it.
     */
    void setScreenSize(int screenSize);

    int getScreenSize();

    void setDeviceCoordinatesInverted(boolean inverted);

    void setWorldCoordinatesInverted(boolean inverted);

    void setWorldMin(double min);

    void setWorldMax(double max);

    /**
     * Rounded to the nearest pixel; values outside the world range map outside the screen.
     */
    int worldToScreen(double world);

    /**
     * The world value at a pixel, by the inverse of the linear mapping, not rounded.
     */
    double screenToWorld(int screen);

    void addCoordinateListener(CoordinateAxisListener listener);
}
