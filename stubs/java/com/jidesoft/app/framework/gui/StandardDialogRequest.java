// Stands in for the commercial JIDE Desktop Application Framework class of the same name, with the
// members that TreeMap's code uses.
package com.jidesoft.app.framework.gui;

import java.awt.Component;

/**
 * Request for a modal dialog with a given content component, with or without window decorations,
 * and an optional listener (see {@link ApplicationDialogsUI#showDialog}).
 */
public class StandardDialogRequest extends DialogRequest {

    private boolean useWindowDecorations = true;
    private Component contentComponent;
    private DialogAdapter dialogListener;

    public StandardDialogRequest(String name, String title) {
        super(name, title);
    }

    public boolean isUseWindowDecorations() {
        return useWindowDecorations;
    }

    public void setUseWindowDecorations(boolean useWindowDecorations) {
        this.useWindowDecorations = useWindowDecorations;
    }

    public Component getContentComponent() {
        return contentComponent;
    }

    public void setContentComponent(Component contentComponent) {
        this.contentComponent = contentComponent;
    }

    public DialogAdapter getDialogListener() {
        return dialogListener;
    }

    public void setDialogListener(DialogAdapter dialogListener) {
        this.dialogListener = dialogListener;
    }
}
