/*
 * Keeps a toggle action in step with the labeling selection in a tree map model's default field
 * settings. Triggering it selects its own Labeling value in that selection. A listener that
 * setModel registers then sets the toggle's selected state whenever the model's choice starts or
 * stops matching this value. actionPerformed reads the model directly, so it relies on setModel
 * having supplied one, which is also what enables the action.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Labeling;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

/**
 * Labeling toggle action.
 *
 */
public class LabelingToggleAction extends ToggleAction{
    /**
     * Null until setModel is called; while it is null the action stays disabled.
     */
    private MTreeMapModel treeMapModel;
    private final Labeling labeling;
    /**
     * Kept so that setModel can remove exactly this listener from the previous model.
     */
    private SingleSelectionListener<Labeling> selectionListener;

    public LabelingToggleAction(Labeling labeling) {
        super(labeling.toString());
        this.labeling = labeling;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // ToggleAction handles the toggle first; the selection change then notifies the listener,
        // which sets the state to match the model.
        super.actionPerformed( e );
        treeMapModel.getSettings().getDefaultFieldSettings().getLabelingSelection().setSelected( labeling );
    }

    /**
     * Each call moves the selection listener from the previous model to the new one, so only the
     * current model updates this action.
     */
    public void setModel(final MTreeMapModel treeMapModel) {
        if (this.treeMapModel != null) {
            this.treeMapModel.getSettings().getDefaultFieldSettings().getLabelingSelection().removeSingleSelectionListener( selectionListener );
        }
        this.treeMapModel = treeMapModel;
        if (treeMapModel != null) {
            setEnabled( true );
            // The listener compares the model's new selection with this action's value. After a
            // change, only the matching action shows as selected.
            selectionListener = new SingleSelectionListener<Labeling>() {
                public void selectionChanged(SingleSelectionEvent<Labeling> event) {
                    setSelected( treeMapModel.getSettings().getDefaultFieldSettings().getLabelingSelection().getSelected().equals( labeling ) );
                }
            };
            treeMapModel.getSettings().getDefaultFieldSettings().getLabelingSelection().addSingleSelectionListener( selectionListener );
            // Sets the initial state right away, because the listener reacts only to later
            // changes.
            setSelected( treeMapModel.getSettings().getDefaultFieldSettings().getLabelingSelection().getSelected().equals( labeling ) );
        } else {
            // With no model the action is disabled; any old listener was already removed above.
            setEnabled( false );
        }
    }

}
