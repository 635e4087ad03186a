package com.daltevex.resources.properties;

import java.util.EventObject;

/**
 * Event sent by a {@link PropertiesModel} when its values change.
 */
public class PropertiesEvent extends EventObject {

    /**
     * The source is the model whose values changed.
     */
    public PropertiesEvent(PropertiesModel source) {
        super(source);
    }
}
