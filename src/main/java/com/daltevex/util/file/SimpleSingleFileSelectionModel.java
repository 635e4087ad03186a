package com.daltevex.util.file;

import java.io.File;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Holds the one file selected in a file selection, and tells its listeners when it changes.
 */
public class SimpleSingleFileSelectionModel {

    /**
     * Can hold listeners of several types; only ChangeListener is used.
     */
    private final EventListenerList listenerList = new EventListenerList();
    private File file;

    public SimpleSingleFileSelectionModel() {
    }

    /**
     * @return the selected file, or null when none is selected
     */
    public File getFile() {
        return file;
    }

    /**
     * Selects the file; listeners hear of it only when it differs from the current one.
     */
    public void setFile(File file) {
        // Null counts as a value: clearing a selection notifies, clearing it again does not.
        if (!Objects.equals(this.file, file)) {
            this.file = file;
            // One event for all listeners; it carries only the source, and listeners read the file
            // from it.
            final ChangeEvent event = new ChangeEvent(this);
            // getListeners returns a new array, so a listener may add listeners while it is being
            // notified.
            for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
                listener.stateChanged(event);
            }
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }
}
