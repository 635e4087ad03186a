package com.daltevex.resources;

import java.util.EventListener;

/**
 * Told when the resources switch to another locale.
 */
public interface ResourcesListener extends EventListener {

    /**
     * Called after the new values are in place and the properties listeners were told.
     */
    void resourcesLocaleChanged(ResourcesEvent resourcesEvent);
}
