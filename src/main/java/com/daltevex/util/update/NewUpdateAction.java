package com.daltevex.util.update;

import com.daltevex.application.ApplicationModel;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Notice for the start-up check: names the newer release found (from the {@link UpdateEvent}) and
 * the running version, and performs the update action if the user wants the update.
 */
public class NewUpdateAction extends AbstractAction {

    private final Component parent;
    private final ApplicationModel applicationModel;
    private final UpdateAction updateAction;

    public NewUpdateAction(Component parent, ApplicationModel applicationModel, UpdateAction updateAction) {
        this.parent = parent;
        this.applicationModel = applicationModel;
        this.updateAction = updateAction;
    }

    public void actionPerformed(ActionEvent e) {
        // Requires an UpdateEvent; any other ActionEvent fails the cast with a ClassCastException.
        final String message = "Version " + ((UpdateEvent) e).getVersion() + " of " + applicationModel.getName()
                + " is available (you are using version " + applicationModel.getVersion() + ").\nDownload it now?";
        // Only Yes goes on. No, or closing the dialog, does nothing. The same event is passed on,
        // so the update action gets the download address.
        if (JOptionPane.showConfirmDialog(parent, message, "New Version", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            updateAction.actionPerformed(e);
        }
    }
}
