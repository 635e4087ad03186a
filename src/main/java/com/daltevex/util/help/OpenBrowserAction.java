package com.daltevex.util.help;

import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Opens a URL in the desktop's web browser. Where there is none, it tells the user the address
 * instead: in a message dialog, or in the log when there is no display.
 */
public class OpenBrowserAction extends AbstractAction {

    private final URL url;

    public OpenBrowserAction(URL url) {
        this.url = url;
    }

    public void actionPerformed(ActionEvent e) {
        // A null event, or a source that is not a component, leaves the message dialog without a
        // parent.
        browse(url, e != null && e.getSource() instanceof Component ? (Component) e.getSource() : null);
    }

    /**
     * Opens the URL in the desktop's web browser, or says where to find it when there is none.
     *
     * @param url    the address to open
     * @param parent the parent of the message dialog, may be null
     */
    public static void browse(URL url, Component parent) {
        // Both checks are needed: a desktop can be supported without supporting the browse action.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                // toURI fails for URLs that are not valid URIs, such as ones containing unescaped
                // spaces.
                Desktop.getDesktop().browse(url.toURI());
            } catch (IOException ex) {
                Logging.getInstance().process(parent, ex);
            } catch (URISyntaxException ex) {
                Logging.getInstance().process(parent, ex);
            }
        } else {
            final String message = "No web browser is available here. Please open " + url + " yourself.";
            // A dialog throws HeadlessException when there is no display, so the address goes to
            // the log instead.
            if (GraphicsEnvironment.isHeadless()) {
                Logging.getInstance().log(Level.WARNING, OpenBrowserAction.class.getName(), message, null);
            } else {
                JOptionPane.showMessageDialog(parent, message, "Web Browser", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
}
