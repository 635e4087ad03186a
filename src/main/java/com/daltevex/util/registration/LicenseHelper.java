package com.daltevex.util.registration;

import com.daltevex.application.ApplicationModel;
import com.daltevex.license.LicenseModel;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Start-up license check.
 */
public final class LicenseHelper {

    private LicenseHelper() {
    }

    /**
     * Verifies the license loaded for the product (through the register action) and, when it is
     * missing or does not verify, prompts the user to register with the action's dialog. The dialog
     * is not modal and comes up after the caller's current event, so the program goes on running,
     * unregistered, while it is open.
     *
     * @param parent the component to show the dialog over, may be null
     */
    public static void checkLicenseData(ApplicationModel applicationModel, final RegisterAction registerAction, final Component parent) {
        // Any state other than Valid prompts, including Expired. The check runs on whatever data
        // the model holds at this point.
        if (applicationModel.getLicenseModel().verify() != LicenseModel.State.Valid) {
            // Queued after the current event and not modal, so start-up goes on without waiting
            // for the user.
            SwingUtilities.invokeLater(() -> registerAction.showDialog(parent, false));
        }
    }
}
