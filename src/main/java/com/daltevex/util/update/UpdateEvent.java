package com.daltevex.util.update;

import java.awt.event.ActionEvent;
import java.net.URL;

/**
 * Event with which {@link CheckForUpdateAction} hands a newer release found in the update
 * descriptor on to the update action.
 */
public class UpdateEvent extends ActionEvent {

    private final String version;
    private final URL downloadUrl;

    public UpdateEvent(Object source, String version, URL downloadUrl) {
        // The command "update" tells this event apart from the "noUpdate" command that
        // CheckForUpdateAction sends when nothing newer is found.
        super(source, ACTION_PERFORMED, "update");
        this.version = version;
        this.downloadUrl = downloadUrl;
    }

    /**
     * @return the version of the newer release, as the descriptor gives it
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return where the newer release can be downloaded
     */
    public URL getDownloadUrl() {
        return downloadUrl;
    }
}
