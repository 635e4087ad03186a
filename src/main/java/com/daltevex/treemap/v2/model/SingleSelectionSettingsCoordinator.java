package com.daltevex.treemap.v2.model;

import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.TreeMapFieldSettings;
import com.daltevex.treemap.TreeMapSettings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Utility class to coordinate settings and {@link MutableSingleSelection} objects.
 */
public abstract class SingleSelectionSettingsCoordinator<T> {

    /**
     * Initializes a coordinated setting and selection.
     *
     * @param columnSettings    the settings to attach
     * @param propertyName      the property of the settings to listen to
     * @param selection         the selection to attach
     */
    public SingleSelectionSettingsCoordinator(final TreeMapSettings columnSettings, String propertyName, final MutableSingleSelection<T> selection) {
        // listen to changes in settings and update selection
        columnSettings.addPropertyChangeListener(propertyName, new PropertyChangeListener() {
            // A settings change pushes the value returned by get into the selection.
            public void propertyChange(PropertyChangeEvent evt) {
                selection.setSelected(get());
            }
        });

        // listen to changes in selection and update settings
        selection.addSingleSelectionListener(new SingleSelectionListener<T>() {
            // A selection change writes the selected value back through set, which keeps the two
            // sides in step.
            public void selectionChanged(SingleSelectionEvent<T> selectionEvent) {
                set(selectionEvent.getModel().getSelected());
            }
        });

        // initialize selection with value from settings
        selection.setSelected(get());
    }

    /**
     * Initializes a coordinated setting and selection.
     *
     * @param fieldSettings  the settings to attach
     * @param propertyName   the property of the settings to listen to
     * @param selection         the selection to attach
     */
    public SingleSelectionSettingsCoordinator(final TreeMapFieldSettings fieldSettings, String propertyName, final MutableSingleSelection<T> selection) {
        // listen to changes in settings and update selection
        fieldSettings.addPropertyChangeListener(propertyName, new PropertyChangeListener() {
            // Same wiring as the TreeMapSettings constructor, but it listens on field-level
            // settings.
            public void propertyChange(PropertyChangeEvent evt) {
                selection.setSelected(get());
            }
        });

        // listen to changes in selection and update settings
        selection.addSingleSelectionListener(new SingleSelectionListener<T>() {
            public void selectionChanged(SingleSelectionEvent<T> selectionEvent) {
                set(selectionEvent.getModel().getSelected());
            }
        });

        // initialize selection with value from settings
        selection.setSelected(get());

    }

    /**
     * Called from the superclass constructor, so subclass fields are not yet initialised when get
     * first runs.
     */
    public abstract T get();

    public abstract void set(T value);
}
