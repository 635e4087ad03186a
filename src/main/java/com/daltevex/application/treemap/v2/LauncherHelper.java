package com.daltevex.application.treemap.v2;

import com.daltevex.util.logging.Logging;
import com.jidesoft.app.framework.DataModelException;

import java.awt.Desktop;
import java.io.File;

/**
 * Hooks the desktop application into the operating system's open-file events (a document opened
 * with the program, or dropped on its icon): each file goes to
 * {@link TreeMapGUIApplication#open}, which keeps it for start-up while the application is not
 * running yet. Where the platform sends no such events, files come only from the command line.
 */
public final class LauncherHelper {

    private LauncherHelper() {
    }

    public static void register(final TreeMapGUIApplication application) {
        // Both checks are needed: getDesktop throws where no desktop is supported, and
        // setOpenFileHandler throws where this action is not.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE)) {
            Desktop.getDesktop().setOpenFileHandler(event -> {
                for (File file : event.getFiles()) {
                    try {
                        // A file that fails is logged, and the other files of the same event are
                        // still opened.
                        application.open(file.getPath());
                    } catch (DataModelException e) {
                        Logging.getInstance().process(e);
                    }
                }
            });
        }
    }
}
