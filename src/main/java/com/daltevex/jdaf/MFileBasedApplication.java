package com.daltevex.jdaf;

import com.daltevex.application.ApplicationModel;
import com.jidesoft.app.framework.ApplicationLifecycleAdapter;
import com.jidesoft.app.framework.ApplicationLifecycleEvent;
import com.jidesoft.app.framework.gui.filebased.FileBasedApplication;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * File-based desktop application preset for a product: one window per document, named after the
 * product, with docking on (each window is a DockableHolder whose document view sits in the
 * docking workspace, so views can dock side panels into it).
 */
public class MFileBasedApplication extends FileBasedApplication {

    /**
     * @param closeApplication performed once the application has closed (after its windows are
     *                         gone, before the VM exits); null for nothing
     */
    public MFileBasedApplication(ApplicationModel applicationModel, final Action closeApplication) {
        // SDI style: each document opens in its own window.
        super(SDI_APPLICATION_STYLE);
        setApplicationName(applicationModel.getName());
        // Docking is switched on here in the constructor, before the application opens any window.
        getApplicationUIManager().setUseJideDockingFramework(true);
        if (closeApplication != null) {
            // Without an action, no listener is registered at all.
            addLifecycleListener(new ApplicationLifecycleAdapter() {
                @Override
                public void applicationClosed(ApplicationLifecycleEvent event) {
                    // The action gets the application as the event source and "close" as the
                    // command.
                    closeApplication.actionPerformed(new ActionEvent(MFileBasedApplication.this, ActionEvent.ACTION_PERFORMED, "close"));
                }
            });
        }
    }
}
