package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Algorithm;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

/**
 * Toggle for one Algorithm; it is selected exactly when that algorithm is the current algorithm
 * selection in the default field settings.
 */
public class AlgorithmToggleAction extends ToggleAction {
    private MTreeMapModel model;
    private final Algorithm algorithm;

    public AlgorithmToggleAction(Algorithm algorithm) {
        super(algorithm.toString());
        this.algorithm = algorithm;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // Needs a prior setModel with a non-null model; the selection listener then keeps this
        // toggle in step.
        model.getSettings().getDefaultFieldSettings().getAlgorithmSelection().setSelected(algorithm);
    }

    public void setModel(final MTreeMapModel model) {
        this.model = model;
        if (this.model != null) {
            setEnabled(true);

            model.getSettings().getDefaultFieldSettings().getAlgorithmSelection().addSingleSelectionListener(new SingleSelectionListener<Algorithm>() {
                public void selectionChanged(SingleSelectionEvent<Algorithm> event) {
                    setSelected(model.getSettings().getDefaultFieldSettings().getAlgorithmSelection().getSelected().equals(algorithm));
                }
            });
            // Syncs the initial state before any selection change is fired.
            setSelected(model.getSettings().getDefaultFieldSettings().getAlgorithmSelection().getSelected().equals(algorithm));

        } else {
            setEnabled(false);
        }
    }
}
