// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.ApplicationVetoException;

import javax.swing.JPanel;

/**
 * A page of the application's preferences dialog (see GUIApplication.addPreferencesPane). The
 * dialog initializes the page once, updates it from the stored preferences each time it opens,
 * validates it when the user accepts (a veto keeps the dialog open) and then lets it store them.
 */
public abstract class PreferencesPane extends JPanel {

    private boolean initialized;

    /** Builds the page's controls; called once, before the page is first shown. */
    protected abstract void initializeComponents(DialogRequest request);

    /** Fills the controls from the current preferences; called each time the dialog opens. */
    protected abstract void updateComponents(DialogRequest request);

    /** Checks the entered values when the user accepts; throwing keeps the dialog open. */
    protected abstract void validateComponents(DialogRequest request, DialogResponse response) throws ApplicationVetoException;

    /** Stores the entered values into the application's preferences. */
    protected abstract void updatePreferences(GUIApplication application);

    void prepare(DialogRequest request) {
        if (!initialized) {
            initializeComponents(request);
            initialized = true;
        }
        updateComponents(request);
    }
}
