package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Rendering;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

/**
 * One toggle per Rendering value; it is selected while the model's current rendering equals this
 * one.
 */
public class RenderingToggleAction extends ToggleAction {

    private MTreeMapModel model;
    private final Rendering rendering;

    public RenderingToggleAction(Rendering rendering) {
        super(rendering.toString());
        this.rendering = rendering;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        super.actionPerformed(actionEvent);

        model.getSettings().getRenderingSelection().setSelected(rendering);
    }

    /**
     * Each call adds another listener and never removes one from an earlier model.
     */
    public void setModel(final MTreeMapModel model) {
        this.model = model;
        if (model != null) {
            setEnabled(true);
            model.getSettings().getRenderingSelection().addSingleSelectionListener(new SingleSelectionListener<Rendering>() {
                @Override
                public void selectionChanged(SingleSelectionEvent<Rendering> singleSelectionEvent) {
                    setSelected(((Rendering) model.getSettings().getRenderingSelection().getSelected()).equals(rendering));
                }
            });
            // Syncs the selection immediately instead of waiting for the first change event.
            setSelected(((Rendering) model.getSettings().getRenderingSelection().getSelected()).equals(rendering));
        } else {
            setEnabled(false);
        }
    }
}
