package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Aggregation;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

/**
 * Toggle for one Aggregation; it is selected exactly when that aggregation is the current
 * aggregation selection in the default field settings.
 */
public class AggregationToggleAction extends ToggleAction {
    private MTreeMapModel model;
    private final Aggregation aggregation;

    public AggregationToggleAction(Aggregation aggregation) {
        super(aggregation.toString());
        this.aggregation = aggregation;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // Needs a prior setModel with a non-null model; the selection listener then keeps this
        // toggle in step.
        model.getSettings().getDefaultFieldSettings().getAggregationSelection().setSelected(aggregation);
    }

    public void setModel(final MTreeMapModel model) {
        this.model = model;
        if (this.model != null) {
            setEnabled(true);

            model.getSettings().getDefaultFieldSettings().getAggregationSelection().addSingleSelectionListener(new SingleSelectionListener<Aggregation>() {
                public void selectionChanged(SingleSelectionEvent<Aggregation> event) {
                    setSelected(model.getSettings().getDefaultFieldSettings().getAggregationSelection().getSelected().equals(aggregation));
                }
            });
            // Syncs the initial state before any selection change is fired.
            setSelected(model.getSettings().getDefaultFieldSettings().getAggregationSelection().getSelected().equals(aggregation));

        } else {
            setEnabled(false);
        }
    }
}
