// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework;

/**
 * Opens help when the application's "help" action fires.
 */
public interface HelpSource {

    /**
     * Opens help for a topic; the "help" action passes the focused data view, or null when no
     * document is focused.
     */
    void openHelp(Object topic);
}
