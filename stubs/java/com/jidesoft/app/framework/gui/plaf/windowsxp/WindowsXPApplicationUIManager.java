// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui.plaf.windowsxp;

import com.jidesoft.app.framework.gui.ApplicationUIManager;
import com.jidesoft.app.framework.gui.ApplicationWindowsUI;
import com.jidesoft.app.framework.gui.GUIApplication;

/**
 * UI of an application on Windows: Swing file dialogs and single-document windows that can carry
 * a status bar ({@link WindowsXPSDIApplicationWindowsUI}).
 */
public class WindowsXPApplicationUIManager extends ApplicationUIManager {

    public WindowsXPApplicationUIManager(GUIApplication application) {
        super(application, false);
    }

    @Override
    protected ApplicationWindowsUI createWindowsUI() {
        return new WindowsXPSDIApplicationWindowsUI(this);
    }
}
