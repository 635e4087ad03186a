package com.daltevex.util.swing.window;

import com.daltevex.application.ApplicationModel;
import com.daltevex.resources.ResourcesModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of the splash screen: the image with the product's edition, name and version, and at
 * the bottom, if asked for, the licensee ("Licensed to ..." or "Unregistered version"), then the
 * copyright and the licence from the resources ("about.copyright", "about.license").
 */
public class SplashPanel extends ProductPanel {

    private final boolean showLicense;

    /**
     * @param showLicense whether to show the licensee line
     */
    public SplashPanel(ResourcesModel resourcesModel, String imageName, ApplicationModel applicationModel, boolean showLicense) {
        super(resourcesModel, imageName, applicationModel);
        this.showLicense = showLicense;
    }

    @Override
    protected List<String> getParagraphs() {
        final List<String> paragraphs = new ArrayList<>();
        if (showLicense) {
            paragraphs.add(getLicensee());
        }
        paragraphs.add(getCopyright());
        paragraphs.add(getText("about.license", null));
        return paragraphs;
    }
}
