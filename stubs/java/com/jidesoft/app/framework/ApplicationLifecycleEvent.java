// Stands in for the commercial JIDE Desktop Application Framework class of the same name: only the
// members callers use, written from the callers, doing real work.
package com.jidesoft.app.framework;

import java.util.EventObject;

/**
 * Passed to {@link ApplicationLifecycleListener} callbacks; the source is the application.
 */
public class ApplicationLifecycleEvent extends EventObject {

    public ApplicationLifecycleEvent(Object application) {
        super(application);
    }
}
