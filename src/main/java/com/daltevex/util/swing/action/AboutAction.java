package com.daltevex.util.swing.action;

import com.daltevex.application.ApplicationModel;
import com.daltevex.license.LicenseModel;
import com.daltevex.resources.ResourcesModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Shows the About box over the given parent: the image resource with the application's name,
 * edition, version, copyright and licensee. Labelled from the properties ("action.about.label").
 */
public class AboutAction extends AbstractAction {

    private final ResourcesModel resourcesModel;
    private final String imageName;
    private final ApplicationModel applicationModel;
    private final Component parent;

    public AboutAction(ResourcesModel resourcesModel, String imageName, ApplicationModel applicationModel, Component parent) {
        this.resourcesModel = resourcesModel;
        this.imageName = imageName;
        this.applicationModel = applicationModel;
        this.parent = parent;
        // Sets NAME now and again on each properties change, so the dialog title, read back from
        // NAME, follows the language.
        ActionLabel.bind(this, "action.about.label", "About", "", resourcesModel.getPropertiesModel());
    }

    public void actionPerformed(ActionEvent event) {
        final URL imageUrl = resourcesModel.getUrl(imageName);
        final LicenseModel licenseModel = applicationModel.getLicenseModel();
        // Only a Valid state names the user; every other state shows the unregistered text.
        final String licensee = licenseModel.verify() == LicenseModel.State.Valid
                ? "Licensed to " + licenseModel.getUsername()
                : "Unregistered version";
        final Object[] message = {
                applicationModel.getEdition() + " " + applicationModel.getName(),
                "Version " + applicationModel.getVersion(),
                applicationModel.getCopyright(),
                licensee
        };
        // A missing image resource gives a null URL and so a null icon, which leaves the dialog
        // without an image.
        JOptionPane.showMessageDialog(parent, message, (String) getValue(NAME), JOptionPane.PLAIN_MESSAGE, imageUrl != null ? new ImageIcon(imageUrl) : null);
    }
}
