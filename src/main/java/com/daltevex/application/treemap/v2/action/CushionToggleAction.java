/*
 * A checkbox action that switches tree map rendering between cushion and flat. A click sets the
 * settings' rendering to CUSHION when the action ends up selected and to FLAT otherwise. A
 * listener on the rendering selection keeps the checkbox checked exactly while the current
 * rendering equals CUSHION, so changes made elsewhere show up too. The label comes from the
 * properties model and follows its changes.
 */
package com.daltevex.application.treemap.v2.action;

import com.daltevex.resources.properties.PropertiesEvent;
import com.daltevex.resources.properties.PropertiesListener;
import com.daltevex.resources.properties.PropertiesModel;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.Rendering;
import com.daltevex.treemap.RenderingFactory;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.daltevex.util.swing.action.ToggleAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class CushionToggleAction extends ToggleAction {
    private MTreeMapModel model;
    private SingleSelectionListener<Rendering> selectionListener;

    public CushionToggleAction(final PropertiesModel propertiesModel) {
        if (propertiesModel != null) {
            propertiesModel.addPropertiesListener(new PropertiesListener() {
                public void propertiesChanged(PropertiesEvent event) {
                    updateName(propertiesModel);
                }
            });
        }
        updateName(propertiesModel);
        // F8 with no modifier toggles the rendering from the menu.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0)); // keyboard accelerator for menu item
        // Starts checked until setModel syncs it with the model's actual rendering.
        setSelected(true);
    }

    /**
     * model must not be null: it is dereferenced to register the listener.
     */
    public void setModel(final MTreeMapModel model) {
        if (this.model != null) {
            // Detaches from the old model so its rendering changes stop updating this checkbox.
            this.model.getSettings().getRenderingSelection().removeSingleSelectionListener(selectionListener);
        }
        this.model = model;
        selectionListener = new SingleSelectionListener<Rendering>() {
            public void selectionChanged(SingleSelectionEvent<Rendering> event) {
                // Reads getRendering() from the settings instead of the event, so the check always
                // reflects the current rendering.
                setSelected(model.getSettings().getRendering().equals(RenderingFactory.CUSHION));
            }

        };
        model.getSettings().getRenderingSelection().addSingleSelectionListener(selectionListener);
        // Initial sync, since the listener only reacts to later changes.
        setSelected(model.getSettings().getRendering().equals(RenderingFactory.CUSHION));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // Before setModel is called, a click changes only the checkbox state and no rendering.
        if (model != null) {
            // The state read after super.actionPerformed picks the rendering: selected gives
            // CUSHION, otherwise FLAT.
            if (isSelected()) {
                model.getSettings().setRendering(RenderingFactory.CUSHION);
            } else {
                model.getSettings().setRendering(RenderingFactory.FLAT);
            }
        }
    }

    /**
     * Updates the displayed name, if possible.
     *
     * @param propertiesModel model
     */
    private void updateName(PropertiesModel propertiesModel) {
        // Falls back to "Cushion" when there is no properties model or the key is missing.
        String name = "Cushion";
        if (propertiesModel != null && propertiesModel.isAvailable("action.cushion.label")) {
            name = (String) propertiesModel.getValue("action.cushion.label");
        }
        putValue(NAME, name);
    }
}
