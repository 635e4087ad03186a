// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework;

/**
 * Notified when the application opens and closes. Opening and closing may be vetoed by throwing
 * {@link ApplicationVetoException}: a vetoed opening shows no window, a vetoed closing keeps the
 * application running.
 */
public interface ApplicationLifecycleListener {

    /** Called before any window is shown. */
    void applicationOpening(ApplicationLifecycleEvent event) throws ApplicationVetoException;

    /** Called once the windows of the documents given to run are shown. */
    void applicationOpened(ApplicationLifecycleEvent event);

    /** Called when the application is asked to exit, before any document is closed. */
    void applicationClosing(ApplicationLifecycleEvent event) throws ApplicationVetoException;

    /** Called after every window has been disposed. */
    void applicationClosed(ApplicationLifecycleEvent event);
}
