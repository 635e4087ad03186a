package com.daltevex.resources.properties;

import java.util.EventListener;

/**
 * Told when property values change, for example after a language switch.
 */
public interface PropertiesListener extends EventListener {

    /**
     * Called synchronously by the model that changed.
     */
    void propertiesChanged(PropertiesEvent event);
}
