package com.daltevex.util.help;

import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.swing.action.ActionLabel;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Help menu action that opens the online documentation in the web browser, labelled from the
 * properties under the given key.
 */
public class WebHelpAction extends OpenBrowserAction {

    public WebHelpAction(String url, String labelKey, PropertiesModel propertiesModel) {
        super(toURL(url));
        // The label comes from the properties under labelKey.
        ActionLabel.bind(this, labelKey, "Help", "", propertiesModel);
    }

    private static URL toURL(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // A malformed address makes construction fail at once, with the address as the
            // message.
            throw new IllegalArgumentException(url, e);
        }
    }
}
