// Stands in for the commercial JIDE Docking Framework class of the same name, with the members that
// TreeMap's code uses.
package com.jidesoft.docking;

import com.jidesoft.swing.JideTabbedPane;

/**
 * Lays out the {@link DockableFrame}s of a container: frames are shown, hidden or maximized by
 * key, and the layout is saved and restored under a persistence name.
 */
public interface DockingManager {

    /**
     * The frame added under that key, or null.
     */
    DockableFrame getFrame(String key);

    /**
     * Adds the frame where its init side and index say; a frame whose init mode is hidden starts
     * hidden.
     */
    void addFrame(DockableFrame frame);

    /**
     * Whether frames offer a close button in their title bar.
     */
    void setHidable(boolean hidable);

    /**
     * Whether split panes redraw their content while the divider is dragged.
     */
    void setContinuousLayout(boolean continuousLayout);

    /**
     * Whether title bars show a gripper.
     */
    void setShowGripper(boolean showGripper);

    /**
     * Whether the autohide button of a frame in a tabbed group autohides the whole group.
     */
    void setAutohideAllTabs(boolean autohideAllTabs);

    /**
     * The name the layout is saved and restored under.
     */
    void setLayoutPersistenceName(String name);

    /**
     * Customizes each tabbed pane made for a group of frames.
     */
    void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer);

    void setShowTitleBar(boolean showTitleBar);

    /**
     * Restores the layout saved under the persistence name, if there is one; call it once all
     * frames are added.
     */
    void loadLayoutData();

    void maximizeFrame(String key);

    void showFrame(String key);

    void hideFrame(String key);

    /**
     * Customizes each tabbed pane the docking manager creates for grouped frames.
     */
    interface TabbedPaneCustomizer {
        void customize(JideTabbedPane tabbedPane);
    }
}
