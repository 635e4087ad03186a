// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.gui.plaf.crossplaf.CrossPlatformApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.linux.gnome.LinuxGnomeApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.macosx.MacOSXApplicationUIManager;
import com.jidesoft.app.framework.gui.plaf.windowsxp.WindowsXPApplicationUIManager;

/**
 * Customizes an application per platform: {@link #customize} calls the overload matching the UI
 * manager the application runs with, so only the current platform's code runs.
 */
public abstract class OSApplicationCustomizer {

    public void customize(GUIApplication application) {
        ApplicationUIManager manager = application.getApplicationUIManager();
        if (manager instanceof MacOSXApplicationUIManager) {
            customizeApplication((MacOSXApplicationUIManager) manager);
        } else if (manager instanceof WindowsXPApplicationUIManager) {
            customizeApplication((WindowsXPApplicationUIManager) manager);
        } else if (manager instanceof LinuxGnomeApplicationUIManager) {
            customizeApplication((LinuxGnomeApplicationUIManager) manager);
        } else if (manager instanceof CrossPlatformApplicationUIManager) {
            customizeApplication((CrossPlatformApplicationUIManager) manager);
        }
    }

    public abstract void customizeApplication(CrossPlatformApplicationUIManager manager);

    public abstract void customizeApplication(LinuxGnomeApplicationUIManager manager);

    public abstract void customizeApplication(MacOSXApplicationUIManager manager);

    public abstract void customizeApplication(WindowsXPApplicationUIManager manager);
}
