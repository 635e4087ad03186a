// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

/**
 * A request for the application UI to show a dialog (about, preferences, file chooser...).
 */
public class DialogRequest {

    private final String name;
    private final String title;

    public DialogRequest(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
