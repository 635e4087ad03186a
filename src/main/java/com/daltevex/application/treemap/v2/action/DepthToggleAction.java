/*
 * Ties a checkbox action to one Depth value. Clicking sets that depth through the model's
 * settings. A listener on the settings' depth selection keeps the checkbox checked only while its
 * own depth is selected. A non-null model must be set before any click.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Depth;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

public class DepthToggleAction extends ToggleAction {
    private MTreeMapModel model;
    private final Depth depth;
    private SingleSelectionListener<Depth> selectionListener;

    public DepthToggleAction(Depth depth) {
        // The depth's toString becomes the menu label.
        super(depth.toString());
        this.depth = depth;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // Goes through setDepth rather than the selection object; the checked state is left to the
        // listener.
        model.getSettings().setDepth(depth);
    }

    public void setModel(final MTreeMapModel model) {
        if (this.model != null) {
            // Removes the listener from the model being replaced.
            this.model.getSettings().getDepthSelection().removeSingleSelectionListener(selectionListener);
        }
        this.model = model;
        if (this.model != null) {
            setEnabled(true);

            selectionListener = new SingleSelectionListener<Depth>() {
                public void selectionChanged(SingleSelectionEvent<Depth> event) {
                    setSelected(model.getSettings().getDepthSelection().getSelected().equals(depth));
                }
            };
            model.getSettings().getDepthSelection().addSingleSelectionListener(selectionListener);
            // Syncs at once, since the listener fires only on later changes; the selected depth
            // must not be null.
            setSelected(model.getSettings().getDepthSelection().getSelected().equals(depth));

        } else {
            // Without a model, the action is disabled.
            setEnabled(false);
        }
    }
}
