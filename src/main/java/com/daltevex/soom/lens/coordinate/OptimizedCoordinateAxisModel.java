/*
 * Maps a world range linearly onto screen pixels through a cached scale and offset, so each
 * conversion is a single multiply and add. Each setter stores its value only when it differs and
 * then calls changed, which recomputes the pair in update before notifying listeners, so they read
 * the new mapping.
 */
package com.daltevex.soom.lens.coordinate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link CoordinateAxisModel} that keeps the mapping as a cached scale and offset, recomputed on
 * each change. Listeners are told of every change of the mapping, not of calls that keep it.
 */
public class OptimizedCoordinateAxisModel implements CoordinateAxisModel {
    /**
     * Iteration in changed walks a snapshot, so a listener may add listeners during notification
     * without a ConcurrentModificationException.
     */
    private final List<CoordinateAxisListener> listeners = new CopyOnWriteArrayList<>();
    private double worldMin, worldMax;
    private int screenSize;
    private boolean deviceInverted, worldInverted;
    /**
     * screen = world * scale + offset
     */
    private double scale, offset;

    public OptimizedCoordinateAxisModel(double worldMin, double worldMax) {
        this.worldMin = worldMin;
        this.worldMax = worldMax;
        // No listeners exist yet, so update runs without changed; screenSize is still 0, so with a
        // nonempty range scale stays 0 until setScreenSize is called.
        update();
    }

    public void setScreenSize(int screenSize) {
        if (this.screenSize != screenSize) {
            this.screenSize = screenSize;
            changed();
        }
    }

    public int getScreenSize() {
        return screenSize;
    }

    public void setDeviceCoordinatesInverted(boolean inverted) {
        if (deviceInverted != inverted) {
            deviceInverted = inverted;
            changed();
        }
    }

    public void setWorldCoordinatesInverted(boolean inverted) {
        if (worldInverted != inverted) {
            worldInverted = inverted;
            changed();
        }
    }

    public void setWorldMin(double min) {
        setWorldRange(min, worldMax);
    }

    public void setWorldMax(double max) {
        setWorldRange(worldMin, max);
    }

    /**
     * Sets both ends with a single notification.
     */
    protected void setWorldRange(double min, double max) {
        if (worldMin != min || worldMax != max) {
            worldMin = min;
            worldMax = max;
            changed();
        }
    }

    public int worldToScreen(double world) {
        return (int) Math.round(world * scale + offset);
    }

    public double screenToWorld(int screen) {
        return (screen - offset) / scale;
    }

    public void addCoordinateListener(CoordinateAxisListener listener) {
        listeners.add(listener);
    }

    private void changed() {
        update();
        final CoordinateAxisEvent event = new CoordinateAxisEvent(this);
        for (CoordinateAxisListener listener : listeners) {
            listener.rangeChanged(event);
        }
    }

    private void update() {
        // With world 10..20 on 100 pixels, scale = 10 and offset = -100, so world 15 maps to 50.
        scale = screenSize / (worldMax - worldMin);
        offset = -worldMin * scale;
        // Inverting exactly one of the two flags mirrors the mapping across the screen: in the
        // example scale becomes -10 and offset 100 - (-100) = 200, so world 10 maps to 100 and
        // world 20 to 0.
        if (worldInverted != deviceInverted) {
            scale = -scale;
            offset = screenSize - offset;
        }
    }
}
