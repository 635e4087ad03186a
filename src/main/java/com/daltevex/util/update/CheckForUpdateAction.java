package com.daltevex.util.update;

import com.daltevex.application.SimpleVersionModel;
import com.daltevex.application.VersionModel;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.swing.action.ActionLabel;

import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import nu.xom.Builder;
import nu.xom.Element;

/**
 * "Check for updates" action, labelled from the properties ("action.update.label"). It reads the
 * update descriptor at the given URL, an XML document whose root element names the latest release
 * and where to download it (url may be relative to the descriptor):
 * <pre>
 * &lt;update version="2.1.0.0" url="TreeMap-2.1.0.zip"/&gt;
 * </pre>
 * A version above the running one (see {@link VersionModel#compareTo}) means a newer release: the
 * update action gets an {@link UpdateEvent} for it. Otherwise the no-update action, if any, is
 * performed. Either action runs on the event dispatch thread.
 * <p>
 * Performed on the event dispatch thread, the check runs on a thread of its own; performed on
 * any other thread, it runs there and returns when the follow-up action has run. A failed check
 * is reported through Logging, or only logged for the silent start-up check.
 */
public class CheckForUpdateAction extends AbstractAction {

    /**
     * The timeout is 10000 ms (10 s). It applies separately to connecting and to each blocking
     * read, so one whole check can take longer than 10 s.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final String updatesUrl;
    private final VersionModel versionModel;
    private final boolean silent;
    private Action updateAction;
    private Action noUpdateAction;

    public CheckForUpdateAction(String updatesUrl, VersionModel versionModel, boolean silent, PropertiesModel propertiesModel) {
        this.updatesUrl = updatesUrl;
        this.versionModel = versionModel;
        this.silent = silent;
        ActionLabel.bind(this, "action.update.label", "Check for Updates", "", propertiesModel);
    }

    public void setUpdateAction(Action updateAction) {
        this.updateAction = updateAction;
    }

    public void setNoUpdateAction(Action noUpdateAction) {
        this.noUpdateAction = noUpdateAction;
    }

    public void actionPerformed(ActionEvent e) {
        // On the event dispatch thread the network wait would freeze the UI, so the check gets its
        // own thread. From any other thread it runs inline, and the caller waits for the result.
        if (SwingUtilities.isEventDispatchThread()) {
            new Thread(new Runnable() {
                public void run() {
                    check();
                }
            }, "Check for updates").start();
        } else {
            check();
        }
    }

    private void check() {
        final ActionEvent result;
        final Action next;
        try {
            final URL url = new URL(updatesUrl);
            final Element update;
            final URLConnection connection = url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                // The descriptor's address is given to the XML builder as the document's base URI.
                update = new Builder().build(in, updatesUrl).getRootElement();
            }
            final SimpleVersionModel latest = new SimpleVersionModel(update.getAttributeValue("version"));
            // Only a strictly higher version counts as an update. An equal or lower one leads to
            // the no-update action.
            if (latest.compareTo(versionModel) > 0) {
                next = updateAction;
                // A relative url is resolved against the descriptor's address. For example,
                // ".../dir/update.xml" with "TreeMap-2.1.0.zip" gives ".../dir/TreeMap-2.1.0.zip".
                result = new UpdateEvent(this, latest.toString(), new URL(url, update.getAttributeValue("url")));
            } else {
                next = noUpdateAction;
                result = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "noUpdate");
            }
        } catch (Exception ex) {
            if (silent) {
                Logging.getInstance().log(Level.FINE, getClass().getName(), "Update check failed", ex);
            } else {
                Logging.getInstance().process(ex);
            }
            return;
        }
        // With no follow-up action set, the check ends without telling anyone.
        if (next != null) {
            try {
                // check() never runs on the event dispatch thread, so invokeAndWait may be used
                // here. It holds this thread until the action has returned.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        next.actionPerformed(result);
                    }
                });
            } catch (InterruptedException ex) {
                // Restores the interrupt flag so the owner of this thread can still see it.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ex) {
                // Failures inside the follow-up action are reported even for a silent check. Only
                // failures of the check itself are kept to the log.
                Logging.getInstance().process(ex.getCause());
            }
        }
    }
}
