package com.daltevex.jdaf;

import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.jidesoft.app.framework.DataView;
import com.jidesoft.app.framework.gui.DataViewAdapter;
import com.jidesoft.app.framework.gui.DataViewEvent;
import com.jidesoft.app.framework.gui.GUIApplication;

import java.util.Objects;

import javax.swing.JRadioButtonMenuItem;

/**
 * Radio menu item for one value (labelled with its text) of the active data view's single
 * selection: selected while the selection holds the value, and selecting the value when clicked.
 * It is enabled while the active view supplies a selection and {@link #vetoEnable()} allows it.
 */
public abstract class FocusTrackingRadioButtonMenuItem<T> extends JRadioButtonMenuItem {

    private final T value;
    private final GUIApplication application;
    /**
     * Keeps the item's selected state in step with selection changes made anywhere, not only by
     * clicks on this item.
     */
    private final SingleSelectionListener<T> selectionListener = new SingleSelectionListener<T>() {
        public void selectionChanged(SingleSelectionEvent<T> e) {
            // Objects.equals lets a null value match a null selection.
            setSelected(Objects.equals(e.getCurrentSelection(), value));
        }
    };

    private MutableSingleSelection<T> selection;

    public FocusTrackingRadioButtonMenuItem(T value, GUIApplication application) {
        // String.valueOf labels a null value "null".
        super(String.valueOf(value));
        this.value = value;
        this.application = application;

        application.addDataViewListener(new DataViewAdapter() {
            @Override
            public void dataViewActivated(DataViewEvent event) {
                updateSelection(event.getDataView());
            }

            @Override
            public void dataViewDeactivated(DataViewEvent event) {
                // Deactivation detaches the listener and disables the item. Its selected state
                // stays as it was.
                updateSelection(null);
            }
        });
        addActionListener(e -> {
            if (selection != null) {
                selection.setSelected(value);
                // A click on the selected item unselects it, and setting the same value again fires nothing.
                setSelected(Objects.equals(selection.getSelected(), value));
            }
        });

        // Stays disabled until a data view is activated and supplies a selection.
        setEnabled(false);
    }

    private void updateSelection(DataView dataView) {
        final MutableSingleSelection<T> s = dataView != null ? getSelection(dataView) : null;
        // The listener moves only when the selection object changes, so it is never registered
        // twice on one selection.
        if (s != selection) {
            if (selection != null) {
                selection.removeSingleSelectionListener(selectionListener);
            }
            selection = s;
            if (selection != null) {
                selection.addSingleSelectionListener(selectionListener);
                // Syncs at once, because the listener reports only later changes.
                setSelected(Objects.equals(selection.getSelected(), value));
            }
        }
        // vetoEnable is asked on every activation, even when the selection object is the same.
        final boolean veto = vetoEnable();
        setEnabled(selection != null && !veto);
    }

    /**
     * The selection of the view this item follows, or null when the view has none.
     */
    protected abstract MutableSingleSelection<T> getSelection(DataView view);

    /**
     * Asked each time the active view changes; true keeps the item disabled. Never vetoes here.
     */
    protected boolean vetoEnable() {
        return false;
    }

    protected GUIApplication getApplication() {
        return application;
    }
}
