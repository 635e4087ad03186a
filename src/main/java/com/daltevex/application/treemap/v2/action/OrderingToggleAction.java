/*
 * A toggle for one Ordering value, kept in step with the model's default field ordering selection.
 * Choosing it selects its ordering in the model. A listener on that selection sets the toggle
 * state whenever the selected ordering changes, and setModel moves the listener when the model is
 * replaced.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Ordering;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

public class OrderingToggleAction extends ToggleAction {

    private MTreeMapModel model;
    private final Ordering ordering;
    private SingleSelectionListener<Ordering> selectionListener;

    public OrderingToggleAction(Ordering ordering) {
        super(ordering.toString());
        this.ordering = ordering;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);

        model.getSettings().getDefaultFieldSettings().getOrderingSelection().setSelected(ordering);
    }

    public void setModel(MTreeMapModel model) {
        // Detaching from the old model first keeps its selection changes from toggling this
        // action.
        if (this.model != null) {
            this.model.getSettings().getDefaultFieldSettings().getOrderingSelection().removeSingleSelectionListener(selectionListener);
        }
        this.model = model;
        if (model != null) {
            setEnabled(true);

            selectionListener = new SingleSelectionListener<Ordering>() {
                public void selectionChanged(SingleSelectionEvent<Ordering> event) {
                    // Reads the model captured from setModel; equals is called on the selected
                    // ordering, so that value is expected to be non-null.
                    setSelected(((model.getSettings().getDefaultFieldSettings().getOrderingSelection().getSelected().equals(ordering))));
                }
            };
            model.getSettings().getDefaultFieldSettings().getOrderingSelection().addSingleSelectionListener(selectionListener);
            // Sets the state at once, since the listener only reacts to later changes.
            setSelected((model.getSettings().getDefaultFieldSettings().getOrderingSelection().getSelected().equals(ordering)));
        }
        else {
            setEnabled(false);
        }
    }
}
