// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui.plaf.crossplaf;

import com.jidesoft.app.framework.gui.ApplicationUIManager;
import com.jidesoft.app.framework.gui.GUIApplication;

/**
 * UI of an application on platforms without a UI manager of their own: Swing file dialogs and
 * the default windows, menus and toolbars.
 */
public class CrossPlatformApplicationUIManager extends ApplicationUIManager {

    public CrossPlatformApplicationUIManager(GUIApplication application) {
        super(application, false);
    }
}
