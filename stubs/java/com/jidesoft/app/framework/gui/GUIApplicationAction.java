// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Named action of a {@link GUIApplication}. Its work, {@link #actionPerformedDetached}, runs on
 * the event dispatch thread after the event that fired it (and the menu it came from) has been
 * handled.
 */
public abstract class GUIApplicationAction extends AbstractAction {

    private final String key;
    private GUIApplication application;

    public GUIApplicationAction(String name) {
        super(name);
        this.key = name;
    }

    /**
     * Binds the action to the application and registers it in the application's action map
     * under the name it was created with.
     */
    public void install(GUIApplication application) {
        this.application = application;
        if (key != null) {
            application.getActionMap().put(key, this);
        }
    }

    public GUIApplication getApplication() {
        return application;
    }

    public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(() -> actionPerformedDetached(event));
    }

    public abstract void actionPerformedDetached(ActionEvent event);
}
