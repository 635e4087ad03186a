/*
 * Toggle action tied to one Rendering value: invoking it selects that value in the model's
 * rendering selection, and a selection listener keeps the toggle's selected state equal to whether
 * that value is currently selected. setModel moves the listener from the old model to the new one
 * and enables the action only while a model is set.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Rendering;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

public class RenderingToggleAction extends ToggleAction {

    private MTreeMapModel model;
    private final Rendering rendering;
    /**
     * Kept so the same listener can be removed from the previous model in setModel.
     */
    private SingleSelectionListener<Rendering> selectionListener;

    public RenderingToggleAction(Rendering rendering) {
        // The rendering's toString becomes the action name.
        super(rendering.toString());
        this.rendering = rendering;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        super.actionPerformed(actionEvent);

        // Needs a model; the action is enabled only after setModel received a non-null one.
        model.getSettings().getRenderingSelection().setSelected(rendering);
    }

    /**
     * Each call moves the selection listener from the previous model to the new one, so only the
     * current model updates this action.
     */
    public void setModel(final MTreeMapModel model) {
        if (this.model != null) {
            this.model.getSettings().getRenderingSelection().removeSingleSelectionListener(selectionListener);
        }
        this.model = model;
        if (model != null) {
            setEnabled(true);
            selectionListener = new SingleSelectionListener<Rendering>() {
                @Override
                public void selectionChanged(SingleSelectionEvent<Rendering> singleSelectionEvent) {
                    // Recomputes the toggle from the model on every selection change, so a
                    // different value being chosen elsewhere clears this toggle.
                    setSelected(model.getSettings().getRenderingSelection().getSelected().equals(rendering));
                }
            };
            model.getSettings().getRenderingSelection().addSingleSelectionListener(selectionListener);
            // The toggle state is set right away from the current selection instead of waiting for
            // the next selection change.
            setSelected(model.getSettings().getRenderingSelection().getSelected().equals(rendering));
        } else {
            setEnabled(false);
        }
    }
}
