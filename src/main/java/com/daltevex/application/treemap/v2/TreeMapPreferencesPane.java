/*
 * A preferences pane for the treemap application that inherits all of its behaviour from
 * PreferencesPane. Each of its four override hooks is empty, so it shows, checks and stores
 * nothing of its own.
 */
package com.daltevex.application.treemap.v2;

import com.jidesoft.app.framework.ApplicationVetoException;
import com.jidesoft.app.framework.gui.DialogRequest;
import com.jidesoft.app.framework.gui.DialogResponse;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.PreferencesPane;

class TreeMapPreferencesPane extends PreferencesPane {

    protected void initializeComponents(DialogRequest request) {
    }

    protected void updateComponents(DialogRequest request) {
    }

    protected void validateComponents(DialogRequest request, DialogResponse response) throws ApplicationVetoException {
    }

    protected void updatePreferences(GUIApplication application) {
    }
}
