// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui.plaf.linux.gnome;

import com.jidesoft.app.framework.gui.ApplicationToolBarsUI;
import com.jidesoft.app.framework.gui.ApplicationUIManager;
import com.jidesoft.app.framework.gui.GUIApplication;

/**
 * UI of an application on a Linux GNOME desktop: Swing file dialogs, toolbar buttons labelled
 * with their action names as GNOME toolbars are.
 */
public class LinuxGnomeApplicationUIManager extends ApplicationUIManager {

    public LinuxGnomeApplicationUIManager(GUIApplication application) {
        super(application, false);
        getToolBarsUI().setToolBarsStyle(ApplicationToolBarsUI.STYLE_ROLLOVER | ApplicationToolBarsUI.STYLE_TEXT);
    }
}
