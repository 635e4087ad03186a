// Stands in for the commercial JIDE Docking Framework class of the same name: only the members
// callers use, written from the callers, doing real work.
package com.jidesoft.docking;

/**
 * A top-level container (an application window, an applet) that owns a {@link DockingManager}
 * for its dockable frames.
 */
public interface DockableHolder {

    DockingManager getDockingManager();
}
