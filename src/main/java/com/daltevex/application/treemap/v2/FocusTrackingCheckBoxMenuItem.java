/*
 * Shows a check mark that tracks whether a single-selection model, taken from the active data
 * view, holds one given value. Activating a view fetches its selection through the subclass hook,
 * moves the listener onto it and syncs the check mark. Clicking writes value or otherValue back
 * into that selection. The item starts disabled and is disabled again whenever a selection is
 * detached.
 */
package com.daltevex.application.treemap.v2;

import com.jidesoft.app.framework.DataView;
import com.jidesoft.app.framework.gui.DataViewAdapter;
import com.jidesoft.app.framework.gui.DataViewEvent;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.daltevex.selection.MutableSingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

abstract public class FocusTrackingCheckBoxMenuItem<T> extends JCheckBoxMenuItem {
  private final T value;
  private final SingleSelectionListener<T> selectionListener = new SingleSelectionListener<T>() {
    public void selectionChanged(SingleSelectionEvent<T> e) {
      // With value "A", a change to "A" ticks the item and a change to any other value clears it.
      setSelected(e.getCurrentSelection().equals(value));
    }
  };

  private MutableSingleSelection<T> selection;

  public FocusTrackingCheckBoxMenuItem(Action action, final T value, final T otherValue, final GUIApplication application) {
    super(action);

    this.value = value;

    application.addDataViewListener(new DataViewAdapter() {
      @Override
      public void dataViewActivated(DataViewEvent event) {
        updateSelection(event.getDataView());
      }

      @Override
      public void dataViewDeactivated(DataViewEvent event) {
        updateSelection(null);
      }
    });
    addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        if (selection != null) {
          // The check box has already toggled when this runs, so a tick stores value and an untick
          // stores otherValue; with no selection attached the click changes nothing.
          selection.setSelected(isSelected() ? value : otherValue);
        }
      }
    });

    setEnabled(false);
  }

  private void updateSelection(DataView dataView) {
    MutableSingleSelection s = null;
    if (dataView != null) {
      s = getSelection(dataView);
    }

    // If the hook returns the same selection instance, nothing is re-registered; otherwise the
    // listener leaves the old selection before joining the new one, so only one selection drives
    // the item.
    if (s != selection) {
      if (selection != null) {
        setEnabled(false);
        selection.removeSingleSelectionListener(selectionListener);
      }

      selection = s;
      if (selection != null) {
        selection.addSingleSelectionListener(selectionListener);
        // Syncs the tick to the selection's current value before enabling, instead of waiting for
        // a change event.
        setSelected(selection.getSelected().equals(value));
        setEnabled(true);
      }
    }
  }

  abstract protected MutableSingleSelection<T> getSelection(DataView dataView);

}
