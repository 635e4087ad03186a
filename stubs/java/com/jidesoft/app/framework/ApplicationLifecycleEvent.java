// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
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
