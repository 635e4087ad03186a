/*
 * Ties a checkbox action to one Aggregation value. Clicking makes that value the selected
 * aggregation in the model's default field settings. A listener on that same selection keeps the
 * checkbox checked exactly when its own value is the selected one. setModel must be given a
 * non-null model before any click, because actionPerformed reads the model directly.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Aggregation;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

public class AggregationToggleAction extends ToggleAction {
    private MTreeMapModel model;
    private final Aggregation aggregation;
    private SingleSelectionListener<Aggregation> selectionListener;

    public AggregationToggleAction(Aggregation aggregation) {
        // The aggregation's toString becomes the action's label.
        super(aggregation.toString());
        this.aggregation = aggregation;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // The checked state then follows from the model's selection, through the listener
        // registered in setModel.
        model.getSettings().getDefaultFieldSettings().getAggregationSelection().setSelected(aggregation);
    }

    public void setModel(final MTreeMapModel model) {
        if (this.model != null) {
            // Detaches from the previous model first, so that model's changes stop driving this
            // checkbox; selectionListener is always the listener that was added to this.model.
            this.model.getSettings().getDefaultFieldSettings().getAggregationSelection().removeSingleSelectionListener(selectionListener);
        }
        this.model = model;
        if (this.model != null) {
            setEnabled(true);

            // The listener captures the model parameter, so it always reads the selection it was
            // registered on.
            selectionListener = new SingleSelectionListener<Aggregation>() {
                public void selectionChanged(SingleSelectionEvent<Aggregation> event) {
                    setSelected(model.getSettings().getDefaultFieldSettings().getAggregationSelection().getSelected().equals(aggregation));
                }
            };
            model.getSettings().getDefaultFieldSettings().getAggregationSelection().addSingleSelectionListener(selectionListener);
            // Syncs the checked state at once, since the listener only reacts to later changes;
            // getSelected() must not be null here.
            setSelected(model.getSettings().getDefaultFieldSettings().getAggregationSelection().getSelected().equals(aggregation));

        } else {
            // With a null model the action is disabled, and the old listener has already been
            // removed.
            setEnabled(false);
        }
    }
}
