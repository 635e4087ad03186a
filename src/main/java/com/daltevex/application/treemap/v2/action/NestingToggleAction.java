/*
 * Keeps a toggle action in step with the nesting selection in a tree map model's default field
 * settings. Triggering it selects its own Nesting value there. A listener that setModel registers
 * sets the toggle's selected state whenever the model's choice starts or stops matching that
 * value. actionPerformed reads the model without a null check, so it relies on setModel having
 * supplied one, which is also what enables the action.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Nesting;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;

/**
 * Nesting toggle action.
 *
 */
public class NestingToggleAction extends ToggleAction {
    /**
     * Null until setModel is called, and while it is null the action stays disabled.
     */
    private MTreeMapModel treeMapModel;
    private final Nesting nesting;
    /**
     * Kept so that the next setModel call can remove this exact listener from the old model.
     */
    private SingleSelectionListener<Nesting> selectionListener;

    public NestingToggleAction(Nesting nesting) {
        super(nesting.toString());
        this.nesting = nesting;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // ToggleAction handles the toggle first; the model's selection change then fires the
        // listener, which sets the final state.
        super.actionPerformed( e );
        treeMapModel.getSettings().getDefaultFieldSettings().getNestingSelection().setSelected( nesting );
    }

    /**
     * Each call moves the selection listener from the previous model to the new one, so only the
     * current model updates this action.
     */
    public void setModel(final MTreeMapModel treeMapModel) {
        if (this.treeMapModel != null) {
            this.treeMapModel.getSettings().getDefaultFieldSettings().getNestingSelection().removeSingleSelectionListener( selectionListener );
        }
        this.treeMapModel = treeMapModel;
        if (treeMapModel != null) {
            setEnabled( true );
            // The listener compares the model's newly selected nesting with this action's value,
            // so only the matching action ends up selected.
            selectionListener = new SingleSelectionListener<Nesting>() {
                public void selectionChanged(SingleSelectionEvent<Nesting> event) {
                    setSelected( treeMapModel.getSettings().getDefaultFieldSettings().getNestingSelection().getSelected().equals( nesting ) );
                }
            };
            treeMapModel.getSettings().getDefaultFieldSettings().getNestingSelection().addSingleSelectionListener( selectionListener );
            // Sets the initial state at once, because the listener fires only on later changes.
            setSelected( treeMapModel.getSettings().getDefaultFieldSettings().getNestingSelection().getSelected().equals( nesting ) );
        } else {
            // Without a model the action is disabled, and the old listener is already detached.
            setEnabled( false );
        }
    }

}
