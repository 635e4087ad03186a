/*
 * Opens the documentation URL given at construction, through the applet context when one is
 * supplied and otherwise with OpenBrowserAction; a malformed URL is printed, and then nothing
 * opens.
 */
package com.daltevex.application.treemap.v2;

import com.jidesoft.app.framework.HelpSource;
import com.daltevex.util.help.OpenBrowserAction;

import java.applet.AppletContext;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Help source that shows the documentation in the applet context or a browser.
 */
public class TreeMapHelpSource implements HelpSource {
    private String url;

    private AppletContext appletContext;

    public TreeMapHelpSource(String url, AppletContext appletContext) {
        this.url = url;
        this.appletContext = appletContext;
    }

    @Override
    public void openHelp(Object object) {
        URL helpURL = null;
        try {
            helpURL = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        if (helpURL != null) {
            // The applet context shows the page in a target frame named "help"; a null context, as
            // the application passes, falls back to the system browser.
            if (appletContext != null) {
                appletContext.showDocument(helpURL, "help");
            } else {
                OpenBrowserAction helpAction = new OpenBrowserAction(helpURL);
                helpAction.actionPerformed(new ActionEvent(this, 0, null));
            }
        }

    }

}
