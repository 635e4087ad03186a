// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import com.jidesoft.docking.DefaultDockingManager;
import com.jidesoft.docking.DockableHolder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Top-level window of one document: menu bar, toolbars at the top, the document view in the
 * middle (in the docking workspace when docking is used), room for a status bar at the bottom.
 * Activating it focuses its document; closing it goes through the application.
 */
final class DocumentWindow extends JFrame implements DockableHolder {

    private final DefaultDockingManager dockingManager;
    private final Container workspace;

    DocumentWindow(final GUIApplication application, boolean docking) {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JPanel main = new JPanel(new BorderLayout());
        getContentPane().add(main, BorderLayout.CENTER);
        if (docking) {
            dockingManager = new DefaultDockingManager(this, main);
            workspace = dockingManager.getWorkspace();
        } else {
            dockingManager = null;
            workspace = main;
        }
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                application.windowActivated(DocumentWindow.this);
            }

            @Override
            public void windowClosing(WindowEvent e) {
                application.windowClosing(DocumentWindow.this);
            }
        });
    }

    /**
     * The docking manager of this window, or null when the application does not use docking.
     */
    public DefaultDockingManager getDockingManager() {
        return dockingManager;
    }

    void setView(DataViewPane view) {
        workspace.add(view, BorderLayout.CENTER);
        workspace.revalidate();
    }
}
