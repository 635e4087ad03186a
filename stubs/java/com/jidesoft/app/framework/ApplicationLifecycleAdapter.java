// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework;

/**
 * {@link ApplicationLifecycleListener} whose callbacks do nothing; subclasses override the ones
 * they need.
 */
public abstract class ApplicationLifecycleAdapter implements ApplicationLifecycleListener {

    public void applicationOpening(ApplicationLifecycleEvent event) throws ApplicationVetoException {
    }

    public void applicationOpened(ApplicationLifecycleEvent event) {
    }

    public void applicationClosing(ApplicationLifecycleEvent event) throws ApplicationVetoException {
    }

    public void applicationClosed(ApplicationLifecycleEvent event) {
    }
}
