package com.daltevex.resources;

import java.util.EventObject;

/**
 * Event sent by a {@link ResourcesModel} when its locale changes.
 */
public class ResourcesEvent extends EventObject {

    /**
     * The source is the model whose locale changed.
     */
    public ResourcesEvent(ResourcesModel source) {
        super(source);
    }
}
