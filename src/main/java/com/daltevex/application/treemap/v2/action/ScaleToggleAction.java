/*
 * Toggle action tied to one Scale value in the model's default field settings: invoking it selects
 * that scale, and a selection listener keeps the toggle's selected state equal to whether that
 * scale is currently selected. setModel moves the listener from the old model to the new one and
 * enables the action only while a model is set.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Scale;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

public class ScaleToggleAction extends ToggleAction {

    private MTreeMapModel model;
    private final Scale scale;
    /**
     * Kept so the same listener can be removed from the previous model in setModel.
     */
    private SingleSelectionListener<Scale> selectionListener;

    public ScaleToggleAction(Scale scale) {
        // The scale's toString becomes the action name.
        super(scale.toString());
        this.scale = scale;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        super.actionPerformed(actionEvent);

        // Only the default field settings' scale selection is changed; a model must be set, which
        // the enabled state ensures.
        model.getSettings().getDefaultFieldSettings().getScaleSelection().setSelected(scale);
    }

    /**
     * Each call moves the selection listener from the previous model to the new one, so only the
     * current model updates this action.
     */
    public void setModel(final MTreeMapModel model) {
        if (this.model != null) {
            this.model.getSettings().getDefaultFieldSettings().getScaleSelection().removeSingleSelectionListener(selectionListener);
        }
        this.model = model;
        if (model != null) {
            setEnabled(true);
            selectionListener = new SingleSelectionListener<Scale>() {
                @Override
                public void selectionChanged(SingleSelectionEvent<Scale> singleSelectionEvent) {
                    // Recomputes the toggle from the model on every selection change, so choosing
                    // another scale clears this toggle.
                    setSelected(model.getSettings().getDefaultFieldSettings().getScaleSelection().getSelected().equals(scale));
                }
            };
            model.getSettings().getDefaultFieldSettings().getScaleSelection().addSingleSelectionListener(selectionListener);
            // The toggle state is set right away from the current selection instead of waiting for
            // the next selection change.
            setSelected(model.getSettings().getDefaultFieldSettings().getScaleSelection().getSelected().equals(scale));
        } else {
            // With no model there is nothing to select, so the action is disabled.
            setEnabled(false);
        }
    }

}
