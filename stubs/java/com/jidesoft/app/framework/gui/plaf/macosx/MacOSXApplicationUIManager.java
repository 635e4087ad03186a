// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui.plaf.macosx;

import com.jidesoft.app.framework.gui.ApplicationUIManager;
import com.jidesoft.app.framework.gui.GUIApplication;

/**
 * UI of an application on macOS: native AWT file dialogs, window menu bars shown in the screen
 * menu bar, menu items without icons.
 */
public class MacOSXApplicationUIManager extends ApplicationUIManager {

    public MacOSXApplicationUIManager(GUIApplication application) {
        super(application, true);
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        getMenuBarsUI().setShowIcons(false);
    }
}
