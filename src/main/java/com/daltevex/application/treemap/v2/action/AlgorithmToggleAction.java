/*
 * Ties a checkbox action to one Algorithm value. Clicking makes that value the selected algorithm
 * in the model's default field settings. A listener on that selection keeps the checkbox checked
 * only while its own algorithm is selected. setModel must be given a non-null model before any
 * click, since actionPerformed reads the model directly.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Algorithm;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

public class AlgorithmToggleAction extends ToggleAction {
    private MTreeMapModel model;
    private final Algorithm algorithm;
    private SingleSelectionListener<Algorithm> selectionListener;

    public AlgorithmToggleAction(Algorithm algorithm) {
        // The algorithm's toString becomes the menu label.
        super(algorithm.toString());
        this.algorithm = algorithm;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // The checked state is settled by the listener registered in setModel once the selection
        // reports the change.
        model.getSettings().getDefaultFieldSettings().getAlgorithmSelection().setSelected(algorithm);
    }

    public void setModel(final MTreeMapModel model) {
        if (this.model != null) {
            // Removes the listener from the model being replaced, so that model no longer drives
            // this checkbox.
            this.model.getSettings().getDefaultFieldSettings().getAlgorithmSelection().removeSingleSelectionListener(selectionListener);
        }
        this.model = model;
        if (this.model != null) {
            setEnabled(true);

            selectionListener = new SingleSelectionListener<Algorithm>() {
                public void selectionChanged(SingleSelectionEvent<Algorithm> event) {
                    // Reads the selection of the captured model rather than the event, so it
                    // compares with the current value.
                    setSelected(model.getSettings().getDefaultFieldSettings().getAlgorithmSelection().getSelected().equals(algorithm));
                }
            };
            model.getSettings().getDefaultFieldSettings().getAlgorithmSelection().addSingleSelectionListener(selectionListener);
            // Initial sync, because the listener fires only on later changes; getSelected() must
            // not be null.
            setSelected(model.getSettings().getDefaultFieldSettings().getAlgorithmSelection().getSelected().equals(algorithm));

        } else {
            // A null model disables the action.
            setEnabled(false);
        }
    }
}
