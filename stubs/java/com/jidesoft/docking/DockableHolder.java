// Stands in for the commercial JIDE Docking Framework class of the same name, with the members that
// TreeMap's code uses.
package com.jidesoft.docking;

/**
 * A top-level container (an application window, an applet) that owns a {@link DockingManager}
 * for its dockable frames.
 */
public interface DockableHolder {

    DockingManager getDockingManager();
}
